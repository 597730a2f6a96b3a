package com.solrovia.bp;

import android.app.Application;

import com.solrovia.bp.entity.PhotographerInfo;
import com.solrovia.bp.entity.UserInfo;
import com.solrovia.bp.utils.MyLog;

/** The application. No analytics service can be had here: a stand-in writes to the log. */
public class WZApplication extends Application {
    public static PhotographerInfo photographerInfo = new PhotographerInfo();
    public static UserInfo userInfo;

    public void handleScreenTrackingAnalytics(String screenName) {
        MyLog.d("Analytics screen: %s", screenName);
    }

    public void handleEventTrackingAnalytics(String category, String action, String label) {
        MyLog.d("Analytics event: %s / %s / %s", category, action, label);
    }
}
