/*
 * Caches the views of one list row so they are looked up once, covering the title, person, group,
 * the layered favourite heart and the native ad areas, plus whether the ad block is wide.
 */
package jp.selririx.tasukete;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    TextView txtTitle;
    ImageView personPic;
    TextView personName;
    TextView groupTitle;
    LinearLayout personLayout;

    //お気に入りのハート部分
    FrameLayout favoriteView;
    FrameLayout favoriteViewBack;
    FrameLayout adMid;
    RelativeLayout nativeAdLayoutAmo;
    LinearLayout nativeAdLayoutIm;



    //ha-ttomask
    HeartMaskImageView favoriteMask;
    HeartMaskImageView favoriteMaskFore;//フォア
    //AD部分
    FrameLayout nativeAdLayout;

    // 広告ブロックが横長であるか
    ImageView imageAd;
    boolean isBigAd;

    public ViewHolder() {

    }
}
