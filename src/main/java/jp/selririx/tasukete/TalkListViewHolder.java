/*
 * Caches the children of one talk_list_item view. It is filled once when the view is inflated and
 * stored as its tag, so recycled rows skip the lookups.
 */
package jp.selririx.tasukete;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TalkListViewHolder {
    LinearLayout talkListItemBack;
    ImageView talkPersonIconImage;
    TextView talkName;
    TextView talkRecent;
    TextView talkRecentTime;
    ImageView talkUnreadImage;
    ImageView talkEndImage;
    FrameLayout talkAd;
    LinearLayout talkAdIm;
    RelativeLayout talkAdAmo;
    LinearLayout talkListRow;
    LinearLayout interAd;

    TextView txtTitle;
    TextView txtDescription;
    ImageView imageAd;
}
