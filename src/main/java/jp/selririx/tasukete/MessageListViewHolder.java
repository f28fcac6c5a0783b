/*
 * Caches the views of one chat row, grouped into the user's comment, the character's comment, a
 * received image, and a received sound with play and stop buttons. soundPlayId is a plain int kept
 * alongside the row's views.
 */
package jp.selririx.tasukete;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MessageListViewHolder {

	LinearLayout answerLayout;

	TextView talkMainUserComment;
	TextView talkMainUserCommentTime;
	TextView talkMainUserKidoku;

	TextView talkMainPersonName;
	ImageView talkMainPersonIconImage;

	LinearLayout talkMainPersonLayout;

	TextView talkMainPersonComment;
	TextView talkMainPersonCommentTime;

	MyPorterShapeImageView receiveImageImage;
	TextView receiveImageDate;
	LinearLayout receiveImageLayout;
	ImageView receiveImageCharIcon;
	TextView receiveImageCharName;

	TextView receiveSoundDate;
	int soundPlayId;
	LinearLayout receiveSoundLayout;
	ImageView receiveSoundCharIcon;
	TextView receiveSoundCharName;
	ImageButton receiveSoundPlay;
	ImageButton receiveSoundStop;


	
	
}
