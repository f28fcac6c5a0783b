/*
 * Shared setup for the app's Robolectric tests. Each test calls launch first, because every helper
 * except idle and clickItem uses the activity that launch creates. Each database helper opens its
 * own MySQLiteOpenHelper on the activity and closes it after one statement. Every UI helper ends
 * by running the main looper, so posted work has finished before the next assertion. finish tears
 * the activity down after each test.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches MainActivity as the host does, with the user's name and sex already saved, and gives
 * the tests plain SQL access to the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void playableSounds() {
        // Gives every sound a 60 s length with no preparation delay, so the app's MediaPlayer can
        // prepare and report isPlaying under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    void launch(int sex) {
        // commit writes synchronously, so the values are stored before setup runs the activity's
        // lifecycle and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("tasukete", Context.MODE_PRIVATE).edit()
                .putString("user_name", "タロウ").putInt("user_sex", sex).commit();
        // setup drives the activity through create, start and resume, so its views and fragments
        // exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void finish() {
        // controller is null when a test fails before it calls launch.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Bind arguments fill the ? placeholders in order; a new helper per call means each statement
     * is committed before the app reads the database again.
     */
    void exec(String sql, Object... args) {
        SQLiteDatabase db = new MySQLiteOpenHelper(activity).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    String value(String sql, String... args) {
        SQLiteDatabase db = new MySQLiteOpenHelper(activity).getWritableDatabase();
        Cursor c = db.rawQuery(sql, args);
        // Reads only column 0 of the first row; with no rows the result is null.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    MySlidingTabsFragment tabs() {
        return (MySlidingTabsFragment) fragment("TABS_FRAGMENT");
    }

    void refreshTalkList() {
        tabs().talkListUpdateData();
        idle();
    }

    static void clickItem(ListView listView, int position) {
        // Builds the row view through the adapter and passes the position as the item id, the way
        // a real tap on the list would.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle();
    }

    ListView talkListView() {
        return (ListView) activity.findViewById(R.id.talk_list_view);
    }

    /**
     * Ad entries can carry a character id too, so they are skipped; -1 means the character has no
     * row.
     */
    int talkRow(int charId) {
        ListView listView = talkListView();
        for (int i = 0; i < listView.getCount(); i++) {
            TalkListData data = (TalkListData) listView.getItemAtPosition(i);
            if (data.charId == charId && !data.talkAd && !data.interAd) {
                return i;
            }
        }
        return -1;
    }

    void openTalk(int charId) {
        clickItem(talkListView(), talkRow(charId));
    }

    /** Opens the answer area of the shown talk and taps choice n (1 to 3). */
    void answer(int n) {
        click(R.id.talk_main_comment_open_view);
        int[] ids = {R.id.user_comment1, R.id.user_comment2, R.id.user_comment3};
        // n must be 1 to 3, since any other value is outside the array.
        click(ids[n - 1]);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    boolean shown(int id) {
        View view = activity.findViewById(id);
        // isShown is true only when the view and all of its ancestors are visible.
        return view != null && view.isShown();
    }
}
