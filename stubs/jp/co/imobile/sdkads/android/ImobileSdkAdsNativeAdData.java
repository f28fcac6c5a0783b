package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for one native ad of the i-mobile ad SDK. The stand-in never delivers one, since its
 * requests always fail; the members are those the app calls.
 */
public class ImobileSdkAdsNativeAdData {
    private final String title;
    private final String description;

    public ImobileSdkAdsNativeAdData(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void getAdImage(Activity activity, ImobileSdkAdListener listener) {
        listener.onNativeAdImageReciveCompleted(null);
    }

    public void setClickEvent(View view) {
    }
}
