/*
 * Inflates the ad layout and fills its ads_spot container with an ImobileSdkAd spot. The spot is
 * started and shown each time the view is created and stopped in onDestroyView, so each view
 * creation is paired with one stop for the same spot id.
 */
package jp.selririx.tasukete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

/**
 * タイムライン(ひまつぶし)タブ。広告枠を表示する
 */
public class AdsFragment extends Fragment {

    public AdsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(this.getClass().getName(), "onCreateView --start--");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        //アド
        ImobileSdkAd.start("YOUR_SPOT_ID_ADS");
        RelativeLayout adView = (RelativeLayout) view.findViewById(R.id.ads_spot);
        // This runs after start for the same spot id and after inflation, so the ads_spot
        // container exists; showAd also needs the hosting activity.
        ImobileSdkAd.showAd(getActivity(), "YOUR_SPOT_ID_ADS", adView);
        Log.v(this.getClass().getName(), "onCreateView --end--");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(this.getClass().getName(), "onDestroyView");
        ImobileSdkAd.stop("YOUR_SPOT_ID_ADS");
    }
}
