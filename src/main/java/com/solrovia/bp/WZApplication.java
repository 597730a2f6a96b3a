package com.solrovia.bp;

import android.app.Application;

import com.solrovia.bp.entity.PhotographerInfo;
import com.solrovia.bp.entity.UserInfo;
import com.solrovia.bp.utils.MyLog;

/**
 * The application: the photographer's settings and the signed-in user.
 * No analytics service can be had here, so the analytics calls are a stand-in that writes the
 * screen and the event to the log through MyLog.
 */
public class WZApplication extends Application {
    public static PhotographerInfo photographerInfo = new PhotographerInfo();
    /** Set at sign-in; null while nobody is signed in. */
    public static UserInfo userInfo;

    public void handleScreenTrackingAnalytics(String screenName) {
        MyLog.d("Analytics screen: %s", screenName);
    }

    public void handleEventTrackingAnalytics(String category, String action, String label) {
        MyLog.d("Analytics event: %s / %s / %s", category, action, label);
    }
}
