package com.solrovia.bp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrovia.bp.R;
import com.solrovia.bp.WZApplication;
import com.solrovia.bp.view.TopNavigationBar;

public class BaseActivity extends Activity {
    protected WZApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WZApplication) getApplication();
    }

    public Activity getActivity() {
        return this;
    }

    /** Sends a signed-out user away: the app's screens close, so it starts over. */
    public void startOver() {
        finishAffinity();
    }

    /** The top bar's left image calls it; a screen overrides it when it needs it. */
    public void onTopLeftClick(View v) {
    }

    public void onTopRightClick(View v) {
    }

    /** The top bar, as the gallery screen lays it out. */
    protected void initTopNavigationBar(String title) {
        TopNavigationBar bar = findViewById(R.id.top_nav_bar);
        boolean english = WZApplication.photographerInfo.isEnglishVersion();
        int color = WZApplication.photographerInfo.titleFontColor;
        bar.setLeftImage(english ? R.drawable.back_arrow : R.drawable.ic_button_drawer, color);
        bar.setRightImage(english ? R.drawable.ic_button_drawer : R.drawable.back_arrow, color);
        bar.setTitle(title);
    }
}
