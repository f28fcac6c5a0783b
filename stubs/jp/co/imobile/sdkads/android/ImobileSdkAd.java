package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the i-mobile ad SDK, which no registry serves. There is no ad network here:
 * starting and stopping a spot does nothing, nothing is shown, and every request answers
 * onFailed so that the app's own fallback runs.
 */
public class ImobileSdkAd {
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();

    public static void start(String spotId) {
    }

    public static void stop(String spotId) {
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup adView) {
        showAd(activity, spotId, adView, false);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup adView, boolean sizeAdjust) {
        ImobileSdkAdListener listener = listeners.get(spotId);
        if (listener != null) {
            listener.onFailed(FailNotificationReason.NETWORK_NOT_READY);
        }
    }

    public static void getNativeAdData(Activity activity, String spotId, ImobileSdkAdListener listener) {
        listener.onFailed(FailNotificationReason.NETWORK_NOT_READY);
    }
}
