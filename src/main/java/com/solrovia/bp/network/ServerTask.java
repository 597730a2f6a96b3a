/*
 * Runs one request off the main thread, to the URL made of the server_url resource and a path, and
 * hands the parsed JSON answer to the subclass's onAnswer on the main thread. A progress dialog,
 * when asked for, is shown before the request and dismissed before onAnswer runs. Every failure,
 * whether a non-200 status, an I/O error or an answer that is not JSON, arrives as null, so
 * subclasses test for null and may call showError.
 */
package com.solrovia.bp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrovia.bp.R;
import com.solrovia.bp.utils.MyLog;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The tasks' shared part: a JSON request to the shop's server, with a progress dialog. */
abstract class ServerTask extends AsyncTask<Void, Void, JSONObject> {
    protected final Context context;
    private final String url;
    private final JSONObject body;
    private final ProgressDialog progressDialog;

    ServerTask(Context context, boolean showProgress, String path, JSONObject body) {
        this.context = context;
        this.url = context.getString(R.string.server_url) + path;
        this.body = body;
        progressDialog = showProgress ? new ProgressDialog(context) : null;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST; with no body the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // The \A delimiter makes next() return the whole stream; an empty body throws, which
            // the catch turns into null.
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            MyLog.d("%s failed: %s", url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (progressDialog != null)
            progressDialog.dismiss();
        onAnswer(answer);
    }

    protected abstract void onAnswer(JSONObject answer);

    protected void showError() {
        Toast.makeText(context, R.string.error_server, Toast.LENGTH_SHORT).show();
    }
}
