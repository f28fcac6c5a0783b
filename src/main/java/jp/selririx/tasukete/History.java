/*
 * Saves chat history entries to the SQLite history table and finds the highest entry number for
 * each character. historySave numbers each new row by calling lastHistoryID, which opens and
 * closes its own helper and connection. It then inserts through a separate connection and closes
 * that at the end. The public instance fields describe one entry, as held by MessageListData.
 */
package jp.selririx.tasukete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class History {
	// クラス変数
	private static String LOG_TAG_HISTORY = "History";


	public int char_id;
	public int message_type;
	public String message_time;
	public String content;
	public boolean isUnread;


	//--------------------------------------------------------
	// 履歴保存
	//--------------------------------------------------------
	public static void historySave(Context context,int CharID, int userSex,
														String nowDate,int messageTye, String Content) {
		Log.v(LOG_TAG_HISTORY, "historySave-start-");
		// データベースへのインスタンス生成
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		// データベースの作成
		SQLiteDatabase db = helper.getWritableDatabase();

		// 履歴テーブルクラス変数宣言
		ContentValues contentValuesHistory = new ContentValues();
		//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		// 履歴テーブルへInsert文の実行
		//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
		contentValuesHistory.put("char_id",CharID);
		// Entries are numbered per character. The first save for a character gets 1 because
		// lastHistoryID returns 0 when it finds no rows, and a character whose highest entry is 7
		// gets 8.
		contentValuesHistory.put("history_id",History.lastHistoryID(context, CharID) + 1);
		contentValuesHistory.put("sex",userSex);
		contentValuesHistory.put("message_time",nowDate);
		contentValuesHistory.put("message_type",messageTye);
		contentValuesHistory.put("content",Content);
		// insert returns -1 when the row cannot be written; that failure is only logged, and the
		// method returns normally.
		long error = db.insert("history", null, contentValuesHistory);
		if (error < 0) {
			Log.d("history", "error = " + error);
		}
		db.close();
		helper.close();

		Log.v(LOG_TAG_HISTORY, "historySave--end--");
		return;
	}
	//--------------------------------------------------------
	// キャラクタIDの会話IDの最大値を取得
	//--------------------------------------------------------
	public static int lastHistoryID(Context context,int CharID) {
		Log.v(LOG_TAG_HISTORY, "lastHistoryID");
		// データベースへのインスタンス生成
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		// データベースの作成
		SQLiteDatabase db = helper.getWritableDatabase();
		// レコード選択用条件
		String WHERE = "char_id = " + CharID + " ORDER BY " + "history_id DESC";
		// SQL発行
		Cursor cusorHistory = db.rawQuery("SELECT * " +
													" FROM history WHERE " + WHERE, null);
		int lastHiD = 0;
		if (cusorHistory.moveToFirst()) {
			lastHiD = cusorHistory.getInt(cusorHistory.getColumnIndex("history_id"));
		} else {
			Log.i(context.getClass().getName(), "lastHistoryID--レコードが無い");

		}
		// カーソルを閉じる
		cusorHistory.close();
		// コネクション解放
		db.close();
		helper.close();

		Log.v(LOG_TAG_HISTORY, "lastHistoryID --End--");
		return lastHiD;
	}

}
