/*
 * Lists the signed-in user's cart, one text row per item fetched from the server. A signed-out
 * user instead closes the app's screens before the cart is requested.
 */
package com.solrovia.bp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovia.bp.R;
import com.solrovia.bp.WZApplication;
import com.solrovia.bp.network.GetCartTask;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The user's shopping cart: a row for each item in their cart on the shop's server. */
public class UserCartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cart);
        if (WZApplication.userInfo == null || !WZApplication.userInfo.isLogined()) {
            startOver();
            // Returning matters: without it the fetch below would read the GUID with no signed-in
            // user.
            return;
        }
        initTopNavigationBar(WZApplication.photographerInfo.txtShoppingCart);
        final ListView cartList = findViewById(R.id.cart_list);
        new GetCartTask(this, WZApplication.userInfo.GUID, true, items -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Locale.US keeps the decimal point whatever the device's locale, so a total of
                // 11.5 shows as "11.50"; a missing total reads as NaN and a missing count as 0.
                rows.add(String.format(Locale.US, "Product %s: %d pictures, %.2f",
                        item.optString("productID"), item.optInt("pictureCount"), item.optDouble("totalPrice")));
            }
            cartList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        }).execute();
    }

    @Override
    public void onTopRightClick(View v) {
        finish();
    }
}
