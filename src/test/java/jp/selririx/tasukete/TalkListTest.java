/*
 * Checks the talk list and opening a talk: which characters appear for the user's sex and when,
 * how due messages move into talk_character and history, the unread badge on the talk tab, the
 * styling of ended talks, and what opening, leaving and reopening a talk shows. The tests set rows
 * with exec, call refreshTalkList to rerun the list's update, and then read both the database
 * through value and the list rows built from the adapter.
 */
package jp.selririx.tasukete;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TalkListTest extends AppTestBase {

    @Test
    public void dueCharactersOfTheUsersSexAppearUnreadInTheList() {
        launch(UserSex.MALE);
        // 1 and 2 appear at once; 3 only after its 60 seconds; 7 is for the female user
        assertEquals("1", value("SELECT unread_flag FROM talk_character WHERE char_id = 1"));
        assertEquals("1", value("SELECT appear_flag FROM character WHERE char_id = 2"));
        assertEquals("1", value("SELECT count(*) FROM history WHERE char_id = 1"));
        assertNull(value("SELECT char_id FROM talk_character WHERE char_id = 3"));
        assertNull(value("SELECT char_id FROM talk_character WHERE char_id = 7"));
        assertNotNull(value("SELECT appear_time FROM character WHERE char_id = 3"));
        assertNull(value("SELECT appear_time FROM character WHERE char_id = 7"));

        // Giving character 3 an appear_time that is already due makes the refresh add it, with
        // last_message_time copied from that appear_time.
        exec("UPDATE character SET appear_time = '2026-01-02 03:04:05' WHERE char_id = 3");
        refreshTalkList();
        assertEquals("2026-01-02 03:04:05", value("SELECT last_message_time FROM talk_character WHERE char_id = 3"));
        assertEquals("1", value("SELECT appear_flag FROM character WHERE char_id = 3"));

        // rows: name, last message with the user's name, unread mark; ？？？ rows for review and SNS
        View row = talkListView().getAdapter().getView(talkRow(1), null, talkListView());
        assertEquals("ユイ", ((TextView) row.findViewById(R.id.talk_person_name)).getText().toString());
        assertEquals("タロウさん、助けて！道に迷っちゃった…", ((TextView) row.findViewById(R.id.talk_resent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.talk_unread_image).getVisibility());
        // Characters 4 and 5 get rows of the review and SNS type.
        assertEquals(TalkListType.ReviewSNSChar, ((TalkListData) talkListView().getItemAtPosition(talkRow(4))).talkListType);
        assertEquals(TalkListType.ReviewSNSChar, ((TalkListData) talkListView().getItemAtPosition(talkRow(5))).talkListType);
        // The badge reads 3, with characters 1, 2 and 3 unread.
        assertEquals("3", badge().getText().toString());
        assertEquals(View.VISIBLE, badge().getVisibility());
    }

    private TextView badge() {
        // The sliding tab layout's first child is the strip of tab views, indexed like the pager,
        // and tv1 in the talk tab holds the count.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return (TextView) strip.getChildAt(TabPages.TALK_LIST).findViewById(R.id.tv1);
    }

    @Test
    public void endedTalksShowTheirMarkAndColour() {
        launch(UserSex.MALE);
        // Setting ending_id and help_flag marks talk 2 as ended, while talk 1 stays open for
        // comparison.
        exec("UPDATE talk_character SET ending_id = 1, help_flag = 1 WHERE char_id = 2");
        refreshTalkList();
        View ended = talkListView().getAdapter().getView(talkRow(2), null, talkListView());
        View open = talkListView().getAdapter().getView(talkRow(1), null, talkListView());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.talk_end_image).getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.talk_end),
                ((ColorDrawable) ended.findViewById(R.id.talk_list_row).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.talk_no_end),
                ((ColorDrawable) open.findViewById(R.id.talk_list_row).getBackground()).getColor());
    }

    @Test
    public void dueMessagesArriveUnreadAndLaterOnesWait() {
        launch(UserSex.MALE);
        // Both rows are marked read with message 2 pending: the test treats character 1's time as
        // due and character 2's as far off.
        exec("UPDATE talk_character SET unread_flag = 0, last_message_id = NULL, next_message_id = 2,"
                + " next_message_time = '2026-01-01 00:00:00' WHERE char_id = 1");
        exec("UPDATE talk_character SET unread_flag = 0, last_message_id = NULL, next_message_id = 2,"
                + " next_message_time = '2999-01-01 00:00:00' WHERE char_id = 2");
        refreshTalkList();
        // The due picture message becomes the last message, marks the row unread, clears
        // next_message_time and adds a history row of type 2 with content cake.
        assertEquals("画像を送信しました", value("SELECT last_message FROM talk_character WHERE char_id = 1"));
        assertEquals("1", value("SELECT unread_flag FROM talk_character WHERE char_id = 1"));
        assertEquals("2", value("SELECT last_message_id FROM talk_character WHERE char_id = 1"));
        assertNull(value("SELECT next_message_time FROM talk_character WHERE char_id = 1"));
        assertEquals("cake", value("SELECT content FROM history WHERE char_id = 1 AND message_type = 2"));
        // not due yet
        assertEquals("0", value("SELECT unread_flag FROM talk_character WHERE char_id = 2"));
        assertEquals("2999-01-01 00:00:00", value("SELECT next_message_time FROM talk_character WHERE char_id = 2"));
        // Only character 1 is unread now, so the badge shows 1.
        assertEquals("1", badge().getText().toString());
        // a due message that the message table lacks leaves the row waiting, and the list shows
        exec("UPDATE talk_character SET next_message_id = 99, next_message_time = '2026-01-01 00:00:00' WHERE char_id = 1");
        refreshTalkList();
        // Refreshing does not fail, and the row keeps next_message_id 99 for a later pass.
        assertEquals("99", value("SELECT next_message_id FROM talk_character WHERE char_id = 1"));
        assertTrue(talkRow(1) >= 0);

        // an open talk takes its due messages by the same code
        openTalk(2);
        exec("UPDATE talk_character SET next_message_time = '2026-01-01 00:00:00' WHERE char_id = 2");
        activity.updateNextMessageFromMessage();
        // The voice message is stored as a history row of type 3.
        assertEquals("voice", value("SELECT content FROM history WHERE char_id = 2 AND message_type = 3"));
    }

    @Test
    public void openingATalkShowsItsHistoryChoicesAndProfileOnce() {
        launch(UserSex.MALE);
        openTalk(1);
        MessageFragment talk = (MessageFragment) fragment("MESSAGE_FRAGMENT");
        assertNotNull(talk);
        assertEquals("ユイ", activity.getTitle().toString());
        ListView history = (ListView) activity.findViewById(R.id.talk_main_list_view);
        // The history holds only the first message, and the first choice is shown below it.
        assertEquals(1, history.getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("タロウさん、助けて！道に迷っちゃった…",
                ((TextView) row.findViewById(R.id.talk_main_person_comment)).getText().toString());
        assertEquals("近くに何が見える？", ((TextView) activity.findViewById(R.id.user_comment1)).getText().toString());
        // Opening the talk clears its unread flag; only character 2 is left unread, so the badge
        // drops to 1.
        assertEquals("0", value("SELECT unread_flag FROM talk_character WHERE char_id = 1"));
        assertEquals("1", badge().getText().toString());
        // the very first talk explains how to talk, instead of the profile
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(fragment("PROFILE_SIMPLE_POPUP"));

        // Back closes both the message and comment fragments and restores the list title.
        activity.onBackPressed();
        idle();
        assertNull(fragment("MESSAGE_FRAGMENT"));
        assertNull(fragment("COMMENT_FRAGMENT_TAG"));
        assertEquals("トーク", activity.getTitle().toString());

        // a later first visit of a character shows its profile, once
        openTalk(2);
        assertNotNull(fragment("PROFILE_SIMPLE_POPUP"));
        // Closing the popup removes its fragment; after back, reopening the same talk shows no
        // popup.
        click(R.id.profile_simple_popup_close_btn);
        assertNull(fragment("PROFILE_SIMPLE_POPUP"));
        activity.onBackPressed();
        idle();
        openTalk(2);
        assertNull(fragment("PROFILE_SIMPLE_POPUP"));

        // the help image shows the explanation again
        ShadowAlertDialog.reset();
        click(R.id.talk_main_help);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        // The help dialog leaves the talk fragment attached.
        assertFalse(fragment("MESSAGE_FRAGMENT").isDetached());

        // a view made again for the open talk shows its history too
        Fragment talk2 = fragment("MESSAGE_FRAGMENT");
        // commitNow runs each transaction at once, so the fragment's view is torn down and rebuilt
        // before the count is read.
        activity.getSupportFragmentManager().beginTransaction().detach(talk2).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(talk2).commitNow();
        idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.talk_main_list_view)).getCount());
    }
}
