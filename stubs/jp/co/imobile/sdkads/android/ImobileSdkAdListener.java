package jp.co.imobile.sdkads.android;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for the i-mobile ad SDK's listener: the callbacks the app overrides, each doing
 * nothing by default.
 */
public abstract class ImobileSdkAdListener {
    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }

    public void onNativeAdDataReciveCompleted(List nativeAdDatas) {
    }

    public void onNativeAdImageReciveCompleted(Bitmap bitmap) {
    }
}
