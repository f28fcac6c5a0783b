/*
 * Robolectric tests for the helped tab and the profile screens it opens. helped marks a character
 * as helped straight in talk_character, and helpedList reloads the tab to return its ListView.
 * Tests check the row order, row contents and the ad row, and what tapping each row opens. They
 * also cover the share buttons on the profile popups and on the other tab.
 */
package jp.selririx.tasukete;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpedListTest extends AppTestBase {

    /**
     * Derives the highest point from the rate on a scale of 4 using integer division: 100 gives 4
     * and 50 gives 2.
     */
    private void helped(int charId, String time, int rate) {
        exec("UPDATE talk_character SET help_flag = 1, help_time = ?, highest_favorite_point = ?, highest_favorite_rate = ?"
                + " WHERE char_id = ?", time, rate * 4 / 100, rate, charId);
    }

    private ListView helpedList() {
        // selecting the tab reloads the list
        activity.tabChange(TabPages.TALK_LIST);
        activity.tabChange(TabPages.HELPED_LIST);
        idle();
        return (ListView) activity.findViewById(R.id.myListView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the character id that the open detail popup holds and closes the popup so the next tap
     * starts clean; 0 means no detail popup opened.
     */
    private int detailShownFor() {
        ProfileDetailPopupFragment detail = (ProfileDetailPopupFragment) fragment("PROFILE_DETAIL_POPUP");
        if (detail == null) {
            return 0;
        }
        int charId = detail.getArguments().getInt("param1");
        click(R.id.profile_detail_close_btn);
        return charId;
    }

    /**
     * reset makes each call see only dialogs shown since the previous call.
     */
    private boolean alertShown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return alert != null && alert.isShowing();
    }

    @Test
    public void helpedListShowsTheUserHelpedCharactersInHelpOrderAndTheHidden() {
        launch(UserSex.MALE);
        helped(1, "2026-02-01 00:00:00", 100);
        helped(2, "2026-01-01 00:00:00", 50);
        ListView list = helpedList();
        assertEquals("助けた", activity.getTitle().toString());
        // header, user, title, ミナ, ユイ, ？？？, footer
        assertEquals(7, list.getCount());
        assertEquals("タロウ", ((BindData) list.getItemAtPosition(1)).helpedPersonName);
        assertEquals("ミナ", ((BindData) list.getItemAtPosition(3)).helpedPersonName);
        assertEquals("ユイ", ((BindData) list.getItemAtPosition(4)).helpedPersonName);
        assertEquals("？？？", ((BindData) list.getItemAtPosition(5)).helpedPersonName);
        View row = list.getAdapter().getView(3, null, list);
        // ミナ's row, at a rate of 50, gets a favour bar 30 tall.
        assertEquals(30, row.findViewById(R.id.favorite_view).getLayoutParams().height);

        // taps: the user's row, a helped character, the hidden one
        clickItem(list, 1);
        assertNotNull(fragment("PROFILE_POP"));
        click(R.id.profilePopCloseBtn);
        assertNull(fragment("PROFILE_POP"));
        clickItem(list, 4);
        assertEquals(1, detailShownFor());
        clickItem(list, 5);
        assertTrue(alertShown());
    }

    @Test
    public void positionsMapToEntriesWithAndWithoutTheAdRow() {
        launch(UserSex.MALE);
        // Gives character 3 an appear time and reloads the talk list before it is marked helped.
        exec("UPDATE character SET appear_time = '2026-01-01 00:00:00' WHERE char_id = 3");
        refreshTalkList();
        helped(1, "2026-01-01 00:00:00", 100);
        helped(2, "2026-01-02 00:00:00", 100);
        helped(3, "2026-01-03 00:00:00", 100);
        // With character 6 showing, no hidden row is added, and the ad row sits at position 5;
        // tapping it opens neither a detail popup nor an alert, and position 6 maps to character
        // 3.
        exec("UPDATE character SET appear_flag = 1 WHERE char_id = 6");
        // three helped, no hidden: header, user, title, A, B, ad, C, footer
        ListView list = helpedList();
        assertTrue(((BindData) list.getItemAtPosition(5)).isNativeAd);
        clickItem(list, 4);
        assertEquals(2, detailShownFor());
        clickItem(list, 5);
        assertEquals(0, detailShownFor());
        assertTrue(!alertShown());
        clickItem(list, 6);
        assertEquals(3, detailShownFor());

        // two helped and two hidden: no ad row
        exec("UPDATE talk_character SET help_flag = 0 WHERE char_id = 3");
        exec("UPDATE character SET appear_flag = 0 WHERE char_id = 6");
        exec("UPDATE character SET appear_type = 3 WHERE char_id = 4");
        list = helpedList();
        assertEquals("？？？", ((BindData) list.getItemAtPosition(5)).helpedPersonName);
        clickItem(list, 4);
        assertEquals(2, detailShownFor());
        clickItem(list, 5);
        assertTrue(alertShown());
        clickItem(list, 6);
        assertTrue(alertShown());
    }

    @Test
    public void profilePopupShowsTotalsAndItsSettingButtonOpensTheOtherTab() {
        launch(UserSex.MALE);
        helped(1, "2026-01-01 00:00:00", 100);
        helped(2, "2026-01-02 00:00:00", 50);
        clickItem(helpedList(), 1);
        assertEquals("タロウ", text(R.id.label_user_name));
        // Rates of 100 and 50 give a total of 25% and 2 helped out of 6.
        assertEquals("総好感度: 25%", text(R.id.label_favorite_rate));
        assertEquals("助けた人数: 2/6", text(R.id.label_helped_count));
        click(R.id.setting_btn);
        assertNull(fragment("PROFILE_POP"));
        assertEquals("その他", activity.getTitle().toString());
    }

    @Test
    public void characterProfilesShowTheirTextsAndRetryStartsTheTalkAgain() {
        launch(UserSex.MALE);
        helped(1, "2026-01-01 00:00:00", 100);
        // Marks character 1 as finished with an ending; retry clears ending_id but keeps
        // help_flag.
        exec("UPDATE talk_character SET ending_id = 1, clear_flag = 1, last_message_id = NULL WHERE char_id = 1");
        clickItem(helpedList(), 3);
        assertEquals("佐藤ユイ(17)", text(R.id.profile_detail_real_name_age));
        assertEquals("高校生", text(R.id.profile_detail_job));
        assertEquals("100%", text(R.id.profile_detail_favorite_rate));
        assertEquals("いつも道に迷っている。甘いものが大好きで、ケーキ屋さん巡りが趣味。", text(R.id.label_profile_detail));
        click(R.id.profile_detail_retry_btn);
        assertNull(fragment("PROFILE_DETAIL_POPUP"));
        assertNotNull(fragment("MESSAGE_FRAGMENT"));
        assertNull(value("SELECT ending_id FROM talk_character WHERE char_id = 1"));
        assertEquals("1", value("SELECT help_flag FROM talk_character WHERE char_id = 1"));

        // tapping the character's icon in the talk shows the simple profile
        ListView history = (ListView) activity.findViewById(R.id.talk_main_list_view);
        // Taps the icon in the talk's first history row.
        history.getAdapter().getView(0, null, history).findViewById(R.id.talk_main_person_icon_image).performClick();
        idle();
        assertEquals("方向音痴な女の子。", text(R.id.label_profile_simple));
        click(R.id.profile_simple_popup_close_btn);
        assertNull(fragment("PROFILE_SIMPLE_POPUP"));
        // Character 6's simple profile can be opened directly, and its age shows as unknown.
        activity.characterSimpleProfilePopFragmentAdd(6);
        idle();
        assertEquals("シズク(？)", text(R.id.label_real_name_age));
    }

    @Test
    public void shareButtonsOpenEachServiceWithTheEncodedText() {
        launch(UserSex.MALE);
        helped(1, "2026-01-01 00:00:00", 100);
        clickItem(helpedList(), 3);
        click(R.id.detail_profile_tw_btn);
        Uri twitter = nextStartedActivity().getData();
        // The raw data keeps the text percent-encoded, while getQueryParameter decodes it back.
        assertTrue(twitter.toString().startsWith("https://twitter.com/intent/tweet?text=%E3%83%A6%E3%82%A4"));
        assertTrue(twitter.getQueryParameter("text").startsWith("ユイを助けました"));
        click(R.id.detail_profile_fb_btn);
        assertTrue(nextStartedActivity().getData().getQueryParameter("quote").startsWith("ユイ"));
        click(R.id.detail_profile_line_btn);
        Intent line = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertTrue(line.getData().getQuery().startsWith("ユイ"));
        click(R.id.profile_detail_close_btn);

        // The simple profile has its own share button, which uses the character's name.
        activity.characterSimpleProfilePopFragmentAdd(2);
        idle();
        click(R.id.simple_profile_line_btn);
        assertTrue(nextStartedActivity().getData().getQuery().startsWith("ミナ"));

        // The other tab's share buttons send the app's own text rather than a character's.
        activity.tabChange(TabPages.ETC_PAGE);
        idle();
        click(R.id.etc_twitter_view);
        assertTrue(nextStartedActivity().getData().getQueryParameter("text").contains("助けて"));
        click(R.id.etc_facebook_view);
        assertTrue(nextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        click(R.id.etc_line_view);
        assertTrue(nextStartedActivity().getDataString().startsWith("https://line.me/R/msg/text/?"));
    }
}
