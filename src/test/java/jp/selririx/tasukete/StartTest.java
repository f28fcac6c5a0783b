/*
 * Checks first start and set-up: with no saved user only the settings fragment opens, and saving a
 * name and sex brings up the four tabs on the talk list. It also checks that the bundled story is
 * loaded into the database once across launches, that each tab index sets its title, and that the
 * database helper's upgrade rebuilds the tables empty.
 */
package jp.selririx.tasukete;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsSettingThenTabsWithTalkSelected() {
        // Built directly rather than through launch, so no user is stored and the first-start path
        // runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        assertNotNull(fragment("SETTING_FRAGMENT"));
        // No tab strip exists until the user has been saved.
        assertNull(tabs());
        assertTrue(shown(R.id.setting_update_btn));

        ((EditText) activity.findViewById(R.id.settingEditTextName)).setText("ハナコ");
        click(R.id.setting_radio_btn_female);
        click(R.id.setting_update_btn);

        assertNull(fragment("SETTING_FRAGMENT"));
        assertEquals("ハナコ", activity.userNameRead());
        assertEquals(UserSex.FEMALE, activity.maleOrFemaleRead());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The pager holds four pages and starts on the talk list, whose title is shown.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(TabPages.TALK_LIST, pager.getCurrentItem());
        assertEquals("トーク", activity.getTitle().toString());
    }

    @Test
    public void storyIsLoadedOnceAndTabTitlesFollowTheTabs() {
        launch(UserSex.MALE);
        assertEquals("7", value("SELECT count(*) FROM character"));
        // Destroys the activity and launches again; the counts stay at 7 characters and one
        // version row, so the story was not loaded a second time.
        controller.pause().stop().destroy();
        launch(UserSex.MALE);
        assertEquals("7", value("SELECT count(*) FROM character"));
        assertEquals("1", value("SELECT count(*) FROM version"));

        String[] titles = {"助けた", "トーク", "タイムライン", "その他"};
        for (int i = 0; i < titles.length; i++) {
            // Each index is switched and idled so that the title update has run before it is read.
            activity.tabChange(i);
            idle();
            assertEquals(titles[i], activity.getTitle().toString());
        }

        // a raised version drops every table and makes them anew
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calls onUpgrade directly from version 1 to 2; a talk_character count of 0 afterwards
        // shows the table was remade empty.
        helper.onUpgrade(db, 1, 2);
        db.close();
        assertEquals("0", value("SELECT count(*) FROM talk_character"));
    }
}
