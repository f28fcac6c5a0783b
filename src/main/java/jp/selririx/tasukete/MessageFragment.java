/*
 * Runs one character's chat screen: it loads the character's stored history into a list, offers
 * the pending answer choices through a child comment fragment, and turns a tapped answer into
 * database updates, sound, animation and, for ending messages, clear and unlock bookkeeping.
 * Control enters through the lifecycle, where onCreate reads the character id and onCreateView and
 * onResume call updateData, and through answerTap, which runs selectedAnswer and then refreshes
 * the screen with updateData. Each database step opens its own MySQLiteOpenHelper and reads or
 * writes the talk_character, message, character, ending, talk_speed and history tables, keyed by
 * the character id. Sound, popups, badges, notifications and user settings go to the hosting
 * activity through TalkMainListener, which must be set before onCreateView runs. Fields such as
 * lastMessageUnread, callGlobal, isUserCommentAreaOpen and timer carry state from an answer to the
 * next refresh and to the later layout pass.
 */
package jp.selririx.tasukete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inherits sendMessage and the processMessage hook from BaseHandlerFragment; the choice fragment
 * is added and removed only inside processMessage, in response to the what codes that
 * answerViewFragmentCreate sends.
 */
public class MessageFragment extends BaseHandlerFragment {
    /**
     * Set to true after each answer and back to false in onResume; while it is true, updateData
     * marks only the newest history row as unread, and updateRead later clears that mark on the
     * list item.
     */
    boolean lastMessageUnread = false;
    /**
     * Holds at most one pending read-mark task: selectedAnswer cancels any earlier timer before
     * scheduling a new one, and onDetach cancels it.
     */
    Timer timer;

    /**
     * Delay in milliseconds passed to Timer.schedule before the newest message is shown as read;
     * 10000 gives 10 seconds.
     */
    public int readTimeCount = 10000;


    //選択肢の列挙-----------------------------------------------------------------------------------

    public int WHAT_REMOVE_USER_COMMENT_FRAGMENT = 0;
    /**
     * What codes handled by processMessage; when a comment fragment already exists,
     * answerViewFragmentCreate sends the remove code before the add code.
     */
    public int WHAT_ADD_USER_COMMENT_FRAGMENT = 1;

    /**
     * Bundle keys shared by answerViewFragmentCreate, which fills the bundle, and processMessage,
     * which reads it back to build TalkMainUserCommentFragment.
     */
    public String LAST_MESSAGE_ID = "lastMessageId";
    public String ANSWER1 = "answer1";
    public String ANSWER2 = "answer2";
    public String ANSWER3 = "answer3";

    /**
     * Becomes true on the first global layout after onCreateView, once favWidth holds the measured
     * width of the favorite bar; until then favoriteRateSetting does nothing and
     * favoriteBarRightCenterPoint returns (0, 0).
     */
    boolean callGlobal = false;

    // ここまで------------------------------------------------------------------------------------



    public void answerTap(int selectNumber, int messageId) {
        // Entry point for a tapped choice; selectNumber is expected to be 1, 2 or 3, and messageId
        // is the message whose answers were offered.
        Log.v(getClass().getName(), "answerTap-start-");
        Log.i(getClass().getName(), "select = " + selectNumber);

        selectedAnswer(selectNumber, messageId);

        Log.v(getClass().getName(), "answerTap--end--");

    }




    //選ばれた選択肢の処理------------------------------------------------------------------------------------
    // 選択したあとの処理-----------------------------------------------------------------------------


    public void selectedAnswer(int selectNumber, int messageId) {
        // Handles a chosen answer in one pass: read the answered message row, save the answer to
        // history, then either apply an ending (ending_flag 1) or store the next message and play
        // the point feedback, and finally refresh the list, toggle the comment area and disable
        // the answer button. If no message row matches char_id and messageId, only the cursor and
        // database are closed and nothing else changes.
        Log.v(getClass().getName(), "selectedAnswer-start-");

        // Stops whatever the host is playing before the answer sound or ending sound starts.
        mTalkMainListener.soundStopFromMessage();

        // DB取得-------------------------------------------------------------------------------
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        // This connection stays open for the whole method, across calls such as favoriteSet and
        // updateAnswerStatus that open their own connections, and is closed only at the end.
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String whereString = "char_id =  " + mParamCharId + " AND message_id = " + messageId;
        Cursor cursorMessage = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "message" + " WHERE " + whereString, null);
        boolean hasRecord = cursorMessage.moveToFirst();

        // Defaults used when selectNumber is not 1, 2 or 3: next 0, point 0, an empty answer and
        // no interval, and they are then written as if they had been chosen.
        int next = 0;
        int point = 0;
        String answer = "";
        // Integer rather than int so that a NULL intervalN column can mean no fixed interval;
        // updateAnswerStatus then draws one from the character's talk speed.
        Integer interval = null;

        if (hasRecord) {
            // エンディングフラグ取得--------------------------------------------------------------------
            int endingFlag = cursorMessage.getInt(cursorMessage.getColumnIndex("ending_flag"));


            // Column names follow the choice number, so choice 2 reads next2, point2, answer2 and
            // interval2.
            if (selectNumber == 1) {
                next = cursorMessage.getInt(cursorMessage.getColumnIndex("next1"));
                point = cursorMessage.getInt(cursorMessage.getColumnIndex("point1"));
                answer = cursorMessage.getString(cursorMessage.getColumnIndex("answer1"));

                if (!cursorMessage.isNull(cursorMessage.getColumnIndex("interval1"))) {
                    interval = cursorMessage.getInt(cursorMessage.getColumnIndex("interval1"));
                } else {
                    interval = null;
                }
            } else if (selectNumber == 2) {
                next = cursorMessage.getInt(cursorMessage.getColumnIndex("next2"));
                point = cursorMessage.getInt(cursorMessage.getColumnIndex("point2"));
                answer = cursorMessage.getString(cursorMessage.getColumnIndex("answer2"));
                if (!cursorMessage.isNull(cursorMessage.getColumnIndex("interval2"))) {
                    interval = cursorMessage.getInt(cursorMessage.getColumnIndex("interval2"));
                } else {
                    interval = null;
                }
            } else if (selectNumber == 3) {
                next = cursorMessage.getInt(cursorMessage.getColumnIndex("next3"));
                point = cursorMessage.getInt(cursorMessage.getColumnIndex("point3"));
                answer = cursorMessage.getString(cursorMessage.getColumnIndex("answer3"));
                if (!cursorMessage.isNull(cursorMessage.getColumnIndex("interval3"))) {
                    interval = cursorMessage.getInt(cursorMessage.getColumnIndex("interval3"));
                } else {
                    interval = null;
                }
            }

            // The row is no longer needed once these values are copied into locals.
            cursorMessage.close();

            int userSex = UserSexRead();

            //　履歴更新---------------------------------------------------------------------------
            String dateStringNow = HelpMeUtil.DateStringNow();

            // The chosen answer text is stored as an Answer history row before anything else, so
            // the updateData call near the end of this method already shows it.
            History.historySave(getActivity(), mParamCharId, userSex, dateStringNow, MessageType.Answer, answer);


            // 分岐--------------------------------------------------------------------------------
            if (endingFlag == 1) {

                Log.i("回答後", "エンディングメッセージ");
                // エンディングメッセージ-------------------------------------------------------------------
                ContentValues contentValues = new ContentValues();

                // 好感度計算-------------------------------------------------------------------------------


                FavoriteSetReturnValue favoriteSetReturnValue = favoriteSet(point, mParamCharId);


                // favoriteSet added this choice's point to the stored favorite_point and clamped
                // it to 0..favorite_point_max; last_message_id becomes NULL, so createAnswerView
                // offers no further choices.
                contentValues.put("favorite_point", favoriteSetReturnValue.favoritePoint);
                contentValues.put("favorite_rate", favoriteSetReturnValue.favoriteRate);
                contentValues.putNull("last_message_id");

                // Default last_message for a cleared character; it is replaced below only when the
                // host reports a happy flag other than 1 for this ending.
                contentValues.put("last_message", "救出成功！");
                contentValues.put("last_message_time", dateStringNow);

                contentValues.put("ending_id", next);

                // clear_flag 1 is one of the conditions counted by the app-clear query below.
                contentValues.put("clear_flag", 1);

                //キャラクタークリア----------------------------------
                String whereString2 = "char_id =  " + mParamCharId;
                Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString2, null);
                if (cursorTalkCharacter.moveToFirst()) {
                    int highestFavoritePoint = cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("highest_favorite_point"));

                    // The best values are only raised: with a stored best of 12, a new
                    // favoritePoint of 10 leaves highest_favorite_point and highest_favorite_rate
                    // untouched, while 15 replaces both.
                    if (favoriteSetReturnValue.favoritePoint > highestFavoritePoint) {
                        contentValues.put("highest_favorite_point", favoriteSetReturnValue.favoritePoint);
                        contentValues.put("highest_favorite_rate", favoriteSetReturnValue.favoriteRate);
                    }
                }
                cursorTalkCharacter.close();

