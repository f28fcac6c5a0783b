/*
 * Kinds of talk-list entry, carried in TalkListData.talkListType.
 */
package jp.selririx.tasukete;

enum TalkListType {
    TalkChar, ReviewSNSChar, SNSChar, WallAD
}
