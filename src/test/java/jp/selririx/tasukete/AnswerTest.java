/*
 * Robolectric tests for answering in a talk and for the endings. Each test launches MainActivity
 * with a male user and sets talk_character and message rows directly through exec to reach a given
 * point in the story. It then opens a character's talk, taps a choice and checks stored rows,
 * popup fragments, the title and started intents. The talk is reopened after each database change
 * so it reads the new rows.
 */
package jp.selririx.tasukete;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnswerTest extends AppTestBase {

    /**
     * Going back and reopening makes the talk reload the rows that exec has just changed.
     */
    private void reopen(int charId) {
        activity.onBackPressed();
        idle();
        openTalk(charId);
    }

    /**
     * Whole seconds between two stored times; for example, times ending in :00 and :05 give 5.
     */
    private long secondsBetween(String from, String to) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return (df.parse(to).getTime() - df.parse(from).getTime()) / 1000;
    }

    /**
     * Gives null both when no row matches and when the column is NULL, so it also checks whether a
     * character's row exists.
     */
    private String talk(String column, int charId) {
        return value("SELECT " + column + " FROM talk_character WHERE char_id = ?", String.valueOf(charId));
    }

    /**
     * Choice 1 on character 1's first message stores the user's line as history type 0 and raises
     * the favour to 2 of 4, which is a rate of 50. It schedules message 2 five seconds later,
     * shows the answer image, plays the sound and leaves two entries in the talk list.
     */
    @Test
    public void answerJoinsHistoryChangesFavourAndSchedulesTheNextMessage() throws Exception {
        launch(UserSex.MALE);
        openTalk(1);
        answer(1);
        assertEquals("近くに何が見える？", value("SELECT content FROM history WHERE char_id = 1 AND message_type = 0"));
        assertEquals("2", talk("favorite_point", 1));
        assertEquals("50", talk("favorite_rate", 1));
        assertEquals("2", talk("next_message_id", 1));
        assertNull(talk("last_message_id", 1));
        assertEquals(5, secondsBetween(talk("last_message_time", 1), talk("next_message_time", 1)));
        assertTrue(shown(R.id.answer_image));
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(2, ((android.widget.ListView) activity.findViewById(R.id.talk_main_list_view)).getCount());
    }

    @Test
    public void favourIsClampedAndEmptyIntervalsUseTheTalkSpeed() throws Exception {
        launch(UserSex.MALE);
        // Starting at favour 3, the answer should take it to its cap of 4, which is a rate of 100.
        exec("UPDATE talk_character SET favorite_point = 3 WHERE char_id = 1");
        openTalk(1);
        answer(1);
        assertEquals("4", talk("favorite_point", 1));
        assertEquals("100", talk("favorite_rate", 1));

        // last_message_id 1 puts the talk back on the first message; choice 3 from favour 0 leaves
        // both point and rate at 0, and this answer's interval is 10 seconds.
        exec("UPDATE talk_character SET favorite_point = 0, last_message_id = 1 WHERE char_id = 1");
        reopen(1);
        answer(3);
        assertEquals("0", talk("favorite_point", 1));
        assertEquals("0", talk("favorite_rate", 1));
        assertEquals(10, secondsBetween(talk("last_message_time", 1), talk("next_message_time", 1)));

        // From favour 2, choice 2 ends at a rate of 75, which is a point of 3.
        exec("UPDATE talk_character SET favorite_point = 2, last_message_id = 1 WHERE char_id = 1");
        reopen(1);
        answer(2);
        assertEquals("75", talk("favorite_rate", 1));
        // no interval on this answer: one of talk speed 1's intervals (5 or 10 seconds)
        long interval = secondsBetween(talk("last_message_time", 1), talk("next_message_time", 1));
        assertTrue(interval == 5 || interval == 10);
    }

    /**
     * last_message_id 3 with favour 3 puts character 1 on its final message, where choice 1 leads
     * to the happy ending. That records the help, the ending, the clear, the highest rate and a
     * clear_count of 1 in the preferences.
     */
    @Test
    public void happyEndingRecordsTheHelpAndShowsItsPopup() {
        launch(UserSex.MALE);
        exec("UPDATE talk_character SET last_message_id = 3, favorite_point = 3 WHERE char_id = 1");
        openTalk(1);
        answer(1);
        HappyEndPopupFragment popup = (HappyEndPopupFragment) fragment("HAPPY_END_POPUP");
        assertNotNull(popup);
        assertEquals("ユイを助けることができました！",
                ((TextView) activity.findViewById(R.id.happy_end_popup_label_message)).getText().toString());
        assertEquals("1", talk("help_flag", 1));
        assertNotNull(talk("help_time", 1));
        assertEquals("1", talk("ending_id", 1));
        assertEquals("1", talk("clear_flag", 1));
        assertEquals("100", talk("highest_favorite_rate", 1));
        assertEquals("救出成功！", talk("last_message", 1));
        assertEquals(1, activity.getSharedPreferences("tasukete", Context.MODE_PRIVATE).getInt("clear_count", 0));

        // Closing removes the popup, but it comes back on every reopen; its helped button closes
        // both the popup and the talk and switches to the helped tab.
        click(R.id.happy_end_popup_close_btn);
        assertNull(fragment("HAPPY_END_POPUP"));
        // it shows again each time the talk is opened
        reopen(1);
        assertNotNull(fragment("HAPPY_END_POPUP"));
        click(R.id.happy_end_popup_helped_btn);
        assertNull(fragment("HAPPY_END_POPUP"));
        assertNull(fragment("MESSAGE_FRAGMENT"));
        assertEquals("助けた", activity.getTitle().toString());
    }

    @Test
    public void badEndingAndAnEndingWithoutARow() {
        launch(UserSex.MALE);
        // Both characters are put on message 3; character 2's choice 2 ends badly and leaves
        // help_flag at 0.
        exec("UPDATE talk_character SET last_message_id = 3 WHERE char_id IN (1, 2)");
        openTalk(2);
        answer(2);
        assertNotNull(fragment("BAD_END_POPUP"));
        assertEquals("救出失敗。。。", talk("last_message", 2));
        assertEquals("0", talk("help_flag", 2));
        click(R.id.bad_end_popup_close_btn);
        assertNull(fragment("BAD_END_POPUP"));

        // an answer whose ending id has no ending row
        exec("UPDATE message SET next1 = 9 WHERE char_id = 1 AND message_id = 3");
        assertNull(activity.endingHappyFlagValueFromMessage(9, 1));
        reopen(1);
        answer(1);
        assertNull(fragment("HAPPY_END_POPUP"));
        assertNull(fragment("BAD_END_POPUP"));
        assertEquals("救出成功！", talk("last_message", 1));
        assertEquals("0", talk("help_flag", 1));
    }

    /**
     * Retrying after the bad ending restarts character 2 at message 1 with a single history row.
     * Favour, clear and ending are reset, while the earlier help flag, help time and highest
     * favour are kept.
     */
    @Test
    public void retryStartsAgainKeepingTheHelpAndHighestFavour() {
        launch(UserSex.MALE);
        exec("UPDATE talk_character SET last_message_id = 3, help_flag = 1, help_time = '2026-01-01 00:00:00',"
                + " highest_favorite_point = 4, highest_favorite_rate = 100, favorite_point = 2 WHERE char_id = 2");
        openTalk(2);
        answer(2);
        click(R.id.bad_end_popup_retry_btn);

        assertNull(fragment("BAD_END_POPUP"));
        assertNotNull(fragment("MESSAGE_FRAGMENT"));
        assertEquals("ミナ", activity.getTitle().toString());
        assertEquals("1", value("SELECT count(*) FROM history WHERE char_id = 2"));
        assertEquals("1", value("SELECT count(*) FROM talk_character WHERE char_id = 2"));
        assertEquals("1", talk("last_message_id", 2));
        assertEquals("助けて…明日ライブなのに声が出ないの", talk("last_message", 2));
        assertEquals("0", talk("favorite_point", 2));
        assertEquals("0", talk("clear_flag", 2));
        assertNull(talk("ending_id", 2));
        assertNull(talk("next_message_id", 2));
        assertEquals("1", talk("help_flag", 2));
        assertEquals("2026-01-01 00:00:00", talk("help_time", 2));
        assertEquals("4", talk("highest_favorite_point", 2));
        assertEquals("100", talk("highest_favorite_rate", 2));
        // The first choice of message 1 is offered again.
        assertEquals("練習してみよう", ((TextView) activity.findViewById(R.id.user_comment1)).getText().toString());
    }

    @Test
    public void theHiddenCharacterAppearsAfterTheThirdClearAtEightyPercent() {
        launch(UserSex.MALE);
        // Character 2 already counts as cleared at 100; clearing character 1 makes two clears,
        // which is not enough for character 6.
        exec("UPDATE talk_character SET clear_flag = 1, highest_favorite_point = 4, highest_favorite_rate = 100 WHERE char_id = 2");
        exec("UPDATE talk_character SET last_message_id = 3, favorite_point = 3 WHERE char_id = 1");
        openTalk(1);
        answer(1);
        // two clears: not yet
        assertNull(talk("char_id", 6));

        // Adds a third cleared character whose highest rate is exactly 80.
        exec("INSERT INTO talk_character (char_id, sex, name, last_message, last_message_time, unread_flag, help_flag,"
                + " clear_flag, highest_favorite_rate) VALUES (3, 0, 'サキ', '救出成功！', '2026-01-01 00:00:00', 0, 1, 1, 80)");
        // Puts character 1 back on its final message so answering clears it once more and reaches
        // the third-clear check.
        exec("UPDATE talk_character SET last_message_id = 3 WHERE char_id = 1");
        reopen(1);
        answer(1);
        assertEquals("シズク", talk("name", 6));
        assertEquals("やっと会えたね…助けてくれる？", talk("last_message", 6));
        // The time is the moment of appearance, so only its format is checked.
        assertTrue(talk("last_message_time", 6).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", value("SELECT appear_flag FROM character WHERE char_id = 6"));
    }

    /**
     * Character 4's row in the talk list opens an alert, and its positive button starts a VIEW
     * intent whose data names the app's package. That turns character 4 into an ordinary talk row
     * with its appear flag set, but character 5 still has no talk row. Character 5's neutral
     * button starts a share intent and adds character 5.
     */
    @Test
    public void reviewAndShareMakeTheirCharactersAppear() {
        launch(UserSex.MALE);
        clickItem(talkListView(), talkRow(4));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent review = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(review.getDataString().contains("jp.selririx.tasukete"));
        assertEquals("リコ", talk("name", 4));
        assertEquals("1", value("SELECT appear_flag FROM character WHERE char_id = 4"));
        assertNull(talk("char_id", 5));
        assertEquals(TalkListType.TalkChar, ((TalkListData) talkListView().getItemAtPosition(talkRow(4))).talkListType);

        clickItem(talkListView(), talkRow(5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(nextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertEquals("アオイ", talk("name", 5));
    }

    @Test
    public void reviewPopupOpensOnceAfterTheFirstClear() {
        launch(UserSex.MALE);
        // Switching tabs away and back is what would open the review popup; with no clear yet,
        // nothing opens.
        activity.tabChange(TabPages.HELPED_LIST);
        activity.tabChange(TabPages.TALK_LIST);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.clearCountIncrementAndSaveFromMessage();
        activity.tabChange(TabPages.HELPED_LIST);
        activity.tabChange(TabPages.TALK_LIST);
        idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        popup.dismiss();
        // reset drops the dismissed dialog, so the null after the next tab switch proves that no
        // second popup opened.
        ShadowAlertDialog.reset();
        activity.tabChange(TabPages.HELPED_LIST);
        activity.tabChange(TabPages.TALK_LIST);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(popup.isShowing());
    }
}