                //ヘルプフラグ----------------------------------
                Integer happyFlagValue = mTalkMainListener.endingHappyFlagValueFromMessage(next, mParamCharId);

                // The host's result has three outcomes: null leaves help_flag and the success text
                // unchanged, 1 sets help_flag with the current time, and any other value swaps
                // last_message to the failure text.
                if (happyFlagValue != null) {
                    if (happyFlagValue == 1) {
                        contentValues.put("help_flag", 1);
                        contentValues.put("help_time", dateStringNow);
                    } else {
                        contentValues.put("last_message", "救出失敗。。。");
                    }
                }


                // All collected columns go out in a single update, so favorite, ending, clear and
                // help state change together.
                int res = sqLiteDatabase.update("talk_character", contentValues, "char_id = " + mParamCharId, null);
                if (res < 0) {
                    Log.d("talkChara", "error = " + res);
                }

                //アプリクリア-----------------------------
                String whereString3 = "sex = " + userSex + " AND clear_flag = 1 " + " AND highest_favorite_rate >= 80 ";
                // Counts characters of the user's sex that are cleared and have a best rate of at
                // least 80.
                Cursor cursorTalkCharacter3 = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString3, null);
                int count = 0;
                if (cursorTalkCharacter3.moveToFirst()) {
                    count = cursorTalkCharacter3.getCount();
                }
                cursorTalkCharacter3.close();

                // With three or more such characters, every character row for this sex with
                // appear_type 3 and appear_flag 0 is copied into appearCharacters and passed to
                // createTalkCharacter, which creates each one's talk_character row and first
                // message.
                if (count >= 3) {
                    String whereString4 = "target_sex = " + userSex + " AND appear_type = 3 " + " AND appear_flag = 0 ";
                    Cursor cursorCharacter4 = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "character" + " WHERE " + whereString4, null);
                    boolean hasRecord4 = cursorCharacter4.moveToFirst();

                    ArrayList<CharacterDBClass> appearCharacters = new ArrayList<CharacterDBClass>();

                    while (hasRecord4) {
                        CharacterDBClass appearCharacter = new CharacterDBClass();
                        appearCharacter.char_id = cursorCharacter4.getInt(cursorCharacter4.getColumnIndex("char_id"));
                        appearCharacter.cname = cursorCharacter4.getString(cursorCharacter4.getColumnIndex("name"));

                        appearCharacters.add(appearCharacter);

                        hasRecord4 = cursorCharacter4.moveToNext();
                    }
                    cursorCharacter4.close();

                    createTalkCharacter((MainActivity) getActivity(), appearCharacters);

                }

                // Runs for every ending, whether or not any characters were unlocked above.
                mTalkMainListener.clearCountIncrementAndSaveFromMessage();

            } else {

                // A normal answer stores the next message id, its due time and the new favorite
                // values; the icon animation and the sound below are both chosen from the same
                // point.
                updateAnswerStatus(mParamCharId, next, point, answer, interval);

                // アニメーションを実行する------------------------------------------------------------------
                animateAnswer(point);

                //ハートに応じた音の再生----------------------------------------------------------
                answerSound(point);

            }


            // Makes the coming updateData mark the newest history row, which is the answer just
            // saved, as unread until the timer fires.
            lastMessageUnread = true;

            // メッセージを読んだことにする
            if (endingFlag == 0) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread; updateRead moves the list change
                        // onto the UI thread.
                        updateRead();
                    }
                }, readTimeCount);

            }


            // Passing true means that, if the area is open and this call closes it, the list is
            // not scrolled back by the comment area's height.
            commentAreaOpenOrClose(true);


            //------------------------------------------------------------------------------------
            updateData();


            //  リストの位置を一番下に移動

            listView.smoothScrollToPosition(listView.getCount() - 1);

            //エンディング空判定------------------------------------------------------------------
            showEndingMessage();

            // Runs after updateData, so whatever createAnswerView decided there, the open button
            // ends up unclickable after an answer.
            answerBtnEnable(false);

            notificationUpdate();

            // Plays a sound only when talk_character now has an ending_id, which only the ending
            // branch above sets in this method.
            playSoundEnding();


        } else {
            cursorMessage.close();
        }

        sqLiteDatabase.close();
        helper.close();

        Log.i(getClass().getName(), "selectedAnswer--end--");
    }

    /**
     * Maps point to a sound: negative plays point_minus, exactly 1 plays point_plus1, and every
     * other value, including 0 and 2 or more, plays point_plus2. If loading throws IOException,
     * the stack trace is printed and soundId 0 is still passed to the host.
     */
    public void answerSound(int point) {

        Log.v(getClass().getName(), "answerSound-start-");

        int soundId = 0;
        if (point < 0) {
            try {
                soundId = HelpMeUtil.loadSoundResourceToId("point_minus", getActivity());
            } catch (IOException e) {
                e.printStackTrace();

            }
        } else if (point == 1) {
            try {
                soundId = HelpMeUtil.loadSoundResourceToId("point_plus1", getActivity());
            } catch (IOException e) {
                e.printStackTrace();

            }

        } else {

            try {
                soundId = HelpMeUtil.loadSoundResourceToId("point_plus2", getActivity());
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        this.soundPlayWithSoundId(soundId);

        Log.v(getClass().getName(), "answerSound--end--");

    }


    /**
     * Thin forward to the host listener, which owns the player.
     */
    public void soundPlayWithSoundId(int soundId) {

        mTalkMainListener.soundPlayWithSoundIdFromMessage(soundId);

    }

    /**
     * Chooses the ending sound from the ending row named by talk_character.ending_id: happy_flag 0
     * or no ending row plays s_ending_bad, any other flag plays s_ending_good. Without an
     * ending_id nothing is played.
     */
    public void playSoundEnding() {
        Log.v(getClass().getName(), "playSoundEnding");
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "char_id =  " + mParamCharId;
        Cursor cursorCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString, null);
        boolean hasRecord = cursorCharacter.moveToFirst();
        Integer endingId = null;
        if (hasRecord) {
            if (!cursorCharacter.isNull(cursorCharacter.getColumnIndex("ending_id"))) {
                endingId = cursorCharacter.getInt(cursorCharacter.getColumnIndex("ending_id"));
            }
        }


        cursorCharacter.close();

        if (endingId == null) {
            sqLiteDatabase.close();
        } else {
            String whereString2 = "char_id =  " + mParamCharId + " AND ending_id = " + endingId;
            Cursor cursorEnding = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "ending" + " WHERE " + whereString2, null);
            boolean hasRecord2 = cursorEnding.moveToFirst();
            // Starts at 0, so an ending_id with no matching ending row is treated like an unhappy
            // ending.
            int endingHappyFlagValue = 0;
            if (hasRecord2) {
                endingHappyFlagValue = cursorEnding.getInt(cursorEnding.getColumnIndex("happy_flag"));
            }
            cursorEnding.close();

            int soundId = 0;
            if (endingHappyFlagValue == 0) {
                try {
                    soundId = HelpMeUtil.loadSoundResourceToId("s_ending_bad", getActivity());
                } catch (IOException e) {
                    e.printStackTrace();

                }
            } else {
                try {
                    soundId = HelpMeUtil.loadSoundResourceToId("s_ending_good", getActivity());
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            this.soundPlayWithSoundId(soundId);

            sqLiteDatabase.close();
            helper.close();

        }


    }


    /**
     * Clears the unread mark on the last list item, the row that updateData marked while
     * lastMessageUnread was true, and redraws through the adapter. The work is posted with
     * runOnUiThread because this is called from the Timer thread.
     */
    public void updateRead() {

        Log.v(getClass().getName(), "updateRead-start-");

        getActivity().runOnUiThread(new Runnable() {
            public void run() {


                // talkList and adapter are set to null in onDetach, so these checks skip the
                // update after detachment.
                if (talkList != null) {
                    int talkCount = talkList.size();
                    talkList.get(talkCount - 1).history.isUnread = false;

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        Log.v(getClass().getName(), "updateRead--end--");

    }


    /**
     * Shows a point icon and flies it into the favorite bar: point 0 does nothing, a negative
     * point shows point_dokuro, 1 shows point_heart1, and 2 or more shows point_heart2. The icon
     * first grows from half to full size around its center in 200 ms, and the end of that
     * animation builds and starts the second stage.
     */
    public void animateAnswer(int point) {

        Log.v(getClass().getName(), "animateAnswer-start-");


        int pointImageId = 0;

        if (point != 0) {
            String imageName;

            if (point < 0) {
                imageName = "point_dokuro";
            } else if (point == 1) {
                imageName = "point_heart1";
            } else {
                imageName = "point_heart2";
            }

            try {
                pointImageId = HelpMeUtil.loadBitmapResourceToId(imageName, getActivity());
            } catch (IOException e) {
                e.printStackTrace();

            }
            answerImage.setImageResource(pointImageId);
            answerImage.setVisibility(View.VISIBLE);


            Animation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The target is computed only when the first stage ends; by then
                    // selectedAnswer has run updateData, so the bar already has its new width and
                    // the icon aims at its new right end.
                    XYPoint xyPoint = favoriteBarRightCenterPoint();
                    Log.i("favorite端", "x,y=" + xyPoint.x + "," + xyPoint.y);


                    // Offset from the icon's current center to the bar point; a bar point at (240,
                    // 60) and an icon centered at (160, 300) give (80, -240).
                    float relativeX = xyPoint.x - (answerImage.getX() + (answerImage.getWidth() / 2));
                    float relativeY = xyPoint.y - (answerImage.getY() + (answerImage.getHeight() / 2));

                    float aCenterX = answerImage.getX() + (answerImage.getWidth() / 2);
                    float aCenterY = answerImage.getY() + (answerImage.getHeight() / 2);

                    Log.i("Relative", "x,y=" + relativeX + "," + relativeY);
                    Log.i("answerImage", "x,y=" + aCenterX + "," + aCenterY);

                    DisplayMetrics metrix = new DisplayMetrics();
                    WindowManager windowManager = getActivity().getWindowManager();

                    windowManager.getDefaultDisplay().getMetrics(metrix);

                    FrameLayout message_base_layout = (FrameLayout) view.findViewById(R.id.message_base_layout);
                    int[] anchorPosB = new int[2];
                    message_base_layout.getLocationOnScreen(anchorPosB);

                    Log.i("anchorPosB", "x =" + anchorPosB[0]);
                    Log.i("anchorPosB", "y =" + anchorPosB[1]);

                    // Shrinks the icon to 8% of its size, with pivot x at the bar point's x and
                    // pivot y at the parent's top, while moving it by the computed offset.
                    Animation animation1 = new ScaleAnimation(1.0f, 0.08f, 1.0f, 0.08f, Animation.ABSOLUTE, xyPoint.x, Animation.RELATIVE_TO_PARENT, 0f);
                    Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, relativeX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, relativeY);


                    // true makes both animations share the set's interpolator, and the set's 400
                    // ms duration and 800 ms start offset apply to both, so the icon pauses at
                    // full size before flying.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(animation1);
                    animationSet.addAnimation(animation2);
                    animationSet.setDuration(400L);
                    animationSet.setStartOffset(800L);

                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.i(getClass().getName(), "pointAnimationEnd");


                            float aCenterX = answerImage.getX() + (answerImage.getWidth() / 2);
                            float aCenterY = answerImage.getY() + (answerImage.getHeight() / 2);

                            Log.i("answerImage", "x,y=" + aCenterX + "," + aCenterY);
                            // A view animation does not move the view itself, so hiding it here
                            // leaves the icon at its layout spot, ready for the next answer.
                            answerImage.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                    // Started from the end callback of the first stage, so the two stages never
                    // overlap.
                    answerImage.startAnimation(animationSet);


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            answerImage.startAnimation(animation);


            Log.i(getClass().getName(), "animateAnswer--end--");

        }

    }


    /**
     * Adds a talk_character row for each given character, seeded from its message with first_flag
     * 1, records that message in history, and reports the character to the activity as appeared.
     * Being static, it takes the activity as a parameter and reads the user's sex from it, so it
     * needs no MessageFragment instance.
     */
    public static void createTalkCharacter(MainActivity mainActivity, ArrayList<CharacterDBClass> appearCharacters) {

        Log.i("MessageFragment", "createTalkCharacter-start-");

        int userSex = mainActivity.userSexRead();


        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(mainActivity);
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();


        String dateStringNow = HelpMeUtil.DateStringNow();

        for (int i = 0; i < appearCharacters.size(); i++) {

            CharacterDBClass character = appearCharacters.get(i);


            // Starting values are no favor, not cleared, not helped and unread_flag 0; unread_flag
            // is raised to 1 below only when a first message exists.
            ContentValues contentValues = new ContentValues();
            contentValues.put("char_id", character.char_id);
            contentValues.put("sex", userSex);
            contentValues.put("name", character.cname);
            contentValues.put("unread_flag", 0);
            contentValues.put("favorite_point", 0);
            contentValues.put("favorite_rate", 0);
            contentValues.put("clear_flag", 0);
            contentValues.put("highest_favorite_point", 0);
            contentValues.put("highest_favorite_rate", 0);
            contentValues.put("help_flag", 0);

            //最初じゃないといけない

            String whereString2 = "char_id = " + character.char_id + " AND first_flag = 1 ";

            // If no first_flag row exists, the row is still inserted, but without last_message_id,
            // last_message or last_message_time.
            Cursor firstMessageCursor = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "message" + " WHERE " + whereString2, null);
            boolean hasRecord2 = firstMessageCursor.moveToFirst();
            if (hasRecord2) {
                contentValues.put("last_message_id", firstMessageCursor.getInt(firstMessageCursor.getColumnIndex("message_id")));

                // 吹き出しが画像だったときは画像を送信しました、音声だったときは音声を送信しました

                if (!firstMessageCursor.isNull(firstMessageCursor.getColumnIndex("image"))) {
                    // The three checks run in this order and each one overwrites last_message, so
                    // text wins over sound and sound wins over image: a message with both text and
                    // sound shows its text.
                    contentValues.put("last_message", "画像を送信しました");
                }

                if (!firstMessageCursor.isNull(firstMessageCursor.getColumnIndex("sound"))) {
                    contentValues.put("last_message", "音声を送信しました");

                }

                if (!firstMessageCursor.isNull(firstMessageCursor.getColumnIndex("message"))) {

                    Log.i("TalkListFragmentmessage", firstMessageCursor.getString(firstMessageCursor.getColumnIndex("message")));

                    contentValues.put("last_message", firstMessageCursor.getString(firstMessageCursor.getColumnIndex("message")));
                }

                // 出現時刻があればそれを、なければ現在時刻を最終メッセージ時刻とする
                if (character.appear_time != null) {
                    contentValues.put("last_message_time", character.appear_time);
                } else {
                    contentValues.put("last_message_time", dateStringNow);
                }

                // Marks the new character unread, which unReadTalkCharacterCount counts for the
                // talk list badge.
                contentValues.put("unread_flag", 1);


                //履歴の保存

                if (!firstMessageCursor.isNull(firstMessageCursor.getColumnIndex("message"))) {
                    // The history time is always the current time, even when last_message_time
                    // uses appear_time; one row is saved for each non-null column, in message,
                    // image, sound order.
                    History.historySave(mainActivity, character.char_id, userSex, dateStringNow, MessageType.Message, firstMessageCursor.getString(firstMessageCursor.getColumnIndex("message")));
                }

                if (!firstMessageCursor.isNull(firstMessageCursor.getColumnIndex("image"))) {
                    History.historySave(mainActivity, character.char_id, userSex, dateStringNow, MessageType.Image, firstMessageCursor.getString(firstMessageCursor.getColumnIndex("image")));
                }

                if (!firstMessageCursor.isNull(firstMessageCursor.getColumnIndex("sound"))) {
                    History.historySave(mainActivity, character.char_id, userSex, dateStringNow, MessageType.Sound, firstMessageCursor.getString(firstMessageCursor.getColumnIndex("sound")));
                }

            }


            // insert returns -1 on failure; that is only logged, and the loop goes on with the
            // next character.
            long id = sqLiteDatabase.insert("talk_character", null, contentValues);

            if (id < 0) {
                Log.d("talkChara", "error = " + id);
            }


            firstMessageCursor.close();

            // Reported after each insert, so characters handled before a later failure are still
            // flagged.
            mainActivity.characterAppearFlagUpdateFromMessage(character.char_id);

        }

        sqLiteDatabase.close();


    }


    /**
     * Reads the user's sex from the host; the value selects which rows belong to this user in
     * history saves, the badge count and the app-clear query.
     */
    public int UserSexRead() {


        Log.i(getClass().getName(), "UserSexRead--Start--");

        int userSex = mTalkMainListener.userSexRead();

        Log.i(getClass().getName(), "UserSexRead--Start--");

        return userSex;

    }


    //回答したことによるキャラクターデータの変更---------------------------------------------------
    // キャラクターデータ更新--------------------------------------------------------------------

    private void updateAnswerStatus(int char_id, int next, int point, String answer, Integer interval) {
        // Writes the state for a normal answer: next_message_id, the time the next message is due,
        // last_message set to the answer text with the current time, a NULL last_message_id so no
        // choices are shown, and the new favorite values.
        Log.i(getClass().getName(), "updateAnswerStatus--Start--");

        //回答データ更新-----------------------------------------------------------
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("next_message_id", next);


        int nextMessageInterval = 0;

        // An explicit interval on the chosen answer wins; otherwise one is drawn from the
        // character's talk_speed_id, which falls back to 9 when the character row does not exist.
        if (interval != null) {
            nextMessageInterval = interval;
        } else {

            String whereString = "char_id =  " + char_id;

            Cursor cusorCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "character" + " WHERE " + whereString, null);
            boolean hasRecord = cusorCharacter.moveToFirst();

            int talkSpeedId = 9;
            if (hasRecord) {
                talkSpeedId = cusorCharacter.getInt(cusorCharacter.getColumnIndex("talk_speed_id"));
            }
            nextMessageInterval = nextMessageIntervalFromTalkSpeed(talkSpeedId);

            cusorCharacter.close();

        }


        Log.i(getClass().getName(), "次回までの時間 = " + nextMessageInterval);


        // The due time is now plus the interval in seconds, so 90 seconds after 12:00:00 gives
        // 12:01:30, formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        Calendar cal2 = Calendar.getInstance();

        Date aDate2 = new Date(System.currentTimeMillis());
        cal2.setTime(aDate2);
        cal2.add(Calendar.SECOND, nextMessageInterval);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nextMessageTime = df.format(cal2.getTime());

        contentValues.put("next_message_time", nextMessageTime);
        contentValues.putNull("last_message_id");
        contentValues.put("last_message", answer);
        Date date = new Date(System.currentTimeMillis());

        String dateString = df.format(date);
        contentValues.put("last_message_time", dateString);

        // 好感度計算-------------------------------------------------------------------------------
        FavoriteSetReturnValue favoriteSetReturnValue = favoriteSet(point, char_id);

        // favoriteSet reads favorite_point before this update writes it, so the point is added
        // once to the value stored before the answer.
        contentValues.put("favorite_point", favoriteSetReturnValue.favoritePoint);
        contentValues.put("favorite_rate", favoriteSetReturnValue.favoriteRate);

        int res = sqLiteDatabase.update("talk_character", contentValues, "char_id = " + char_id, null);
        if (res < 0) {
            Log.d("chara", "error = " + res);
        }

        sqLiteDatabase.close();

        Log.i(getClass().getName(), "updateAnswerStatus--End--");


    }


    // 好感度計算結果返り値

    private FavoriteSetReturnValue favoriteSet(int point, int charId) {
        // Adds point to the stored favorite_point, clamps the sum to 0..favorite_point_max and
        // derives a whole percentage. For example, stored 8, point 2 and max 20 give 10 and 50;
        // stored 1 with point -3 clamps to 0. With no talk_character row the sum starts from 0.
        Log.v(getClass().getName(), "favoriteSet--Start--");

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "char_id =  " + charId;
        Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString, null);
        boolean hasRecord = cursorTalkCharacter.moveToFirst();
        int favoritePoint = 0;
        if (hasRecord) {
            favoritePoint = cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("favorite_point"));

        }
        cursorTalkCharacter.close();


        //好感度の計算
        favoritePoint += point;


        //好感度最大値取得

        int favoritePointMax = characterFavoritePointMax(charId);


        //好感度の0より下がらない
        if (favoritePoint < 0) {
            favoritePoint = 0;
        } else if (favoritePoint > favoritePointMax) {
            //好感度の上限値
            favoritePoint = favoritePointMax;
        }

        Log.i(getClass().getName(), "favoritePoint = " + favoritePoint);

        //好感度率の計算
        double rate = (double) favoritePoint / favoritePointMax;
        // floor truncates, so 7 of 30 gives 23 rather than 23.3. When max is 0 the clamp forces
        // the point to 0, 0.0 / 0 is NaN, and casting NaN to int gives 0.
        int percent = (int) Math.floor(rate * 100);

        FavoriteSetReturnValue favoriteSetReturnValue = new FavoriteSetReturnValue();
        favoriteSetReturnValue.favoritePoint = favoritePoint;
        favoriteSetReturnValue.favoriteRate = percent;

        sqLiteDatabase.close();
        return favoriteSetReturnValue;
    }


    // キャラクターの好感度最大取得

    private int characterFavoritePointMax(int charId) {
        // Reads favorite_point_max from the character table, returning 0 when the row does not
        // exist.
        Log.v(getClass().getName(), "characterFavoritePointMax-Start-");


        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "char_id =  " + charId;
        Cursor cursorCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "character" + " WHERE " + whereString, null);


        boolean hasRecord = cursorCharacter.moveToFirst();
        int favoritePointMax = 0;

        if (hasRecord) {

            favoritePointMax = cursorCharacter.getInt(cursorCharacter.getColumnIndex("favorite_point_max"));

        }

        cursorCharacter.close();
        sqLiteDatabase.close();
        return favoritePointMax;

    }


    // 会話スピードをもとにして次回メッセージまでの時間を出す（秒を返す）

    private int nextMessageIntervalFromTalkSpeed(int talkSpeedId) {
        // Collects candidate intervals in seconds: talkSpeedId 9 takes every talk_speed row, any
        // other id only the rows with that talk_speed_id, and one entry is returned at random. The
        // list must not be empty, since Random.nextInt throws IllegalArgumentException for a bound
        // of 0.
        Log.v(getClass().getName(), "nextMessageIntervalFromTalkSpeed-Start-");

        ArrayList<Integer> talkSpeedList = new ArrayList<>();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        Cursor cusorTalkSpeed;


        if (talkSpeedId == 9) {

            cusorTalkSpeed = sqLiteDatabase.rawQuery("SELECT * FROM talk_speed", null);

            boolean hasRecord = cusorTalkSpeed.moveToFirst();

            while (hasRecord) {
                int interval = cusorTalkSpeed.getInt(cusorTalkSpeed.getColumnIndex("interval"));
                talkSpeedList.add(interval);
                hasRecord = cusorTalkSpeed.moveToNext();

            }
            cusorTalkSpeed.close();

        } else {

            String whereString = "talk_speed_id =  " + talkSpeedId;
            cusorTalkSpeed = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_speed" + " WHERE " + whereString, null);

            boolean hasRecord = cusorTalkSpeed.moveToFirst();

            while (hasRecord) {
                int interval = cusorTalkSpeed.getInt(cusorTalkSpeed.getColumnIndex("interval"));
                talkSpeedList.add(interval);
                hasRecord = cusorTalkSpeed.moveToNext();

            }
            cusorTalkSpeed.close();

        }

        Random random = new Random();
        int index = random.nextInt(talkSpeedList.size());

        sqLiteDatabase.close();

        return talkSpeedList.get(index);


    }


    // ここまで-------------------------------------------------------------------------------------------


    ListView listView;


    /**
     * Null until updateData builds it for the current view; onCreateView resets it and onDetach
     * clears it.
     */
    TalkMainListArrayAdapter adapter;
    /**
     * Rebuilt from the history table on every updateData; its size before the rebuild tells
     * updateData whether new rows arrived.
     */
    ArrayList<History> histories;
    /**
     * Character id read from the fragment arguments in onCreate; every query in this class except
     * the per-sex counts filters on it.
     */
    private int mParamCharId;


    View view;
    /**
     * Tapping it toggles the answer area once answerViewFragmentCreate has set its listener;
     * answerBtnEnable only changes whether it is clickable.
     */
    LinearLayout commentOpenView;
    ImageView answerImage;
    ImageView ocImage;

    /**
     * Last comment fragment created by processMessage; removal looks the fragment up by tag rather
     * than using this field.
     */
    TalkMainUserCommentFragment talkMainUserCommentFragment;
    String characterName;
    int talkPersonIconImageId;

    /**
     * One MessageListData per history row, in history_id order; it is cleared and refilled in
     * place rather than replaced, since the adapter was built with this list object.
     */
    ArrayList<MessageListData> talkList;

    /**
     * Host callbacks, set in onAttach or setmTalkMainListener and nulled in onDetach.
     */
    private MessageFragment.TalkMainListener mTalkMainListener;


    /**
     * Stores the character id under ARG_PARAM1 so that onCreate can read it back, including when
     * the system recreates the fragment from its arguments.
     */
    public static MessageFragment newInstance(int param1) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
        // Required empty public constructor
    }


    private static final String ARG_PARAM1 = "param1";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.v(getClass().getName(), "onCreate -start-");
        // Without arguments, mParamCharId stays 0.
        if (getArguments() != null) {
            mParamCharId = getArguments().getInt(ARG_PARAM1);

        }

        Log.v(getClass().getName(), "onCreate --end--");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        super.onCreateView(inflater, container, savedInstance);

        Log.v(getClass().getName(), "onCreateView --start--");
        view = inflater.inflate(R.layout.fragment_talk_main, container, false);


        //初期化
        commentOpenView = (LinearLayout) view.findViewById(R.id.talk_main_comment_open_view);
        answerImage = (ImageView) view.findViewById(R.id.answer_image);
        ocImage = (ImageView) view.findViewById(R.id.message_answer_open_close_image);


        // Fresh lists for each new view; with histories empty, prevCount is 0 in the first
        // updateData, so any stored history triggers the scroll, the answer view and the read
        // mark.
        histories = new ArrayList<>();

        talkList = new ArrayList<>();
        // 新しいリストと新しいビューにはupdateDataでアダプタを作り直す
        adapter = null;

        // Reset so that the layout listener added by updateData measures the bar of this new view.
        callGlobal = false;

        CharacterNameAndImageId characterNameAndImageId = mTalkMainListener.messageCharacterNameAndIconImageIdGet(mParamCharId);
        characterName = characterNameAndImageId.charName;
        talkPersonIconImageId = characterNameAndImageId.iconImageId;

        messageSetCharacterTitle(characterName);

        //背景
        characterBackgroundSetting();

        // Runs before updateData, so a character that already has an ending_id shows its ending
        // popup as soon as the screen opens.
        showEndingMessage();

        // Shows the first-run explanation or, on later visits, the one-time profile popup.
        messageDescription();

        updateData();


        ImageView helpImageView = (ImageView) view.findViewById(R.id.talk_main_help);
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("helpImageView", "onClick");
                mTalkMainListener.talkMainToHelpPopAdd();
            }
        });

        // The new layout starts with the answer area closed, so the first toggle opens it.
        isUserCommentAreaOpen = false;

        listViewPosition();

        Log.v(getClass().getName(), "onCreateView--end--");


        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the activity's sound whenever this view is torn down, so an answer or ending sound
        // does not carry over to the next screen.
        super.onDestroyView();
        Log.v(getClass().getName(), "onDestroyView-start-");
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.soundStop();
        Log.v(getClass().getName(), "onDestroyView--end--");

    }


    public void messageSetCharacterTitle(String charName) {
        mTalkMainListener.messageSetTitle(charName);
    }


    /**
     * Shows the message-screen explanation once: while the saved setting is false, the explanation
     * is added and the setting saved; on every later visit profileSimpleView runs instead.
     */
    private void messageDescription() {

        // メッセージ説明画面 ---------------------------------------------------------------------------


        MainActivity mainActivity = (MainActivity) getActivity();
        boolean messageListDescription = mainActivity.messageDescriptionSettingRead();
        if (messageListDescription == false) {
            mTalkMainListener.messageDescriptionAdd();

            mainActivity.messageDescriptionSettingSave();
        } else {
            profileSimpleView();

        }
    }

    public void characterBackgroundSetting() {

        Log.i(getClass().getName(), "characterBackgroundSetting-Start-");

        // %04d pads the id to four digits, so character 7 loads talk_background_0007. If loading
        // throws IOException, only the stack trace is printed and the background stays as it was.
        String backgroundFileName = String.format("talk_background_%04d", mParamCharId);

        try {
            int backgroundImageId = HelpMeUtil.loadBitmapResourceToId(backgroundFileName, getActivity());
            LinearLayout talkMainLayout = (LinearLayout) view.findViewById(R.id.talk_main_layout);
            talkMainLayout.setBackgroundResource(backgroundImageId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i(getClass().getName(), "characterBackgroundSetting--end--");

    }


    /**
     * setBackgroundResource(0) removes the background drawable; onDetach calls this while view is
     * still set.
     */
    public void characterBackbroundRelease() {
        LinearLayout talkMainLayout = (LinearLayout) view.findViewById(R.id.talk_main_layout);
        talkMainLayout.setBackgroundResource(0);
    }


    /**
     * Shows the ending text when talk_character has an ending_id and the matching ending row
     * exists: happy_flag 1 uses the happy popup, anything else the bad popup, which also receives
     * the character id. Nothing happens while ending_id is NULL.
     */
    public void showEndingMessage() {

        Log.i(getClass().getName(), "showEndingMessage-Start-");

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String whereString = "char_id =  " + mParamCharId;

        Cursor cusorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString, null);
        boolean hasRecord = cusorTalkCharacter.moveToFirst();

        if (hasRecord) {
            if (!cusorTalkCharacter.isNull(cusorTalkCharacter.getColumnIndex("ending_id"))) {


                Integer endingId = cusorTalkCharacter.getInt(cusorTalkCharacter.getColumnIndex("ending_id"));

                String whereStringEnding = "char_id =  " + mParamCharId + " AND ending_id = " + endingId;

                Cursor cusorEnding = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "ending" + " WHERE " + whereStringEnding, null);

                boolean hasRecordEnding = cusorEnding.moveToFirst();

                if (hasRecordEnding) {
                    if (cusorEnding.getInt(cusorEnding.getColumnIndex("happy_flag")) == 1) {

                        String message = cusorEnding.getString(cusorEnding.getColumnIndex("message"));

                        mTalkMainListener.happyEndPopupFromMessage(message);

                    } else {


                        String message = cusorEnding.getString(cusorEnding.getColumnIndex("message"));

                        mTalkMainListener.badEndPopupFromMessage(message, mParamCharId);

                    }
                }
                cusorEnding.close();
            }


        }
        cusorTalkCharacter.close();
        sqLiteDatabase.close();
        helper.close();

        Log.i(getClass().getName(), "showEndingMessage--End--");

    }


    @Override
    public void onStart() {

        super.onStart();


    }


    boolean isUserCommentAreaOpen;


    /**
     * Applies the comment-fragment changes carried by a Message. Remove looks the fragment up by
     * COMMENT_FRAGMENT_TAG; add builds a new TalkMainUserCommentFragment from the message id and
     * the three answer strings in the bundle and places it in talk_main_user_comment_layout_will
     * under the same tag.
     */
    @Override
    public void processMessage(Message message) {
        Log.i(getClass().getName(), "processMessage");

        if (message.what == WHAT_REMOVE_USER_COMMENT_FRAGMENT) {
            Log.i(getClass().getName(), "processMessage remove");

            TalkMainUserCommentFragment talkMainUserCommentFragment = (TalkMainUserCommentFragment) getActivity().getSupportFragmentManager().findFragmentByTag("COMMENT_FRAGMENT_TAG");
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(talkMainUserCommentFragment);
            transaction.commit();

        } else if (message.what == WHAT_ADD_USER_COMMENT_FRAGMENT) {
            Log.i(getClass().getName(), "processMessage add");


            int lastMessageId = message.getData().getInt(LAST_MESSAGE_ID);
            String answer1 = message.getData().getString(ANSWER1);
            String answer2 = message.getData().getString(ANSWER2);
            String answer3 = message.getData().getString(ANSWER3);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            talkMainUserCommentFragment = TalkMainUserCommentFragment.newInstance(lastMessageId, answer1, answer2, answer3);
            transaction.add(R.id.talk_main_user_comment_layout_will, talkMainUserCommentFragment, "COMMENT_FRAGMENT_TAG");
            transaction.commit();

        }


        Log.i(getClass().getName(), "processMessage");
    }

    // すべてのデータをアップデートする-----------------------------------------------------------------------------------
    // 回答・ロード時に行う----------------------------------------------------------------------------------------------

    public void updateData() {

        // Rebuilds the screen from the database: the host first creates due characters and
        // advances next messages, then every history row for this character is reloaded in
        // history_id order and the list refreshed. Scrolling, the answer view and the read mark
        // run only when the row count changed; the badge, the notification and the favorite bar
        // are refreshed on every call.
        Log.i(getClass().getName(), "updateData-Start-");
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();


        // These host steps run before the history query is made, so any rows they insert
        // synchronously are included in this refresh.
        mTalkMainListener.createAppearCharacterElapsedFromMessage();

        mTalkMainListener.updateNextMessageFromMessage();


        //選択肢ビュー作成--------------------------------------------------------------------------------------------
        //ヒストリーリストをアップデート-------------------------------------------------------------------------------------

        int prevCount = histories.size();
        Log.i(getClass().getName(), "prevCount = " + prevCount);

        histories.clear();

        histories = new ArrayList<>();

        talkList.clear();

        UserSexRead();

        //履歴からデータを取得
        String whereStringHistory = "char_id = " + mParamCharId + " ORDER BY history_id ASC";
        Cursor cusorHistory = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "history" + " WHERE " + whereStringHistory, null);
        int historyCount = cusorHistory.getCount();
        boolean hasRecordHistory = cusorHistory.moveToFirst();

        int hc = 0;
        while (hasRecordHistory) {
            hc++;

            History history = new History();

            history.char_id = cusorHistory.getInt(cusorHistory.getColumnIndex("char_id"));
            history.message_type = cusorHistory.getInt(cusorHistory.getColumnIndex("message_type"));


            // hc counts rows from 1, so hc == historyCount is the last row; with 5 rows only the
            // fifth is marked unread, and only while lastMessageUnread is true.
            if (lastMessageUnread && hc == historyCount) {
                history.isUnread = true;
            } else {
                history.isUnread = false;
            }

            history.message_time = cusorHistory.getString(cusorHistory.getColumnIndex("message_time"));
            history.content = cusorHistory.getString(cusorHistory.getColumnIndex("content"));

            histories.add(history);
            hasRecordHistory = cusorHistory.moveToNext();
        }

        cusorHistory.close();
        sqLiteDatabase.close();

        Log.i("MessageFragment", "リストを更新");
        Log.i("MessageFragment", "charaname =" + characterName);
        //リストを更新
        for (int i = 0; i < histories.size(); i++) {
            // Each list item carries the character's icon and name alongside its history row.
            talkList.add(new MessageListData(histories.get(i), talkPersonIconImageId, characterName));
        }

        // The adapter and listView are created on the first call for each view. listView stays null
        // until then, so listViewPosition must come after updateData in onCreateView.
        if (adapter == null) {
            adapter = new TalkMainListArrayAdapter(getActivity(), talkList);
            listView = (ListView) view.findViewById(R.id.talk_main_list_view);
            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }


        Log.i(getClass().getName(), "historyCount = " + historyCount);


        // Equal counts mean nothing new arrived, as in onResume after a short pause, so the list
        // keeps its position and the answer fragment is not rebuilt.
        if (prevCount != historyCount) {
            listViewScrollDown();

            createAnswerView();

            //回答したメッセージを読んだことにする
            readMessage();
        }


        tabBadgeUpdate();

        notificationUpdate();

        // favorite_rate is stored as a whole percentage; 35 becomes 0.35 for the bar width.
        favoriteRatePercent = favoriteRateGet() / 100.f;

        // Before the first layout the bar has no measured width, so the update waits for a global
        // layout callback. That callback captures favWidth once and sets callGlobal; listeners
        // added by later calls before then see the flag and do nothing.
        if (callGlobal) {
            favoriteRateSetting(favoriteRatePercent);
        } else {

            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (!callGlobal) {

                        FrameLayout favorite_red = (FrameLayout) view.findViewById(R.id.favorite_red);
                        // The bar's width at this first layout becomes the 100% reference for
                        // every later favoriteRateSetting on this view.
                        favWidth = favorite_red.getWidth();

                        callGlobal = true;


                        favoriteRateSetting(favoriteRatePercent);
                    }
                }
            });


        }


    }

    /**
     * Width of favorite_red at the first global layout; favoriteRateSetting scales it by the rate.
     */
    float favWidth;
    /**
     * Latest rate as a 0..1 fraction, kept in a field so that the layout callback applies the
     * value from the newest updateData.
     */
    float favoriteRatePercent;


    /**
     * Forwarded to the host; called from updateData on every refresh and again at the end of
     * selectedAnswer.
     */
    public void notificationUpdate() {
        Log.v(getClass().getName(), "notificationUpdate-Start-");
        mTalkMainListener.notificationUpdateFromMessage();
        Log.v(getClass().getName(), "notificationUpdate--end--");
    }

    /**
     * Reads this character's stored favorite_rate, returning 0 when there is no talk_character
     * row.
     */
    public int favoriteRateGet() {

        Log.i(getClass().getName(), "favoriteRateGet-Start-");
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "char_id =  " + mParamCharId;
        Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString, null);
        boolean hasRecord = cursorTalkCharacter.moveToFirst();


        int favoriteRate = 0;
        if (hasRecord) {
            favoriteRate = cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("favorite_rate"));
        }
        cursorTalkCharacter.close();

        sqLiteDatabase.close();
        helper.close();

        Log.i(getClass().getName(), "favoriteRateGet--End--");


        return favoriteRate;


    }

    /**
     * The badge value is the number of unread characters for the user's sex, not the number of
     * unread messages.
     */
    public void tabBadgeUpdate() {
        Log.i(getClass().getName(), "tabBadgeUpdate-Start-");
        int unReadCount = unReadTalkCharacterCount();

        mTalkMainListener.tabBadgeUpdateFromMessage(TabPages.TALK_LIST, unReadCount);


        Log.i(getClass().getName(), "tabBadgeUpdate--End--");
    }

    /**
     * Counts talk_character rows with unread_flag 1 for the current sex; when moveToFirst returns
     * false there are no rows and the count stays 0.
     */
    public int unReadTalkCharacterCount() {
        Log.i(getClass().getName(), "unReadTalkCharacterCount-Start-");

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();


        int userSex = UserSexRead();

        String whereString = "unread_flag =  1 " + " AND sex = " + userSex;
        Cursor cursorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString, null);
        boolean hasRecord = cursorTalkCharacter.moveToFirst();

        int recordCount = 0;
        if (hasRecord) {
            recordCount = cursorTalkCharacter.getCount();
        }


        cursorTalkCharacter.close();
        sqLiteDatabase.close();
        helper.close();
        Log.i(getClass().getName(), "unReadTalkCharacterCount--End--");
        return recordCount;

    }


    /**
     * Clears unread_flag for this character only; other characters keep their flags, and with them
     * their share of the badge count.
     */
    public void readMessage() {
        Log.i(getClass().getName(), "readMessage-Start-");

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "char_id =  " + mParamCharId;

        ContentValues contentValues = new ContentValues();
        contentValues.put("unread_flag", 0);

        sqLiteDatabase.update("talk_character", contentValues, whereString, null);
        sqLiteDatabase.close();

        Log.i(getClass().getName(), "readMessage--End--");
    }

    /**
     * Resets the answer button to disabled with the answer_disable image, then offers choices only
     * if talk_character.last_message_id is set and that message row exists. In that case the
     * answer strings go to answerViewFragmentCreate, the button is enabled and the answer_open
     * image shown.
     */
    public void createAnswerView() {
        Log.v(getClass().getName(), "createAnswerView-Start-");

        answerBtnEnable(false);

        try {
            int ocImageFileId = HelpMeUtil.loadBitmapResourceToId("answer_disable", getActivity());
            ocImage.setImageResource(ocImageFileId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();

        String whereString = "char_id =  " + mParamCharId;
        Cursor cusorTalkCharacter = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "talk_character" + " WHERE " + whereString, null);
        boolean hasRecord = cusorTalkCharacter.moveToFirst();

        // Both while loops leave after their first row through break, so they act as single-row if
        // checks.
        while (hasRecord) {
            if (!cusorTalkCharacter.isNull(cusorTalkCharacter.getColumnIndex("last_message_id"))) {

                int lastMessageId = cusorTalkCharacter.getInt(cusorTalkCharacter.getColumnIndex("last_message_id"));

                String whereStringMessage = "char_id =  " + mParamCharId + " AND " + "message_id" + " = " + lastMessageId;
                Cursor cusorMessage = sqLiteDatabase.rawQuery("SELECT * " + " FROM " + "message" + " WHERE " + whereStringMessage, null);
                boolean hasRecord5 = cusorMessage.moveToFirst();

                // Answer columns that are NULL leave the matching MessageDBClass field unassigned.
                MessageDBClass messageDBClass = new MessageDBClass();

                while (hasRecord5) {
                    if (!cusorMessage.isNull(cusorMessage.getColumnIndex("answer1"))) {
                        messageDBClass.answer1 = cusorMessage.getString(cusorMessage.getColumnIndex("answer1"));

                    }
                    if (!cusorMessage.isNull(cusorMessage.getColumnIndex("answer2"))) {
                        messageDBClass.answer2 = cusorMessage.getString(cusorMessage.getColumnIndex("answer2"));

                    }
                    if (!cusorMessage.isNull(cusorMessage.getColumnIndex("answer3"))) {
                        messageDBClass.answer3 = cusorMessage.getString(cusorMessage.getColumnIndex("answer3"));

                    }

                    answerViewFragmentCreate(lastMessageId, messageDBClass);

                    answerBtnEnable(true);

                    try {
                        int ocImageFileId = HelpMeUtil.loadBitmapResourceToId("answer_open", getActivity());
                        ocImage.setImageResource(ocImageFileId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                }
                cusorMessage.close();

            }
            break;

        }
        cusorTalkCharacter.close();
        sqLiteDatabase.close();
        helper.close();

        Log.v(getClass().getName(), "createAnswerView--End--");
    }


    /**
     * Replaces or adds the choice fragment through messages instead of direct transactions: if a
     * fragment tagged COMMENT_FRAGMENT_TAG exists, a remove request is sent first, then in both
     * cases an add request with the id and answers. Both branches also make commentOpenView toggle
     * the area with isAnswerd false, so closing by tap scrolls the list back.
     */
    public void answerViewFragmentCreate(int lastMessageId, MessageDBClass messageDBClass) {
        Log.i(getClass().getName(), "answerViewFragmentCreate --start--");


        TalkMainUserCommentFragment talkMainUserCommentFragment = (TalkMainUserCommentFragment) getActivity().getSupportFragmentManager().findFragmentByTag("COMMENT_FRAGMENT_TAG");


        if (talkMainUserCommentFragment != null) {
            Log.i(getClass().getName(), "createComment Remove");


            sendMessage(WHAT_REMOVE_USER_COMMENT_FRAGMENT);


            Bundle bundle = new Bundle();

            bundle.putInt(LAST_MESSAGE_ID, lastMessageId);

            bundle.putString(ANSWER1, messageDBClass.answer1);
            bundle.putString(ANSWER2, messageDBClass.answer2);
            bundle.putString(ANSWER3, messageDBClass.answer3);


            sendMessage(WHAT_ADD_USER_COMMENT_FRAGMENT, bundle);

            commentOpenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("commentOpenView", "onClick");
                    commentAreaOpenOrClose(false);
                }
            });


        } else if (talkMainUserCommentFragment == null) {
            Log.i(getClass().getName(), "createComment Add");

            Bundle bundle = new Bundle();

            bundle.putInt(LAST_MESSAGE_ID, lastMessageId);

            bundle.putString(ANSWER1, messageDBClass.answer1);
            bundle.putString(ANSWER2, messageDBClass.answer2);
            bundle.putString(ANSWER3, messageDBClass.answer3);

            sendMessage(WHAT_ADD_USER_COMMENT_FRAGMENT, bundle);

            commentOpenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("commentOpenView", "onClick");
                    commentAreaOpenOrClose(false);
                }
            });

        }

        Log.i(getClass().getName(), "answerViewFragmentCreate ---end---");


    }


    /**
     * Animated scroll to the last item; updateData creates listView before it calls this.
     */
    public void listViewScrollDown() {

        listView.smoothScrollToPosition(listView.getCount() - 1);
    }

    /**
     * Jumps to the last item without animation; onCreateView calls it once after the first
     * updateData.
     */
    public void listViewPosition() {
        listView.setSelection(listView.getCount() - 1);

    }


    /**
     * Shows the simple profile popup the first time each character is opened: the id is appended
     * to the stored list and saved before the popup is requested, so later visits find it and skip
     * the popup.
     */
    public void profileSimpleView() {

        Log.i(getClass().getName(), "profileSimpleView --start--");

        MainActivity mainActivity = (MainActivity) getActivity();
        boolean isAppeared = false;

        ArrayList<Integer> initialProfileIdsList = mainActivity.initialProfileIdsRead();

        for (int initialProfileId : initialProfileIdsList) {

            if (mParamCharId == initialProfileId) {

                isAppeared = true;
            }


        }

        if (isAppeared == false) {
            initialProfileIdsList.add(mParamCharId);
            mainActivity.initialProfileIdsSave(initialProfileIdsList);

            mTalkMainListener.messageToProfileSimplePopup(mParamCharId);

        }


    }

    /**
     * Only toggles clickability; the listener set in answerViewFragmentCreate stays attached.
     */
    public void answerBtnEnable(boolean enable) {
        commentOpenView.setClickable(enable);
    }


    /**
     * Sets the red bar to favWidth times rate, so 400 px at 0.35 gives 140 px. Ignored until
     * callGlobal is true.
     */
    private void favoriteRateSetting(float rate) {
        Log.i(getClass().getName(), "好感度レートは" + rate);
        if (callGlobal == true) {

            FrameLayout favorite_red = (FrameLayout) view.findViewById(R.id.favorite_red);


            ViewGroup.LayoutParams layoutParams = favorite_red.getLayoutParams();

            Log.i(getClass().getName(), "favWidth" + favWidth);
            layoutParams.width = (int) (favWidth * rate);

            Log.i("MessageFragment", "favorite_red_width = " + layoutParams.width);
            favorite_red.setLayoutParams(layoutParams);
        }


    }


    /**
     * Returns the bar's right end at half its height, relative to message_base_layout: the bar's
     * left in the window plus its layout width minus the base's left on screen, and likewise for
     * y. A bar at (40, 300), 140 wide and 20 tall, with the base at (0, 260) gives (180, 50).
     * Before the first layout it returns (0, 0).
     */
    public XYPoint favoriteBarRightCenterPoint() {


        XYPoint xyPoint = new XYPoint();

        xyPoint.x = 0;
        xyPoint.y = 0;

        if (callGlobal == true) {
            FrameLayout message_base_layout = (FrameLayout) view.findViewById(R.id.message_base_layout);
            int[] anchorPosB = new int[2];
            message_base_layout.getLocationOnScreen(anchorPosB);

            Log.i("anchorPosB", "x =" + anchorPosB[0]);
            Log.i("anchorPosB", "y =" + anchorPosB[1]);

            FrameLayout favorite_red = (FrameLayout) view.findViewById(R.id.favorite_red);


            ViewGroup.LayoutParams layoutParams = favorite_red.getLayoutParams();


            int[] anchorPos = new int[2];


            favorite_red.getLocationInWindow(anchorPos);

            // layoutParams.width rather than getWidth, so a width just set by favoriteRateSetting
            // counts even before the next layout pass.
            float fav_width = layoutParams.width;
            float fav_height = favorite_red.getHeight();
            float fav_x = anchorPos[0];
            float fav_y = anchorPos[1];

            Log.i("anchorPos", "x =" + anchorPos[0]);
            Log.i("anchorPos", "y =" + anchorPos[1]);

            xyPoint.x = fav_x + fav_width - anchorPosB[0];
            xyPoint.y = fav_y + (fav_height / 2) - anchorPosB[1];
        }

        Log.i("favoriteBar", "x,y =" + xyPoint.x + "," + xyPoint.y);


        return xyPoint;

    }


    /**
     * Toggles the answer area according to isUserCommentAreaOpen. Opening gives
     * talk_main_user_comment_layout_will its wrapped height, slides comment_layout_all up from 80%
     * of its height and scrolls the list by the area's height; closing slides the panel down,
     * scrolls back unless isAnswerd is true, and collapses the area to height 0 when the slide
     * ends. The open/close image switches to answer_close or answer_open to match.
     */
    private void commentAreaOpenOrClose(final boolean isAnswerd) {
        Log.v(getClass().getName(), "commentAreaOpenOrClose-start-");

        final LinearLayout userCommentLayoutWill = (LinearLayout) view.findViewById(R.id.talk_main_user_comment_layout_will);

        final LinearLayout commentLayoutAll = (LinearLayout) view.findViewById(R.id.comment_layout_all);

        if (isUserCommentAreaOpen == false) {

            int offset = commentLayoutAll.getHeight() ;
            Log.i("アニメ", "offset = " + offset);

            TranslateAnimation tran = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 0f);

            tran.setDuration(200);

            // Starts 80% of its own height lower and moves to 0 in 200 ms, so the panel rises into
            // place.
            TranslateAnimation tranAll = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.ABSOLUTE, 0f);

            tranAll.setDuration(200);


            // Restores the wrapped height that the close branch set to 0, before the animations
            // start.
            userCommentLayoutWill.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


            tranAll.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LinearLayout userCommentTalkMainListView = (LinearLayout) view.findViewById(R.id.talk_main_user_comment_layout_will);

                    ListView listView = (ListView) view.findViewById(R.id.talk_main_list_view);

                    // Scrolls the list by the area's height over the same 200 ms as the panel
                    // slide, so the newest messages move up with it.
                    listView.smoothScrollBy(userCommentTalkMainListView.getHeight(), 200);


                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            commentLayoutAll.startAnimation(tranAll);
            userCommentLayoutWill.startAnimation(tran);

            userCommentLayoutWill.setVisibility(View.VISIBLE);

            isUserCommentAreaOpen = true;

            try {
                int ocImageFileId = HelpMeUtil.loadBitmapResourceToId("answer_close", getActivity());
                ocImage.setImageResource(ocImageFileId);


            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {


            LinearLayout commentOpenLayout = (LinearLayout) view.findViewById(R.id.talk_main_comment_open_view);


            int commentLayoutAllHeight = commentLayoutAll.getHeight();
            int offset = commentOpenLayout.getHeight();
            Log.i("アニメ", "閉じる offset = " + offset);

            TranslateAnimation tran = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

            tran.setDuration(200);

            // Moves from 0 down by the full panel height minus the open bar, so with 500 and 100
            // the panel ends 400 px lower and only the open bar stays in view.
            TranslateAnimation tranAll = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, commentLayoutAllHeight - commentOpenLayout.getHeight());

            tranAll.setDuration(200);


            // Captured now because the end callback sets the area's height to 0, and the
            // scroll-back needs the opened height.
            final int animeOffset = userCommentLayoutWill.getHeight();


            tranAll.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {


                    // After an answer, isAnswerd is true and the list is not scrolled back;
                    // selectedAnswer scrolls to the bottom itself instead.
                    if (isAnswerd == false) {
                        ListView listView = (ListView) view.findViewById(R.id.talk_main_list_view);

                        listView.smoothScrollBy(-animeOffset, 200);
                    }


                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The height goes to 0 only once the slide has finished; the open branch
                    // restores WRAP_CONTENT.
                    userCommentLayoutWill.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            userCommentLayoutWill.startAnimation(tran);
            commentLayoutAll.startAnimation(tranAll);


            userCommentLayoutWill.setVisibility(View.INVISIBLE);


            isUserCommentAreaOpen = false;

            try {
                int ocImageFileId = HelpMeUtil.loadBitmapResourceToId("answer_open", getActivity());
                ocImage.setImageResource(ocImageFileId);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Log.v(getClass().getName(), "commentAreaOpenOrClose--end--");


    }


    @Override
    public void onResume() {
        super.onResume();

        Log.i("MessageFragment", "Fragment-onResume");

        // Cleared before refreshing, so returning to the screen shows the last message as read;
        // the count check in updateData avoids rebuilding the answer view when nothing changed.
        lastMessageUnread = false;

        updateData();
    }

    /**
     * Callbacks the hosting activity supplies: user settings, sound, popups, badges,
     * notifications, and the host-side steps that create characters and advance messages. onAttach
     * requires the context to implement it.
     */
    public interface TalkMainListener {

        int userSexRead();

        void createAppearCharacterElapsedFromMessage();

        void updateNextMessageFromMessage();

        /**
         * Nullable result; selectedAnswer treats null, 1 and any other value as three separate
         * cases.
         */
        Integer endingHappyFlagValueFromMessage(int next, int mParamCharId);

        void clearCountIncrementAndSaveFromMessage();

        void notificationUpdateFromMessage();

        void soundStopFromMessage();

        void soundPlayWithSoundIdFromMessage(int soundId);

        void messageToProfileSimplePopup(int mParamCharId);

        void happyEndPopupFromMessage(String message);

        void badEndPopupFromMessage(String message, int mParamCharId);

        void tabBadgeUpdateFromMessage(int i, int unReadCount);

        void characterAppearFlagUpdateFromMessage(int id);

        void messageDescriptionAdd();

        void messageSetTitle(String title);

        CharacterNameAndImageId messageCharacterNameAndIconImageIdGet(int mParamCharId);

        void talkMainToHelpPopAdd();

        void talkMainToMainContent();



    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(getClass().getName(), "onAttach");
        try {
            // A context that does not implement TalkMainListener fails at once with a
            // ClassCastException that names the context.
            mTalkMainListener = (TalkMainListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TalkMainListener");

        }


    }

    /**
     * Lets a caller replace the listener that onAttach set.
     */
    public void setmTalkMainListener(TalkMainListener talkMainListener){
        mTalkMainListener = talkMainListener;
    }

    @Override
    public void onDetach() {
        // Releases what this fragment holds: cancels the read timer, drops the lists, detaches and
        // clears the adapter, removes the background and images, and nulls the listener.
        super.onDetach();
        Log.i("MessageFragment", "onDetach");

        if(timer != null){
            timer.cancel();
        }

        histories = null;

        talkList = null;

        if(listView != null) {
            listView.setAdapter(null);

            listView = null;
        }


        characterName = null;

        characterBackbroundRelease();

        if(adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if(answerImage != null) {
            Log.i("MessageFragment", "answerImage detach");
            // Stops any point animation that is still running before the image is cleared.
            answerImage.clearAnimation();
            answerImage.setImageDrawable(null);
        }

        if(ocImage != null) {
            ocImage.setImageDrawable(null);
        }

        mTalkMainListener = null;

        Log.i("MessageFragment", "onDetach-end-");
    }


}
