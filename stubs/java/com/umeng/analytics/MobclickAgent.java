/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an outside analytics service that can't be
 * had here): it accepts the calls the app makes and records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Umeng's onError reports uncaught exceptions; this one installs no handler.
     */
    public static void onError(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
