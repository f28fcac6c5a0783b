/*
 * Drives the settings screen, the other tab, voice and picture playback in a talk, and the
 * next-message alarm through Robolectric, using launch, click, idle, fragment and the database
 * helpers inherited from AppTestBase. Most tests launch as the male user, then use exec to change
 * stored rows so that a given message is due before the talk is opened or the list refreshed.
 * Results are read back from views, from Robolectric shadows of drawables, dialogs, alarms and
 * notifications, and from the activity's own getters.
 */
package jp.selririx.tasukete;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Switches to the other tab and idles the looper before clicking, so that the page's settings
     * view exists when the click is made.
     */
    private void openSetting() {
        activity.tabChange(TabPages.ETC_PAGE);
        idle();
        click(R.id.etc_setting_view);
    }

    /**
     * Returns the drawable resource id the ImageView under root was created from, read through
     * Robolectric's drawable shadow; the tests compare it with the on and off button images to
     * tell a button's state.
     */
    private int imageRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private EditText nameField() {
        return (EditText) activity.findViewById(R.id.settingEditTextName);
    }

    /**
     * Writes the sound flag straight into the "tasukete" preferences; commit rather than apply
     * stores the value before the next call reads it.
     */
    private void sound(boolean on) {
        activity.getSharedPreferences("tasukete", Context.MODE_PRIVATE).edit().putBoolean("sound", on).commit();
    }

    @Test
    public void settingShowsTheSavedValuesAndAChangedSexShowsThatSexsCharacters() {
        launch(UserSex.MALE);
        openSetting();
        assertNotNull(fragment("SETTING_FRAGMENT"));
        assertEquals("タロウ", nameField().getText().toString());
        // Both toggles start checked after launch, so the single click on the sound toggle below
        // turns sound off.
        assertTrue(((ToggleButton) activity.findViewById(R.id.setting_notification_toggle_button)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.setting_sound_toggle_button)).isChecked());
        assertEquals(R.drawable.button_male_on, imageRes(activity.getWindow().getDecorView(), R.id.setting_male_image));
        assertEquals(R.drawable.button_female_off, imageRes(activity.getWindow().getDecorView(), R.id.setting_female_image));

        // Picking female swaps both images at once, before anything is saved.
        click(R.id.setting_radio_btn_female);
        assertEquals(R.drawable.button_male_off, imageRes(activity.getWindow().getDecorView(), R.id.setting_male_image));
        assertEquals(R.drawable.button_female_on, imageRes(activity.getWindow().getDecorView(), R.id.setting_female_image));
        click(R.id.setting_sound_toggle_button);
        click(R.id.setting_update_btn);
        // Updating saves the settings and removes the settings fragment, and the earlier toggle
        // click is stored as sound off.
        assertNull(fragment("SETTING_FRAGMENT"));
        assertEquals(UserSex.FEMALE, activity.maleOrFemaleRead());
        assertFalse(activity.settingSound());

        activity.tabChange(TabPages.TALK_LIST);
        idle();
        // After the switch the list holds character 7, the one for the female user, and no longer
        // characters 1 and 4; talkRow gives -1 for a character with no row.
        assertTrue(talkRow(7) >= 0);
        assertEquals(-1, talkRow(1));
        assertEquals(-1, talkRow(4));
    }

    @Test
    public void anEmptyNameSavesNothingAndTheNameTakesTwentyCharacters() {
        launch(UserSex.MALE);
        openSetting();
        nameField().setText("");
        click(R.id.setting_radio_btn_female);
        click(R.id.setting_update_btn);
        // The empty name raises an alert and the fragment stays open, and neither the name nor the
        // female choice is written.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(fragment("SETTING_FRAGMENT"));
        assertEquals("タロウ", activity.userNameRead());
        assertEquals(UserSex.MALE, activity.maleOrFemaleRead());

        // typed one by one, a surrogate pair counts as one character
        nameField().setText("abcdefghi");
        // Nine letters, ten pairs and j make 20 characters in 30 UTF-16 units; the z and the pair
        // appended afterwards are refused, so the limit counts code points, not chars.
        for (int i = 0; i < 10; i++) {
            nameField().getText().append("𠮷");
        }
        nameField().getText().append("j");
        String name = nameField().getText().toString();
        assertEquals("abcdefghi𠮷𠮷𠮷𠮷𠮷𠮷𠮷𠮷𠮷𠮷j", name);
        nameField().getText().append("z");
        nameField().getText().append("𠮷");
        assertEquals(name, nameField().getText().toString());
        // pasted, or put in place of pairs, a pair counts as one as well
        nameField().setText(name + name);
        // name + name has 40 characters, and only the first 20 are kept.
        assertEquals(name, nameField().getText().toString());
        // Units 9 to 13 hold the first two pairs; putting three letters there would make 21
        // characters, so only xy is kept, giving 9 + 2 + 8 + 1 = 20.
        nameField().getText().replace(9, 13, "xyz");
        assertEquals("abcdefghixy𠮷𠮷𠮷𠮷𠮷𠮷𠮷𠮷j", nameField().getText().toString());
    }

    @Test
    public void otherTabAdAndHimatsubushi() {
        launch(UserSex.MALE);
        activity.tabChange(TabPages.ETC_PAGE);
        idle();
        // The ad view starts an activity whose data string is the ad's link.
        click(R.id.etc_ad_view);
        assertEquals("http://link.example/etc-ad", nextStartedActivity().getDataString());
        // The himatsubushi image moves to the timeline tab, where the ad spot is shown.
        click(R.id.himatsubushi_image);
        assertEquals("タイムライン", activity.getTitle().toString());
        assertTrue(shown(R.id.ads_spot));
    }

    @Test
    public void voiceMessagesPlayFlipTheirButtonsAndStop() {
        launch(UserSex.MALE);
        // Makes message 2 of character 2 due, so that refreshing the list appends it to the
        // history after the first message.
        exec("UPDATE talk_character SET last_message_id = NULL, next_message_id = 2,"
                + " next_message_time = '2026-01-01 00:00:00' WHERE char_id = 2");
        refreshTalkList();
        openTalk(2);
        ListView history = (ListView) activity.findViewById(R.id.talk_main_list_view);
        // Row 1 is that delivered voice message; the view is built directly from the adapter, and
        // the clicks below act on it.
        View row = history.getAdapter().getView(1, null, history);
        row.findViewById(R.id.receive_sound_play).performClick();
        // The activity holds the playing player in its mediaPlayer field, which the later checks
        // read.
        MediaPlayer player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.button_sound_play_on, imageRes(row, R.id.receive_sound_play));
        assertEquals(R.drawable.button_sound_stop_off, imageRes(row, R.id.receive_sound_stop));
        // Robolectric's completion callback stands for the end of playback, after which the play
        // image turns off and the stop image turns on.
        shadowOf(player).invokeCompletionListener();
        assertEquals(R.drawable.button_sound_play_off, imageRes(row, R.id.receive_sound_play));
        assertEquals(R.drawable.button_sound_stop_on, imageRes(row, R.id.receive_sound_stop));

        row.findViewById(R.id.receive_sound_play).performClick();
        row.findViewById(R.id.receive_sound_stop).performClick();
        // Pressing stop releases the player, so the activity's field becomes null.
        assertNull(activity.mediaPlayer);
        assertEquals(R.drawable.button_sound_play_off, imageRes(row, R.id.receive_sound_play));

        // closing the talk stops what plays
        row.findViewById(R.id.receive_sound_play).performClick();
        activity.onBackPressed();
        idle();
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void soundsFollowTheSoundSetting() {
        launch(UserSex.MALE);
        // With message 3 as character 1's last message, answering the first choice reaches an
        // ending.
        exec("UPDATE talk_character SET last_message_id = 3 WHERE char_id = 1");
        openTalk(1);
        answer(1);
        // the ending's sound
        assertTrue(activity.mediaPlayer.isPlaying());
        // Stops the ending's sound so that the second check sees only what answering in talk 2
        // does.
        activity.soundStop();

        sound(false);
        openTalk(2);
        answer(1);
        // With sound off in the preferences, no player is created at all.
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void aReceivedPictureShowsEnlargedUntilTapped() {
        launch(UserSex.MALE);
        // Makes message 2 of character 1, the picture, due.
        exec("UPDATE talk_character SET last_message_id = NULL, next_message_id = 2,"
                + " next_message_time = '2026-01-01 00:00:00' WHERE char_id = 1");
        refreshTalkList();
        openTalk(1);
        ListView history = (ListView) activity.findViewById(R.id.talk_main_list_view);
        history.getAdapter().getView(1, null, history).findViewById(R.id.receive_image_image).performClick();
        idle();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        // The zoom dialog's content view has the enlarged ImageView as its first child.
        ImageView image = (ImageView) ((android.view.ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.f_0001_cake, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Tapping the enlarged picture closes the dialog.
        image.performClick();
        assertFalse(zoom.isShowing());
    }

    @Test
    public void theNextMessagesAlarmPostsANotificationUnlessTurnedOff() throws Exception {
        launch(UserSex.MALE);
        openTalk(1);
        // Answering schedules an alarm for the character's next message.
        answer(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        String due = value("SELECT next_message_time FROM talk_character WHERE char_id = 1");
        // The alarm's trigger time equals next_message_time, parsed as local time into
        // milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(due).getTime(), alarm.triggerAtTime);

        // Firing the alarm posts exactly one notification: the character name, a colon and the
        // message's list text, with a content intent that opens MainActivity.
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("ユイ:画像を送信しました", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Saving the settings with false as the third argument cancels the scheduled alarm.
        activity.settingUserInfoUpdate("タロウ", UserSex.MALE, false, true);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
