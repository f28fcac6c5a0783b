/*
 * Single activity that hosts every screen as a fragment in R.id.container and implements the
 * listener interfaces of those fragments. On first launch it copies the bundled TSV story tables
 * into SQLite, then shows either the setting screen (no user name saved yet) or the tab screen.
 * User settings and counters live in one private SharedPreferences file; character, talk, message
 * and ending state lives in the database, which each method here opens and closes through its own
 * MySQLiteOpenHelper. It also brings in characters whose appear condition is met, rebuilds a talk
 * on retry, opens share and review pages, plays one sound at a time through a shared MediaPlayer,
 * and schedules one message alarm per character.
 */
package jp.selririx.tasukete;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * アプリの起点。各Fragmentのリスナーを実装し、画面の切り替え・設定・音・通知を受け持つ
 */
public class MainActivity extends FragmentActivity implements
        MySlidingTabsFragment.MySlidingTabsListener,
        EtcFragment.EtcListener,
        HelpedFragment.HelpedListListener,
        TalkListFragment.TalkListListener,
        MessageFragment.TalkMainListener,
        TalkMainUserCommentFragment.UserCommentListListener,
        BadEndPopupFragment.BadEndPopupListener,
        HappyEndPopupFragment.HappyEndPopupListener,
        ProfilePopFragment.ProfilePopListener,
        ProfileDetailPopupFragment.ProfileDetailPopupListener,
        ProfileSimplePopupFragment.ProfileSimplePopupListener,
        SettingFragment.SettingListener {

    private static final String LOG_TAG = "MainActivity";

    // Fragmentのタグ
    private static final String TAG_TABS = "TABS_FRAGMENT";
    private static final String TAG_SETTING = "SETTING_FRAGMENT";
    /**
     * onBackPressed treats a fragment under this tag as an open talk, and talkMainToMainContent
     * removes it last, after the popups that sit over it.
     */
    private static final String TAG_MESSAGE = "MESSAGE_FRAGMENT";
    private static final String TAG_COMMENT = "COMMENT_FRAGMENT_TAG";
    private static final String TAG_HAPPY_END = "HAPPY_END_POPUP";
    private static final String TAG_BAD_END = "BAD_END_POPUP";
    private static final String TAG_PROFILE_POP = "PROFILE_POP";
    private static final String TAG_PROFILE_DETAIL = "PROFILE_DETAIL_POPUP";
    private static final String TAG_PROFILE_SIMPLE = "PROFILE_SIMPLE_POPUP";

    // SharedPreferencesのキー
    private static final String PREFERENCES_NAME = "tasukete";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_SEX = "user_sex";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_MESSAGE_DESCRIPTION = "message_description";
    /**
     * Stored as a comma-terminated list, so ids 3 and 7 become "3,7,"; see initialProfileIdsSave
     * and initialProfileIdsRead.
     */
    private static final String KEY_INITIAL_PROFILE_IDS = "initial_profile_ids";
    /**
     * Raised by one on each clear from the talk screen; reviewShow acts only once this is at least
     * 1.
     */
    private static final String KEY_CLEAR_COUNT = "clear_count";
    /**
     * Set to true the first time reviewShow opens the popup, so later calls skip it.
     */
    private static final String KEY_REVIEW_SHOWN = "review_shown";

    // ストーリーデータのテーブル(assetsの<テーブル名>.tsv)
    private static final String[] STORY_TABLES = {"character", "message", "ending", "talk_speed"};

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=jp.selririx.tasukete";
    private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?text=";
    /**
     * Unlike the other share bases, this one already carries the store address as its own
     * parameter, so the encoded text that shareSend appends fills the quote parameter.
     */
    private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=" + STORE_URL + "&quote=";
    private static final String LINE_SHARE_URL = "https://line.me/R/msg/text/?";

    /**
     * Holds the player that is currently playing, or null. soundPlay stops and releases any
     * previous player before creating a new one, so at most one sound plays at a time.
     */
    MediaPlayer mediaPlayer;
    // トークを開く前のタイトル
    private CharSequence tabTitle;

    /**
     * 音の再生終了を受け取るリスナー
     */
    public interface OnSoundCompletionListener {
        /**
         * Called from the completion callback of the player started by soundPlayWithComp; it is
         * never called if that sound did not start.
         */
        void onCompletion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "onCreate-start-");
        // The layout is set first so that R.id.container exists for the fragment transactions
        // below. storyDataLoad runs synchronously before either screen is committed, so the story
        // tables are filled before any fragment can read them.
        setContentView(R.layout.activity_main);

        // 初回起動時はストーリーデータを読み込む
        storyDataLoad();

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the fragments already added, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            // 名前が未登録(初回)なら設定画面のみ表示する
            if (userNameRead().length() == 0) {
                // Only the setting screen is shown here; settingUpdateBtnTap later replaces it
                // with the tabs because it finds no tabs fragment.
                fragmentAdd(SettingFragment.newInstance(null, null), TAG_SETTING);
            } else {
                tabsShow();
            }
        }
        Log.v(LOG_TAG, "onCreate--end--");
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player before the activity goes away, so playback does not outlive
        // it.
        soundStop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // トーク画面表示中はトークを閉じる
        if (getSupportFragmentManager().findFragmentByTag(TAG_MESSAGE) != null) {
            // Closing the talk also removes its popups and restores the tab title. None of these
            // transactions go on the back stack, so the default action would leave the activity
            // instead.
            talkMainToMainContent();
        } else {
            super.onBackPressed();
        }
    }

    //--------------------------------------------------------
    // ストーリーデータの読み込み(versionテーブルが空のとき)
    //--------------------------------------------------------
    private void storyDataLoad() {
        Log.v(LOG_TAG, "storyDataLoad-start-");
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any row in version marks the data as loaded; that row is written only at the very end of
        // a successful import.
        Cursor cursorVersion = db.rawQuery("SELECT * FROM version", null);
        boolean isLoaded = cursorVersion.moveToFirst();
        cursorVersion.close();

        if (!isLoaded) {
            // All tables and the version row go in one transaction. An IOException while reading
            // any file skips setTransactionSuccessful, so endTransaction rolls everything back and
            // the next launch retries from empty tables.
            db.beginTransaction();
            try {
                for (String table : STORY_TABLES) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(table + ".tsv"), "UTF-8"));
                    // 1行目は列名、空のセルはNULL
                    String[] columns = reader.readLine().split("\t");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The -1 limit keeps trailing empty cells, so a row still yields one cell
                        // per column: "1\tA\t" splits into three cells, the last of which is
                        // empty.
                        String[] cells = line.split("\t", -1);
                        ContentValues contentValues = new ContentValues();
                        for (int i = 0; i < columns.length; i++) {
                            if (cells[i].length() == 0) {
                                contentValues.putNull(columns[i]);
                            } else {
                                // Every value is inserted as a string; SQLite's column affinity
                                // decides the type it is stored as.
                                contentValues.put(columns[i], cells[i]);
                            }
                        }
                        db.insert(table, null, contentValues);
                    }
                    reader.close();
                }
                ContentValues contentValuesVersion = new ContentValues();
                // This is the row that the check at the top finds on later launches, so the import
                // runs once per database.
                contentValuesVersion.put("version", 1);
                contentValuesVersion.put("version_type", 0);
                contentValuesVersion.put("create_date", HelpMeUtil.DateStringNow());
                db.insert("version", null, contentValuesVersion);
                db.setTransactionSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        db.close();
        helper.close();
        Log.v(LOG_TAG, "storyDataLoad--end--");
    }

    //--------------------------------------------------------
    // Fragmentの追加・削除
    //--------------------------------------------------------
    private void fragmentAdd(Fragment fragment, String tag) {
        // Adds the fragment on top of whatever is already in the container rather than replacing
        // it, which is how popups and the talk overlay the tabs. commit is asynchronous, so the
        // new fragment cannot be found by tag until the transaction has run.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, tag).commit();
    }

    private void fragmentRemove(String tag) {
        // A missing tag is ignored, so callers can remove every possible popup without checking
        // which ones are open.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private MySlidingTabsFragment tabsFragmentGet() {
        return (MySlidingTabsFragment) getSupportFragmentManager().findFragmentByTag(TAG_TABS);
    }

    private TalkListFragment talkListFragmentGet() {
        // Finds the talk list page by a tag built from the pager view id and the page index. It
        // returns null when no fragment has that tag yet, for example before the pager has created
        // that page.
        return (TalkListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + TabPages.TALK_LIST);
    }

    private void tabsShow() {
        // replace clears everything in the container, including the first-run setting screen, and
        // opens the tabs on the talk list page.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MySlidingTabsFragment.newInstance(TabPages.TALK_LIST), TAG_TABS).commit();
    }

    private void alertShow(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
    }

    //--------------------------------------------------------
    // ユーザ設定(SharedPreferences)
    //--------------------------------------------------------
    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String userNameRead() {
        // An empty result is what onCreate treats as a first launch.
        return preferences().getString(KEY_USER_NAME, "");
    }

    public int maleOrFemaleRead() {
        // Defaults to UserSex.MALE until the settings have been saved.
        return preferences().getInt(KEY_USER_SEX, UserSex.MALE);
    }

    /**
     * The overrides below expose the same two reads under the name that each listener interface
     * expects.
     */
    @Override
    public String userNameGet() {
        return userNameRead();
    }

    @Override
    public int userSexGet() {
        return maleOrFemaleRead();
    }

    @Override
    public int userSexRead() {
        return maleOrFemaleRead();
    }

    @Override
    public String settingUserName() {
        return userNameRead();
    }

    @Override
    public int settingUserSex() {
        return maleOrFemaleRead();
    }

    @Override
    public boolean settingNotification() {
        // Notifications and sound both default to on until the setting screen saves them.
        return preferences().getBoolean(KEY_NOTIFICATION, true);
    }

    @Override
    public boolean settingSound() {
        return preferences().getBoolean(KEY_SOUND, true);
    }

    @Override
    public void settingUserInfoUpdate(String userName, int male_female, boolean notification, boolean sound) {
        Log.v(LOG_TAG, "settingUserInfoUpdate-start-");
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // notificationUpdate below already reads the new values.
        preferences().edit().putString(KEY_USER_NAME, userName).putInt(KEY_USER_SEX, male_female)
                .putBoolean(KEY_NOTIFICATION, notification).putBoolean(KEY_SOUND, sound).apply();
        // 通知設定を反映する
        notificationUpdate();
        Log.v(LOG_TAG, "settingUserInfoUpdate--end--");
    }

    @Override
    public void settingUpdateBtnTap() {
        Log.v(LOG_TAG, "settingUpdateBtnTap-start-");
        MySlidingTabsFragment tabsFragment = tabsFragmentGet();
        // No tabs fragment means this is the first-run setting screen, which tabsShow replaces.
        // Otherwise the setting screen was added over the tabs and is removed here.
        if (tabsFragment == null) {
            // 初回はタブを表示する
            tabsShow();
        } else {
            fragmentRemove(TAG_SETTING);
            // 性別が変わったときのため、その性別のキャラクターの出現予定時刻を書き込む
            TalkListFragment talkListFragment = talkListFragmentGet();
            if (talkListFragment != null) {
                talkListFragment.appearTime();
            }
            tabsFragment.talkListUpdateData();
            tabsFragment.helpedListUpdateData();
        }
        Log.v(LOG_TAG, "settingUpdateBtnTap--end--");
    }

    @Override
    public void settingNameInputAlert() {
        alertShow("名前を入力してください");
    }

    public boolean messageDescriptionSettingRead() {
        // Stays false until messageDescriptionSettingSave runs, and that method only ever sets it
        // to true.
        return preferences().getBoolean(KEY_MESSAGE_DESCRIPTION, false);
    }

    public void messageDescriptionSettingSave() {
        preferences().edit().putBoolean(KEY_MESSAGE_DESCRIPTION, true).apply();
    }

    public ArrayList<Integer> initialProfileIdsRead() {
        ArrayList<Integer> initialProfileIds = new ArrayList<>();
        // Empty pieces are skipped, so both the trailing comma and the empty default work: "3,7,"
        // reads back as [3, 7], and "" gives an empty list.
        for (String id : preferences().getString(KEY_INITIAL_PROFILE_IDS, "").split(",")) {
            if (id.length() > 0) {
                initialProfileIds.add(Integer.valueOf(id));
            }
        }
        return initialProfileIds;
    }

    public void initialProfileIdsSave(ArrayList<Integer> initialProfileIds) {
        StringBuilder ids = new StringBuilder();
        // Each id is followed by a comma, so [3, 7] is saved as "3,7," and an empty list as "",
        // which is the form initialProfileIdsRead expects.
        for (int id : initialProfileIds) {
            ids.append(id).append(",");
        }
        preferences().edit().putString(KEY_INITIAL_PROFILE_IDS, ids.toString()).apply();
    }

    @Override
    public void clearCountIncrementAndSaveFromMessage() {
        // A missing count starts at 0, so the first clear stores 1, which is the value reviewShow
        // waits for.
        int clearCount = preferences().getInt(KEY_CLEAR_COUNT, 0);
        preferences().edit().putInt(KEY_CLEAR_COUNT, clearCount + 1).apply();
    }

    //--------------------------------------------------------
    // タブ
    //--------------------------------------------------------
    @Override
    public FragmentManager fragmentManagerGet() {
        return getSupportFragmentManager();
    }

    @Override
    public void tabsToTitle(String title) {
        setTitle(title);
    }

    @Override
    public void tabChange(int index) {
        Log.v(LOG_TAG, "tabChange index = " + index);
        // Requires the tabs fragment under TAG_TABS. It is looked up on every call rather than
        // kept in a field, and the lookup gives null when it is absent.
        tabsFragmentGet().changer(index);
    }

    @Override
    public void tabBadgeUpdateFromTalkList(int unreadCharacterCnt) {
        // The talk list tab badge shows the number of characters with unread messages, as passed
        // in by the talk list.
        tabsFragmentGet().tabBadgeUpdage(TabPages.TALK_LIST, unreadCharacterCnt);
    }

    @Override
    public void tabBadgeUpdateFromMessage(int i, int unReadCount) {
        tabsFragmentGet().tabBadgeUpdage(i, unReadCount);
    }

    /**
     * トークタブ選択時、初めてクリアした後に一度だけレビュー・シェアのポップアップを出す
     */
    public void reviewShow() {
        Log.v(LOG_TAG, "reviewShow-start-");
        // Both conditions must hold: at least one clear recorded and the flag not yet set. The
        // flag is saved before the popup opens, so closing the popup without choosing still counts
        // as shown.
        if (preferences().getInt(KEY_CLEAR_COUNT, 0) >= 1 && !preferences().getBoolean(KEY_REVIEW_SHOWN, false)) {
            preferences().edit().putBoolean(KEY_REVIEW_SHOWN, true).apply();
            sharePopupFragmentAdd();
        }
        Log.v(LOG_TAG, "reviewShow--end--");
    }

    //--------------------------------------------------------
    // 広告(別の広告網の代わり。何も表示しない)
    //--------------------------------------------------------
    public void amoadNativeRead(ViewGroup viewGroup) {
        Log.v(LOG_TAG, "amoadNativeRead");
    }

    public void nendInterView() {
        Log.v(LOG_TAG, "nendInterView");
    }

    //--------------------------------------------------------
    // キャラクターの出現
    //--------------------------------------------------------
    @Override
    public void createAppearCharacterElapsedFromTalkList() {
        createAppearCharacterElapsed();
    }

    @Override
    public void createAppearCharacterElapsedFromMessage() {
        createAppearCharacterElapsed();
    }

    /**
     * 出現時刻を過ぎた経過型キャラクターを登場させる
     */
    private void createAppearCharacterElapsed() {
        // Elapsed characters are those whose appear_time is at or before now; wrapping both sides
        // in Datetime compares them as times. The current time is the only argument for the where
        // fragment.
        createAppearCharacter("Datetime(appear_time) <= Datetime(?)", CharacterAppearType.ELAPSED, HelpMeUtil.DateStringNow());
    }

    /**
     * 出現タイプが同じで、まだ登場していないユーザの性別のキャラクターを登場させる
     */
    private void createAppearCharacter(String where, int appearType, String... whereArgs) {
        Log.v(LOG_TAG, "createAppearCharacter-start- appearType = " + appearType);
        // The caller's arguments fill the placeholders in where, and the two extra slots fill the
        // appear_type and target_sex placeholders appended to the query; for the elapsed case args
        // becomes [now, appearType, sex].
        String[] args = Arrays.copyOf(whereArgs, whereArgs.length + 2);
        args[whereArgs.length] = String.valueOf(appearType);
        args[whereArgs.length + 1] = String.valueOf(maleOrFemaleRead());
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // where is placed in the SQL ahead of the fixed conditions, so its ? placeholders must
        // come first in args. appear_flag = 0 limits the result to characters not yet shown.
        Cursor cursorCharacter = db.rawQuery("SELECT * FROM character WHERE " + where
                + " AND appear_type = ? AND appear_flag = 0 AND target_sex = ?", args);
        ArrayList<CharacterDBClass> appearCharacters = charactersRead(cursorCharacter);
        db.close();
        helper.close();

        // createTalkCharacter is called even when nothing matched, in which case it receives an
        // empty list.
        MessageFragment.createTalkCharacter(this, appearCharacters);
        Log.v(LOG_TAG, "createAppearCharacter--end--");
    }

    private ArrayList<CharacterDBClass> charactersRead(Cursor cursorCharacter) {
        ArrayList<CharacterDBClass> characters = new ArrayList<>();
        // The loop runs while the cursor has a current row; moveToFirst is false for an empty
        // result, which gives an empty list.
        boolean isEof = cursorCharacter.moveToFirst();
        while (isEof) {
            CharacterDBClass character = new CharacterDBClass();
            character.char_id = cursorCharacter.getInt(cursorCharacter.getColumnIndex("char_id"));
            character.cname = cursorCharacter.getString(cursorCharacter.getColumnIndex("name"));
            character.appear_time = cursorCharacter.getString(cursorCharacter.getColumnIndex("appear_time"));
            characters.add(character);
            isEof = cursorCharacter.moveToNext();
        }
        // The cursor is closed here, so callers must not use it afterwards.
        cursorCharacter.close();
        return characters;
    }

    @Override
    public void characterAppearFlagUpdateFromMessage(int id) {
        Log.v(LOG_TAG, "characterAppearFlagUpdateFromMessage char_id = " + id);
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Marks the character as shown, which drops it from the appear_flag = 0 filter in
        // createAppearCharacter.
        contentValues.put("appear_flag", 1);
        db.update("character", contentValues, "char_id = ?", new String[]{String.valueOf(id)});
        db.close();
        helper.close();
    }

    /**
     * 次のメッセージ時刻を過ぎたメッセージを届ける(トークリストと同じ処理)
     */
    @Override
    public void updateNextMessageFromMessage() {
        TalkListFragment talkListFragment = talkListFragmentGet();
        // Nothing is delivered when the talk list page has not been created.
        if (talkListFragment != null) {
            talkListFragment.updateNextMessage();
        }
    }

    //--------------------------------------------------------
    // トーク画面
    //--------------------------------------------------------
    @Override
    public void talklistToTalkMainView(int char_id) {
        Log.v(LOG_TAG, "talklistToTalkMainView char_id = " + char_id);
        tabsFragmentGet().helpedAndTalkListAdStop();
        // The current title is saved so talkMainToMainContent can restore it after messageSetTitle
        // replaces it with the talk's title.
        tabTitle = getTitle();
        fragmentAdd(MessageFragment.newInstance(char_id), TAG_MESSAGE);
    }

    @Override
    public void talkMainToMainContent() {
        Log.v(LOG_TAG, "talkMainToMainContent-start-");
        // Every popup that can sit over the talk is removed along with it, and the talk itself
        // goes last; tags that are not present are ignored.
        fragmentRemove(TAG_COMMENT);
        fragmentRemove(TAG_HAPPY_END);
        fragmentRemove(TAG_BAD_END);
        fragmentRemove(TAG_PROFILE_SIMPLE);
        fragmentRemove(TAG_MESSAGE);
        setTitle(tabTitle);
        tabsFragmentGet().talkListUpdateData();
        Log.v(LOG_TAG, "talkMainToMainContent--end--");
    }

    @Override
    public void messageSetTitle(String title) {
        setTitle(title);
    }

    @Override
    public CharacterNameAndImageId messageCharacterNameAndIconImageIdGet(int mParamCharId) {
        CharacterNameAndImageId characterNameAndImageId = new CharacterNameAndImageId();
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursorCharacter = db.rawQuery("SELECT * FROM character WHERE char_id = ?", new String[]{String.valueOf(mParamCharId)});
        // With no matching row, charName stays unset and only the icon lookup runs.
        if (cursorCharacter.moveToFirst()) {
            characterNameAndImageId.charName = cursorCharacter.getString(cursorCharacter.getColumnIndex("name"));
        }
        cursorCharacter.close();
        db.close();
        helper.close();
        try {
            // The resource name is the id zero-padded to four digits, so char_id 12 gives
            // icon_0012. An IOException is only logged and leaves iconImageId at its default.
            characterNameAndImageId.iconImageId = HelpMeUtil.loadBitmapResourceToId(String.format("icon_%04d", mParamCharId), this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return characterNameAndImageId;
    }

    @Override
    public void messageDescriptionAdd() {
        alertShow("友達からメッセージが届いたら、下の回答ボタンを押して返事を選んでね。返事によって好感度が上下します。好感度を上げて友達を助けてあげよう！");
    }

    @Override
    public void talkMainToHelpPopAdd() {
        // The help popup reuses the same description alert.
        messageDescriptionAdd();
    }

    @Override
    public void messageToProfileSimplePopup(int mParamCharId) {
        characterSimpleProfilePopFragmentAdd(mParamCharId);
    }

    public void characterSimpleProfilePopFragmentAdd(int charId) {
        fragmentAdd(ProfileSimplePopupFragment.newInstance(charId), TAG_PROFILE_SIMPLE);
    }

    @Override
    public void profileSimplePopupRemove() {
        fragmentRemove(TAG_PROFILE_SIMPLE);
    }

    @Override
    public void commentTap(int CommentId, int messageId) {
        Log.v(LOG_TAG, "commentTap CommentId = " + CommentId + " messageId = " + messageId);
        MessageFragment messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(TAG_MESSAGE);
        // The talk fragment must be present under TAG_MESSAGE; the tap is forwarded to it with
        // both ids unchanged.
        messageFragment.answerTap(CommentId, messageId);
    }

    /**
     * エンディングのhappy_flagを返す。エンディングが無ければnull
     */
    @Override
    public Integer endingHappyFlagValueFromMessage(int next, int mParamCharId) {
        // The result is null rather than 0 when next is not an ending of this character, so the
        // caller can tell "no ending" apart from an ending whose happy_flag is 0.
        Integer happyFlag = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursorEnding = db.rawQuery("SELECT * FROM ending WHERE char_id = ? AND ending_id = ?",
                new String[]{String.valueOf(mParamCharId), String.valueOf(next)});
        if (cursorEnding.moveToFirst()) {
            happyFlag = cursorEnding.getInt(cursorEnding.getColumnIndex("happy_flag"));
        }
        cursorEnding.close();
        db.close();
        helper.close();
        return happyFlag;
    }

    @Override
    public void happyEndPopupFromMessage(String message) {
        fragmentAdd(HappyEndPopupFragment.newInstance(message), TAG_HAPPY_END);
    }

    @Override
    public void badEndPopupFromMessage(String message, int mParamCharId) {
        fragmentAdd(BadEndPopupFragment.newInstance(message, mParamCharId), TAG_BAD_END);
    }

    @Override
    public void happyEndPopupRemove() {
        fragmentRemove(TAG_HAPPY_END);
    }

    @Override
    public void happyEndPopupToHelpedList() {
        // The talk and its popups close first, so the tab change shows the helped list with
        // nothing covering it.
        talkMainToMainContent();
        tabChange(TabPages.HELPED_LIST);
    }

    @Override
    public void badEndPopupRemove() {
        fragmentRemove(TAG_BAD_END);
    }

    @Override
    public void badEndPopupToRetry(int charId) {
        // Closing first removes the bad-end popup and the old talk before retry opens the rebuilt
        // one.
        talkMainToMainContent();
        retry(charId);
    }

    /**
     * キャラクターとのトークを最初のメッセージからやり直す。助けた記録と最高好感度は残す
     */
    private void retry(int charId) {
        Log.v(LOG_TAG, "retry-start- char_id = " + charId);
        String[] whereArgs = new String[]{String.valueOf(charId)};
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // These four columns survive the reset. They are read here, the talk_character row is
        // deleted and rebuilt, and the saved values are then written back over the new row.
        ContentValues contentValuesKeep = new ContentValues();
        Cursor cursorTalkCharacter = db.rawQuery("SELECT * FROM talk_character WHERE char_id = ?", whereArgs);
        if (cursorTalkCharacter.moveToFirst()) {
            for (String column : new String[]{"help_flag", "help_time", "highest_favorite_point", "highest_favorite_rate"}) {
                contentValuesKeep.put(column, cursorTalkCharacter.getString(cursorTalkCharacter.getColumnIndex(column)));
            }
        }
        cursorTalkCharacter.close();
        Cursor cursorCharacter = db.rawQuery("SELECT * FROM character WHERE char_id = ?", whereArgs);
        ArrayList<CharacterDBClass> characters = charactersRead(cursorCharacter);
        // Deleting the history and the talk row is what makes the character start over from its
        // first message.
        db.delete("history", "char_id = ?", whereArgs);
        db.delete("talk_character", "char_id = ?", whereArgs);
        db.close();

        // 出現時と同じく最初のメッセージから作り直す
        characters.get(0).appear_time = null;
        MessageFragment.createTalkCharacter(this, characters);

        // Reopened only after createTalkCharacter, so the update reaches the newly created
        // talk_character row. Done earlier, it would match nothing, because the row was just
        // deleted.
        db = helper.getWritableDatabase();
        db.update("talk_character", contentValuesKeep, "char_id = ?", whereArgs);
        db.close();
        helper.close();

        // Opens the rebuilt talk the same way a tap in the list does, including saving the current
        // title.
        talklistToTalkMainView(charId);
        Log.v(LOG_TAG, "retry--end--");
    }

    //--------------------------------------------------------
    // 助けたリスト・プロフィール
    //--------------------------------------------------------
    @Override
    public void helpedListToProfilePopAdd() {
        fragmentAdd(new ProfilePopFragment(), TAG_PROFILE_POP);
    }

    @Override
    public void profilePopRemove() {
        fragmentRemove(TAG_PROFILE_POP);
    }

    @Override
    public void profilePopToEtcView() {
        fragmentRemove(TAG_PROFILE_POP);
        tabChange(TabPages.ETC_PAGE);
    }

    @Override
    public void helpedListToCharaProfileDetailPopupAdd(int charID) {
        fragmentAdd(ProfileDetailPopupFragment.newInstance(charID), TAG_PROFILE_DETAIL);
    }

    @Override
    public void profileDetailPopupRemove() {
        fragmentRemove(TAG_PROFILE_DETAIL);
    }

    @Override
    public void profileDetailPopupRetry(int helpedCharaId) {
        fragmentRemove(TAG_PROFILE_DETAIL);
        retry(helpedCharaId);
    }

    @Override
    public void clearAddCharaAlertPopupAdd(String str) {
        alertShow(str);
    }

    //--------------------------------------------------------
    // シェア
    //--------------------------------------------------------
    /**
     * 各サービスのWeb共有アドレスにURLエンコードした文章を付けて開く
     */
    private void shareSend(String shareUrl, String text) {
        Log.v(LOG_TAG, "shareSend " + shareUrl);
        try {
            // The text is URL-encoded as UTF-8 and appended as is, so each share base must end
            // where the text belongs. URLEncoder uses form encoding, so a space becomes "+".
            Uri uri = Uri.parse(shareUrl + URLEncoder.encode(text, "UTF-8"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String appShareText() {
        return "友達を助けるチャットゲーム「助けて」 " + STORE_URL;
    }

    private String characterShareText(String characterName) {
        return characterName + "を助けました！ #助けて " + STORE_URL;
    }

    @Override
    public void etcTwitterSend() {
        shareSend(TWITTER_SHARE_URL, appShareText());
    }

    @Override
    public void etcFacebookSend() {
        shareSend(FACEBOOK_SHARE_URL, appShareText());
    }

    @Override
    public void etcLineSend() {
        shareSend(LINE_SHARE_URL, appShareText());
    }

    @Override
    public void profileDetailTwitterBtnTap(String characterName) {
        shareSend(TWITTER_SHARE_URL, characterShareText(characterName));
    }

    @Override
    public void profileDetailFaceBookBtnTap(String characterName) {
        shareSend(FACEBOOK_SHARE_URL, characterShareText(characterName));
    }

    @Override
    public void profileDetailLineBtnTap(String characterName) {
        shareSend(LINE_SHARE_URL, characterShareText(characterName));
    }

    @Override
    public void profileSimpleTwitterBtnTap(String characterName) {
        shareSend(TWITTER_SHARE_URL, characterShareText(characterName));
    }

    @Override
    public void profileSimpleFaceBookBtnTap(String characterName) {
        shareSend(FACEBOOK_SHARE_URL, characterShareText(characterName));
    }

    @Override
    public void profileSimpleLineBtnTap(String characterName) {
        shareSend(LINE_SHARE_URL, characterShareText(characterName));
    }

    /**
     * レビュー・シェアのポップアップ。レビューでレビュー依頼キャラ、シェアでSNS依頼キャラが登場する
     */
    public void sharePopupFragmentAdd() {
        Log.v(LOG_TAG, "sharePopupFragmentAdd");
        // The positive button opens the store page and then brings in review characters. The
        // neutral button shares the app text and brings in SNS characters. The negative button
        // only closes the dialog. Characters appear on the tap itself, whatever happens on the
        // opened page.
        new AlertDialog.Builder(this)
                .setMessage("アプリをレビュー・シェアすると、新しい友達がトークに登場します")
                .setPositiveButton("レビューする", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL)));
                        shareAppearCharacter(CharacterAppearType.REVIEW);
                    }
                })
                .setNeutralButton("シェアする", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etcTwitterSend();
                        shareAppearCharacter(CharacterAppearType.SNS);
                    }
                })
                .setNegativeButton("閉じる", null)
                .show();
    }

    private void shareAppearCharacter(int appearType) {
        // The always-true "1 = 1" drops the time condition, so every not-yet-shown character of
        // this appear type and the user's sex appears at once; args then holds only appearType and
        // the sex.
        createAppearCharacter("1 = 1", appearType);
        MySlidingTabsFragment tabsFragment = tabsFragmentGet();
        // The tabs can be absent here, and in that case the list refresh is skipped.
        if (tabsFragment != null) {
            tabsFragment.talkListUpdateData();
        }
    }

    //--------------------------------------------------------
    // その他タブ
    //--------------------------------------------------------
    @Override
    public void etcHimatsubushi() {
        tabChange(TabPages.ADS_PAGE);
    }

    @Override
    public void etcSettingViewAdd() {
        // The setting screen is added over the tabs; settingUpdateBtnTap removes it again because
        // the tabs fragment exists.
        fragmentAdd(SettingFragment.newInstance(null, null), TAG_SETTING);
    }

    //--------------------------------------------------------
    // 画像の拡大表示
    //--------------------------------------------------------
    public void imageZoomFragmentAdd(int resId) {
        Log.v(LOG_TAG, "imageZoomFragmentAdd resId = " + resId);
        // A fullscreen dialog holds the image; it is final so the click listener can dismiss it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resId);
        // タップで閉じる
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    //--------------------------------------------------------
    // 音
    //--------------------------------------------------------
    @Override
    public void soundPlayWithSoundIdFromMessage(int soundId) {
        soundPlay(soundId);
    }

    public void soundPlayWithComp(int soundId, final OnSoundCompletionListener listener) {
        // The completion listener is attached only when a sound actually started; otherwise the
        // listener is never called.
        if (soundPlay(soundId)) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion();
                }
            });
        }
    }

    /**
     * サウンド設定がオンなら再生する。再生したらtrue
     */
    private boolean soundPlay(int soundId) {
        Log.v(LOG_TAG, "soundPlay soundId = " + soundId);
        // Any sound that is playing stops first, even when the new one will not play.
        soundStop();
        // With sound turned off, or with id 0, nothing plays and the result is false.
        if (!settingSound() || soundId == 0) {
            return false;
        }
        mediaPlayer = MediaPlayer.create(this, soundId);
        // MediaPlayer.create returns null when the resource cannot be prepared, and that counts as
        // not played.
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.start();
        return true;
    }

    public void soundStop() {
        if (mediaPlayer != null) {
            // After stop and release the field is set to null, so later calls to soundPlay or
            // onDestroy never touch a released player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void soundStopFromMessage() {
        soundStop();
    }

    //--------------------------------------------------------
    // 通知
    //--------------------------------------------------------
    @Override
    public void notificationUpdateFromMessage() {
        notificationUpdate();
    }

    /**
     * 次のメッセージを待つキャラクターごとに、その時刻のアラームを設定する。通知オフなら取り消す
     */
    public void notificationUpdate() {
        Log.v(LOG_TAG, "notificationUpdate-start-");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        boolean notification = settingNotification();
        int userSex = maleOrFemaleRead();
        String userName = userNameRead();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each talk row is visited: rows that qualify get an alarm set, and the others have any
        // earlier alarm for that character cancelled.
        Cursor cursorTalkCharacter = db.rawQuery("SELECT * FROM talk_character", null);
        boolean isEof = cursorTalkCharacter.moveToFirst();
        while (isEof) {
            int charId = cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("char_id"));
            String nextMessageTime = cursorTalkCharacter.getString(cursorTalkCharacter.getColumnIndex("next_message_time"));
            // The intent is built for both branches so that cancel matches what set registered:
            // the same receiver class and request code charId. Extras take no part in
            // PendingIntent matching.
            Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
            intent.putExtra("intentId", charId);
            intent.putExtra("char_name", cursorTalkCharacter.getString(cursorTalkCharacter.getColumnIndex("name")));

            // An alarm needs notifications on, a pending next_message_time, and a talk sex equal
            // to the current user sex, so after a sex change the talks of the other sex are
            // cancelled.
            if (notification && nextMessageTime != null
                    && cursorTalkCharacter.getInt(cursorTalkCharacter.getColumnIndex("sex")) == userSex) {
                // 届くメッセージの文章
                String message = null;
                Cursor cursorMessage = db.rawQuery("SELECT * FROM message WHERE char_id = ? AND message_id = ?",
                        new String[]{String.valueOf(charId), cursorTalkCharacter.getString(cursorTalkCharacter.getColumnIndex("next_message_id"))});
                if (cursorMessage.moveToFirst()) {
                    // The checks run image, then sound, then text, so the last one present wins. A
                    // message with both text and an image is announced by its text, and a row with
                    // none of them leaves message null.
                    if (!cursorMessage.isNull(cursorMessage.getColumnIndex("image"))) {
                        message = "画像を送信しました";
                    }
                    if (!cursorMessage.isNull(cursorMessage.getColumnIndex("sound"))) {
                        message = "音声を送信しました";
                    }
                    if (!cursorMessage.isNull(cursorMessage.getColumnIndex("message"))) {
                        message = HelpMeUtil.replaceUserNameMessage(cursorMessage.getString(cursorMessage.getColumnIndex("message")), userName);
                    }
                }
                cursorMessage.close();
                intent.putExtra("message", message);
                try {
                    // next_message_time must be in yyyy-MM-dd HH:mm:ss and is parsed in the
                    // device's default time zone. A value that cannot be parsed is only logged,
                    // and that character gets no alarm.
                    long time = df.parse(nextMessageTime).getTime();
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time,
                            PendingIntent.getBroadcast(this, charId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                alarmManager.cancel(PendingIntent.getBroadcast(this, charId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            isEof = cursorTalkCharacter.moveToNext();
        }
        cursorTalkCharacter.close();
        db.close();
        helper.close();
        Log.v(LOG_TAG, "notificationUpdate--end--");
    }
}
