/*
 * Defines the SQLite schema for the app's local database and creates it through Android's
 * SQLiteOpenHelper. Column-name constants let other code build queries against seven tables; all
 * are public except those for the version table. Each table has one CREATE statement kept as a
 * string, and onCreate runs those statements in a fixed order when the database file does not
 * exist yet. The constructor only records the file name and version. The first getReadableDatabase
 * or getWritableDatabase call then triggers onCreate. If DB_VERSION is above the stored version,
 * that call triggers onUpgrade instead, which drops every table and rebuilds the empty schema.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Every instance opens the same file named by DB_NAME, so all instances share one schema and one
 * set of rows.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper{

    /**
     * File name in the app's database directory; renaming it makes the helper create a new, empty
     * database and leave the old file on disk.
     */
    private static final String DB_NAME = "sqlite_help_me.db";
    /**
     * Schema version stored inside the database file; raising it makes the next open call
     * onUpgrade, which discards the stored rows of all seven tables.
     */
    private static final int DB_VERSION = 1;

    /**
     * CREATE_TABLE_VERSION writes these names as literals instead of using the constants, so a
     * rename has to change both places.
     */
    private static final String TABLE_NAME_VERSION = "version";
    /**
     * _id is the primary key column name Android's CursorAdapter expects; every table here
     * declares it as an autoincrement integer key.
     */
    private static final String COL_ID = "_id";
    private static final String COL_VERSION = "version";
    private static final String COL_VERSION_TYPE = "version_type";
    /**
     * create_date is a TEXT column in all seven tables, but only this private constant names it;
     * the other CREATE strings write it literally.
     */
    private static final String COL_CREATE_DATE = "create_date";

    /**
     * Table name constants must match the literal names in the CREATE strings, because onUpgrade
     * drops tables by these constants and a drop of a name that does not exist throws.
     */
    public static final String TABLE_NAME_TALK_SPEED = "talk_speed";
    public static final String TALK_SPEED_COL_TALK_SPEED_ID = "talk_speed_id";
    public static final String TALK_SPEED_COL_INTERVAL = "interval";

    public static final String TABLE_NAME_TALK_CHARACTER = "talk_character";
    /**
     * char_id has the same spelling in talk_character, message, history, ending and character; no
     * foreign key, index or uniqueness is declared on it in any table.
     */
    public static final String TALK_CHARACTER_COL_CHAR_ID = "char_id";
    public static final String TALK_CHARACTER_COL_CLEAR_FLAG = "clear_flag";
    public static final String TALK_CHARACTER_COL_ENDING_ID = "ending_id";
    public static final String TALK_CHARACTER_COL_FAVORITE_POINT = "favorite_point";
    public static final String TALK_CHARACTER_COL_FAVORITE_RATE = "favorite_rate";
    public static final String TALK_CHARACTER_COL_HELP_FLAG = "help_flag";
    /**
     * help_time, last_message_time and next_message_time are stored as TEXT, so sorting or
     * comparing them in SQL is by string order, not by numeric time.
     */
    public static final String TALK_CHARACTER_COL_HELP_TIME = "help_time";
    public static final String TALK_CHARACTER_COL_HIGHEST_FAVORITE_POINT = "highest_favorite_point";
    public static final String TALK_CHARACTER_COL_HIGHEST_FAVORITE_RATE = "highest_favorite_rate";
    public static final String TALK_CHARACTER_COL_LAST_MESSAGE = "last_message";
    public static final String TALK_CHARACTER_COL_LAST_MESSAGE_ID = "last_message_id";
    public static final String TALK_CHARACTER_COL_LAST_MESSAGE_TIME = "last_message_time";
    public static final String TALK_CHARACTER_COL_NAME = "name";
    public static final String TALK_CHARACTER_COL_NEXT_MESSAGE_ID = "next_message_id";
    public static final String TALK_CHARACTER_COL_NEXT_MESSAGE_TIME = "next_message_time";
    public static final String TALK_CHARACTER_COL_SEX = "sex";
    public static final String TALK_CHARACTER_COL_UNREAD_FLAG = "unread_flag";

    /**プリセットMessageColum**/
    public static final String TABLE_NAME_MESSAGE = "message";
    /**
     * The answer, interval, next and point columns come in sets numbered 1 to 3, twelve in all;
     * none is NOT NULL, so a row may leave any of them null.
     */
    public static final String MESSAGE_COL_ANSWER1 = "answer1";
    public static final String MESSAGE_COL_ANSWER2 = "answer2";
    public static final String MESSAGE_COL_ANSWER3 = "answer3";
    public static final String MESSAGE_COL_CHAR_ID = "char_id";
    public static final String MESSAGE_COL_ENDING_FLAG = "ending_flag";
    public static final String MESSAGE_COL_FIRST_FLAG = "first_flag";
    public static final String MESSAGE_COL_IMAGE = "image";
    public static final String MESSAGE_COL_INTERVAL1 = "interval1";
    public static final String MESSAGE_COL_INTERVAL2 = "interval2";
    public static final String MESSAGE_COL_INTERVAL3 = "interval3";
    public static final String MESSAGE_COL_MESSAGE = "message";
    public static final String MESSAGE_COL_MESSAGE_ID = "message_id";
    public static final String MESSAGE_COL_NEXT1 = "next1";
    public static final String MESSAGE_COL_NEXT2 = "next2";
    public static final String MESSAGE_COL_NEXT3 = "next3";
    public static final String MESSAGE_COL_POINT1 = "point1";
    public static final String MESSAGE_COL_POINT2 = "point2";
    public static final String MESSAGE_COL_POINT3 = "point3";
    public static final String MESSAGE_COL_SOUND = "sound";

    /**履歴用MessageColum**/
    public static final String TABLE_NAME_HISTORY = "history";
    /**
     * history_id is a plain integer separate from the autoincrement _id, so the table does not
     * keep it unique.
     */
    public static final String HISTORY_COL_CHAR_ID = "char_id";
    public static final String HISTORY_COL_CONTENT = "content";
    public static final String HISTORY_COL_HISTORY_ID = "history_id";
    public static final String HISTORY_COL_MESSAGE_TIME = "message_time";
    public static final String HISTORY_COL_MESSAGE_TYPE = "message_type";
    public static final String HISTORY_COL_SEX = "sex";

    /**Ending用MessageColum**/
    public static final String TABLE_NAME_ENDING = "ending";
    /**
     * Neither char_id nor ending_id is keyed or unique here, so several ending rows may share the
     * same pair.
     */
    public static final String ENDING_COL_CHAR_ID = "char_id";
    public static final String ENDING_COL_ENDING_ID = "ending_id";
    public static final String ENDING_COL_HAPPY_FLAG = "happy_flag";
    public static final String ENDING_COL_MESSAGE = "message";

    /**キャラクター基本情報TableColum**/
    public static final String TABLE_NAME_CHARACTER = "character";
    public static final String CHARACTER_COL_AGE = "age";
    public static final String CHARACTER_COL_APPEAR_ELAPSED = "appear_elapsed";
    public static final String CHARACTER_COL_APPEAR_FLAG = "appear_flag";
    public static final String CHARACTER_COL_APPEAR_TIME = "appear_time";
    public static final String CHARACTER_COL_APPEAR_TYPE = "appear_type";
    public static final String CHARACTER_COL_CHAR_ID = "char_id";
    public static final String CHARACTER_COL_FAVORITE_POINT_MAX = "favorite_point_max";
    public static final String CHARACTER_COL_JOB = "job";
    public static final String CHARACTER_COL_NAME = "name";
    public static final String CHARACTER_COL_PROFILE_DETAIL = "profile_detail";
    public static final String CHARACTER_COL_PROFILE_SIMPLE = "profile_simple";
    public static final String CHARACTER_COL_REAL_NAME = "real_name";
    public static final String CHARACTER_COL_TALK_SPEED_ID = "talk_speed_id";
    public static final String CHARACTER_COL_TARGET_SEX = "target_sex";

    //テーブル作成
    private static final String CREATE_TABLE_VERSION = "create table version" +
            "( " + COL_ID + " integer primary key autoincrement," +
            "version INTEGER not null, version_type INTEGER not null," +
            "create_date TEXT)";

    /**
     * Besides the version table, this is the only table with NOT NULL columns; an insert without
     * interval or talk_speed_id fails with a constraint error.
     */
    private static final String CREATE_TABLE_TALK_SPEED = "create table talk_speed" +
            "( " + COL_ID + " integer primary key autoincrement, " +
            TALK_SPEED_COL_INTERVAL + " integer not null, " + TALK_SPEED_COL_TALK_SPEED_ID + " integer not null, " +
            " create_date TEXT)";

    /**
     * Every column after _id is nullable, so a row can be inserted with only some fields set and
     * the rest read back as null.
     */
    private static final String CREATE_TABLE_TALK_CHARACTER = "create table talk_character" +
            "(  " + COL_ID + " integer primary key autoincrement," +
            TALK_CHARACTER_COL_CHAR_ID + " integer , " +
            TALK_CHARACTER_COL_CLEAR_FLAG + " integer , " +
            TALK_CHARACTER_COL_ENDING_ID + " integer , " +
            TALK_CHARACTER_COL_FAVORITE_POINT + " integer ," +
            TALK_CHARACTER_COL_FAVORITE_RATE + " integer ," +
            TALK_CHARACTER_COL_HELP_FLAG + " integer , " +
            TALK_CHARACTER_COL_HELP_TIME + " TEXT , " +
            TALK_CHARACTER_COL_HIGHEST_FAVORITE_POINT + " integer , " +
            TALK_CHARACTER_COL_HIGHEST_FAVORITE_RATE + " integer , " +
            TALK_CHARACTER_COL_LAST_MESSAGE + " TEXT , " +
            TALK_CHARACTER_COL_LAST_MESSAGE_ID + " integer , " +
            TALK_CHARACTER_COL_LAST_MESSAGE_TIME + " TEXT , " +
            TALK_CHARACTER_COL_NAME + " TEXT , " +
            TALK_CHARACTER_COL_NEXT_MESSAGE_ID + " integer , " +
            TALK_CHARACTER_COL_NEXT_MESSAGE_TIME + " TEXT , " +
            TALK_CHARACTER_COL_SEX + " integer , " +
            TALK_CHARACTER_COL_UNREAD_FLAG + " integer , " +
            " create_date TEXT )";

    private static final String CREATE_TABLE_MESSAGE = "create table message" +
            " ( " + COL_ID + " integer primary key autoincrement , " +
            MESSAGE_COL_ANSWER1 + " TEXT , " +
            MESSAGE_COL_ANSWER2 + " TEXT , " +
            MESSAGE_COL_ANSWER3 + " TEXT , " +
            MESSAGE_COL_CHAR_ID + " integer , " +
            MESSAGE_COL_ENDING_FLAG + " integer , " +
            MESSAGE_COL_FIRST_FLAG + " integer , " +
            MESSAGE_COL_IMAGE + " integer , " +
            MESSAGE_COL_INTERVAL1 + " integer , " +
            MESSAGE_COL_INTERVAL2 + " integer , " +
            MESSAGE_COL_INTERVAL3 + " integer , " +
            MESSAGE_COL_MESSAGE + " TEXT , " +
            MESSAGE_COL_MESSAGE_ID + " integer , " +
            MESSAGE_COL_NEXT1 + " integer , " +
            MESSAGE_COL_NEXT2 + " integer , " +
            MESSAGE_COL_NEXT3 + " integer , " +
            MESSAGE_COL_POINT1 + " integer , " +
            MESSAGE_COL_POINT2 + " integer , " +
            MESSAGE_COL_POINT3 + " integer , " +
            MESSAGE_COL_SOUND + " TEXT , " +
            " create_date TEXT )";

    /**
     * No column besides _id is constrained, so duplicate history rows are accepted as separate
     * rows.
     */
    private static final String CREATE_TABLE_HISTORY = "create table history" +
            " ( " + COL_ID + " integer primary key autoincrement , " +
            HISTORY_COL_CHAR_ID + " integer , " +
            HISTORY_COL_CONTENT + " TEXT , " +
            HISTORY_COL_HISTORY_ID + " integer , " +
            HISTORY_COL_MESSAGE_TIME + " TEXT , " +
            HISTORY_COL_MESSAGE_TYPE + " integer , " +
            HISTORY_COL_SEX + " integer , " +
            " create_date TEXT )";

    private static final String CREATE_TABLE_ENDING = "create table ending" +
            " ( " + COL_ID + " integer primary key autoincrement , " +
            ENDING_COL_CHAR_ID + " integer , " +
            ENDING_COL_ENDING_ID + " integer , " +
            ENDING_COL_HAPPY_FLAG + " integer , " +
            ENDING_COL_MESSAGE + " TEXT , " +
            " create_date TEXT )";

    /**
     * Unlike the other CREATE strings, this one is public, so code outside the helper can read or
     * run the statement.
     */
    public static final String CREATE_TABLE_CHARACTER = "create table character" +
            " ( " + COL_ID + " integer primary key autoincrement , " +
            CHARACTER_COL_AGE + " integer  , " +
            CHARACTER_COL_APPEAR_ELAPSED + " integer , " +
            CHARACTER_COL_APPEAR_FLAG + " integer , " +
            CHARACTER_COL_APPEAR_TIME + " TEXT , " +
            CHARACTER_COL_APPEAR_TYPE + " integer , " +
            CHARACTER_COL_CHAR_ID + " integer , " +
            CHARACTER_COL_FAVORITE_POINT_MAX + " integer , " +
            CHARACTER_COL_JOB + " TEXT , " +
            CHARACTER_COL_NAME + " TEXT , " +
            CHARACTER_COL_PROFILE_DETAIL + " TEXT , " +
            CHARACTER_COL_PROFILE_SIMPLE + " TEXT , " +
            CHARACTER_COL_REAL_NAME + " TEXT , " +
            CHARACTER_COL_TALK_SPEED_ID + " integer , " +
            CHARACTER_COL_TARGET_SEX + " integer , " +
            " create_date TEXT )";

    /**
     * Drops only the version table; onUpgrade drops the other six in its loop, and with no IF
     * EXISTS each statement needs its table to exist.
     */
    private static final String DROP_TABLE = "drop table " + TABLE_NAME_VERSION;

    /**
     * The database is not opened here; passing null as the cursor factory makes queries return
     * SQLite's default Cursor type.
     */
    public MySQLiteOpenHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        Log.i("MySQLiteOpenHelper", "コンストラクタ");
    }

    /**
     * Runs once, when the database file is first created, inside a transaction that
     * SQLiteOpenHelper opens, so if any CREATE throws, all earlier tables are rolled back as well;
     * no table references another, so the order of the statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("MySQLiteOpenHelper", "onCreate");
        db.execSQL(CREATE_TABLE_VERSION);
        db.execSQL(CREATE_TABLE_TALK_SPEED);
        db.execSQL(CREATE_TABLE_TALK_CHARACTER);
        db.execSQL(CREATE_TABLE_MESSAGE);
        db.execSQL(CREATE_TABLE_HISTORY);
        db.execSQL(CREATE_TABLE_ENDING);
        db.execSQL(CREATE_TABLE_CHARACTER);
        Log.i("MySQLiteOpenHelper", "onCreate--End--");
    }

    /**
     * All seven tables are dropped before onCreate runs every CREATE statement again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 破棄→新規作成
        db.execSQL(DROP_TABLE);
        // The version table was dropped just above; a missing table here makes execSQL throw
        // SQLException, so onCreate is never reached and the upgrade transaction is rolled back.
        for (String table : new String[]{TABLE_NAME_TALK_SPEED, TABLE_NAME_TALK_CHARACTER, TABLE_NAME_MESSAGE,
                TABLE_NAME_HISTORY, TABLE_NAME_ENDING, TABLE_NAME_CHARACTER}) {
            db.execSQL("drop table " + table);
        }
        // Reusing onCreate rebuilds the tables exactly as on a first install, empty, inside the
        // same upgrade transaction.
        onCreate(db);
    }
}
