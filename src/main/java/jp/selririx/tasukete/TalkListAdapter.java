/*
 * Binds TalkListData rows into recycled talk_list_item views, and each row shows one of three
 * panels: a native-ad panel, an interstitial panel, or a normal talk row with icon, name, latest
 * text, time and a state badge. Child views are looked up once per inflated view and kept in a
 * TalkListViewHolder stored as the view's tag. An ad row starts an asynchronous native-ad request.
 * Its callbacks write into the holder's views only while the ad frame still carries the token set
 * by that request, and on failure the row hands a fallback layout to MainActivity. The row
 * background colour is set on every bind from whether endingId is present.
 */
package jp.selririx.tasukete;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

/**
 * Ad rows cast getContext() to Activity, and on ad failure to MainActivity, so the adapter must be
 * built with that activity as its context.
 */
public class TalkListAdapter extends ArrayAdapter<TalkListData> {

    private LayoutInflater inflater;

    /**
     * Passes 0 as the resource id because getView inflates talk_list_item itself instead of using
     * ArrayAdapter's default view creation.
     */
    public TalkListAdapter(Context context, List<TalkListData> objects) {
        super(context, 0, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TalkListData talk = getItem(position);

        TalkListViewHolder holder;
        // With no view to recycle, inflate with attachToRoot false so the ListView attaches the
        // view itself, and resolve every child once so that later reuses skip findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.talk_list_item,
                    parent, false);

            holder = new TalkListViewHolder();
            holder.talkListItemBack = (LinearLayout) convertView
                    .findViewById(R.id.talk_list_item_back);
            holder.talkPersonIconImage = (ImageView) convertView
                    .findViewById(R.id.talk_person_icon_image);
            holder.talkName = (TextView) convertView
                    .findViewById(R.id.talk_person_name);
            holder.talkRecent = (TextView) convertView
                    .findViewById(R.id.talk_resent);
            holder.talkRecentTime = (TextView) convertView
                    .findViewById(R.id.talk_resent_time);
            holder.talkUnreadImage = (ImageView) convertView
                    .findViewById(R.id.talk_unread_image);
            holder.talkEndImage = (ImageView) convertView
                    .findViewById(R.id.talk_end_image);
            holder.talkAd = (FrameLayout) convertView
                    .findViewById(R.id.talk_list_ad);
            holder.talkAdIm = (LinearLayout) convertView
                    .findViewById(R.id.talk_list_ad_im);
            holder.talkAdAmo = (RelativeLayout) convertView
                    .findViewById(R.id.talk_list_ad_amo);
            holder.talkListRow = (LinearLayout) convertView
                    .findViewById(R.id.talk_list_row);
            holder.imageAd = (ImageView) convertView
                    .findViewById(R.id.imageAd);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.txtTitle);
            holder.txtDescription = (TextView) convertView
                    .findViewById(R.id.txtDescription);
            holder.interAd = (LinearLayout) convertView
                    .findViewById(R.id.talk_list_inter);
            convertView.setTag(holder);

        } else {
            // A recycled view may still show another row's panel, so each branch below sets the
            // visibility of talkAd, talkListRow and interAd again.
            holder = (TalkListViewHolder) convertView.getTag();
        }

        // Ad row: only the ad frame is shown, and both ad variants are hidden until a callback
        // picks one; INVISIBLE keeps their space inside the frame.
        if (talk.talkAd) {
            Log.i(getClass().getName(), "TalkAd の行");
            holder.talkAd.setVisibility(View.VISIBLE);
            holder.talkListRow.setVisibility(View.GONE);
            holder.interAd.setVisibility(View.GONE);
            holder.talkAdIm.setVisibility(View.INVISIBLE);
            holder.talkAdAmo.setVisibility(View.INVISIBLE);

            // Final locals let the anonymous listeners below capture these views after getView has
            // returned.
            final TextView nativeAdTitle = holder.txtTitle;
            final TextView nativeAdDescription = holder.txtDescription;
            final ImageView nativeAdImage = holder.imageAd;
            final FrameLayout layoutNativeAd = holder.talkAd;
            final RelativeLayout layoutNativeAdAmo = holder.talkAdAmo;
            final LinearLayout layoutNativeAdImo = holder.talkAdIm;
            // この行の最新の広告要求だけが結果を書き込む(再利用されたビューに古い結果を出さない)
            final Object adRequest = new Object();
            // Example: row 3's request is still pending when this view is reused for row 9. Row 9
            // stores its own token, so when row 3's data arrives the identity check fails and
            // nothing is drawn.
            layoutNativeAd.setTag(adRequest);

            // ネイティブ広告の作成（アプリ内にレイアウトを作成する場合）
            ImobileSdkAd.getNativeAdData((Activity) getContext(), "656202",
                    new ImobileSdkAdListener() {
                        // Runs when ad data arrives and returns at once if the frame's tag is no
                        // longer this request's token.
                        @Override
                        public void onNativeAdDataReciveCompleted(List nativeAdDatas) {
                            Log.i(getClass().getName(), "TalkAd completed");
                            if (layoutNativeAd.getTag() != adRequest) {
                                return;
                            }
                            // Only the first ad in the list is used. An empty list leaves the
                            // layout hidden.
                            Iterator it = nativeAdDatas.iterator();
                            if (it.hasNext()) {
                                Log.i(getClass().getName(), "TalkAd iterator.hasNext");
                                // The ad variant becomes visible only here, so a stale or empty
                                // result leaves it hidden.
                                layoutNativeAdImo.setVisibility(View.VISIBLE);
                                ImobileSdkAdsNativeAdData nativeAdData = (ImobileSdkAdsNativeAdData) it.next();
                                nativeAdTitle.setText(nativeAdData.getTitle());
                                nativeAdDescription.setText(nativeAdData.getDescription());
                                // The image comes from a second asynchronous call, so the token is
                                // checked again inside its callback; the title and description are
                                // set first and can show before the image arrives.
                                nativeAdData.getAdImage((Activity) getContext(),
                                        new ImobileSdkAdListener() {
                                            @Override
                                            public void onNativeAdImageReciveCompleted(Bitmap nativeAdImageBmp) {
                                                if (layoutNativeAd.getTag() == adRequest) {
                                                    nativeAdImage.setImageBitmap(nativeAdImageBmp);
                                                }
                                            }
                                        });
                                // The whole ad frame is handed to setClickEvent, not only the
                                // image view.
                                nativeAdData.setClickEvent(layoutNativeAd);
                            }
                        }

                        // Failure uses the same token check, then shows the fallback variant and
                        // lets MainActivity.amoadNativeRead fill it.
                        @Override
                        public void onFailed(FailNotificationReason failNotificationReason) {
                            Log.i(getClass().getName(), "TalkAd onFailed");
                            if (layoutNativeAd.getTag() != adRequest) {
                                return;
                            }

                            MainActivity mainActivity = (MainActivity) getContext();
                            layoutNativeAdAmo.setVisibility(View.VISIBLE);
                            mainActivity.amoadNativeRead(layoutNativeAdAmo);
                        }
                    });

        } else if(talk.interAd) {
            // Interstitial row: only the interAd panel is shown, and nothing is bound into it
            // here.
            holder.talkAd.setVisibility(View.GONE);
            holder.talkListRow.setVisibility(View.GONE);
            holder.interAd.setVisibility(View.VISIBLE);
        } else {
            // Normal talk row: the icon, name, latest message and time are taken straight from the
            // data.
            holder.talkAd.setVisibility(View.GONE);
            holder.talkListRow.setVisibility(View.VISIBLE);
            holder.interAd.setVisibility(View.GONE);

            holder.talkPersonIconImage.setImageBitmap(talk.talkPersonIconImage);
            holder.talkName.setText(talk.talkName);
            holder.talkRecent.setText(talk.talkRecent);
            holder.talkRecentTime.setText(talk.talkRectntTime);


            // Both badges are set for each state so that a recycled view keeps no badge from its
            // previous row; a talkState equal to none of NORMAL, UNREAD or HELPED leaves both
            // badges unchanged.
            if(talk.talkState == TalkState.NORMAL) {
                holder.talkUnreadImage.setVisibility(View.INVISIBLE);
                holder.talkEndImage.setVisibility(View.INVISIBLE);
            } else if(talk.talkState == TalkState.UNREAD) {
                holder.talkUnreadImage.setVisibility(View.VISIBLE);
                holder.talkEndImage.setVisibility(View.INVISIBLE);
            } else if(talk.talkState == TalkState.HELPED) {
                holder.talkUnreadImage.setVisibility(View.INVISIBLE);
                holder.talkEndImage.setVisibility(View.VISIBLE);
            }
        }


        // Runs for every row type, including ad and interstitial rows where talkListRow is GONE.
        // Any non-null endingId selects the ended colour.
        if (talk.endingId != null) {
            // リスト行の終了トーク背景色
            int talkEnd = ContextCompat.getColor(getContext(), R.color.talk_end);
            holder.talkListRow.setBackgroundColor(talkEnd);
        } else {
            // リスト行の通常背景色
            int talkNoEnd = ContextCompat.getColor(getContext(), R.color.talk_no_end);
            holder.talkListRow.setBackgroundColor(talkNoEnd);
        }


        return convertView;
    }

}
