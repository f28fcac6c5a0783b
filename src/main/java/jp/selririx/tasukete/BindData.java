/*
 * A plain holder for the values one list row needs: a group title, a helped person's picture, name
 * and heart image, a favorite rate, two flags for ad rows, and a ViewGroup.
 */
package jp.selririx.tasukete;

import android.graphics.Bitmap;
import android.view.ViewGroup;

class BindData {
    String groupTitle;
    Bitmap helpedPic;
    String helpedPersonName;
    Bitmap helpedHeart;
    int favoriteForeRate;
    /**
     * The boolean constructor parameters are boxed into these Boolean fields, so they are non-null
     * whenever this constructor sets them.
     */
    Boolean isMidAd;
    Boolean isNativeAd;
    ViewGroup viewGroup;

    public BindData(String groupTitle, Bitmap helpedPic, String helpedPersonName, Bitmap helpedHeart, int favoriteForeRate, boolean isMidAd, boolean isNativeAd,ViewGroup viewGroup) {
        this.groupTitle = groupTitle;
        this.helpedPic = helpedPic;
        this.helpedPersonName = helpedPersonName;
        this.helpedHeart = helpedHeart;
        this.favoriteForeRate = favoriteForeRate;
        this.isMidAd = isMidAd;
        this.isNativeAd = isNativeAd;
        this.viewGroup = viewGroup;
    }


}
