/*
 * Holds one talk-list row, filled only through the constructor and read field by field by
 * TalkListAdapter. talkAd or interAd select the ad or interstitial panel, and a non-null endingId
 * marks an ended talk and tints the row.
 */
package jp.selririx.tasukete;

import android.graphics.Bitmap;

class TalkListData {

    TalkListType talkListType;
    int charId;
    Bitmap talkPersonIconImage;
    String talkName;
    String talkRecent;
    String talkRectntTime;
    // 0: 既読, 1:未読
    int talkState;

    boolean talkAd;
    boolean interAd;

    // 終了トーク判定
    Integer endingId;

    public TalkListData(TalkListType talkListType, int charId, Bitmap talkPersonIconImage,
                        String talkName, String talkRecent, String talkRectntTime,
                        int talkState, boolean talkAd, boolean interAd, Integer endingId) {
        this.talkListType = talkListType;
        this.charId = charId;
        this.talkPersonIconImage = talkPersonIconImage;
        this.talkName = talkName;
        this.talkRecent = talkRecent;
        this.talkRectntTime = talkRectntTime;
        this.talkState = talkState;

        this.talkAd = talkAd;
        this.interAd = interAd;

        this.endingId = endingId;
    }

}
