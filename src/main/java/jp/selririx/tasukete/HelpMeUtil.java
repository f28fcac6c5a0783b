/*
 * Static helpers that format the current time and a stored timestamp as text, look up drawable and
 * raw resources by name, and replace a name marker in messages. Timestamps use the pattern
 * yyyy-MM-dd HH:mm:ss, which DateStringNow writes and recentFormatDate parses. The lookups turn a
 * missing resource into FileNotFoundException instead of returning id 0.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HelpMeUtil {

	private static final String LOG_TAG_HELP_ME_UTIL = "HelpMeUtil";

	public static String DateStringNow(){
		Log.v(LOG_TAG_HELP_ME_UTIL, "DateStringNow--Start--");
		// SimpleDateFormat uses the default locale and time zone. A new instance is made on each
		// call because the class is not thread-safe.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String dateString = df.format(date);

		Log.v(LOG_TAG_HELP_ME_UTIL, "DateStringNow--End----");
		return dateString;
	}

	public static String recentFormatDate(String dateString) {
		Log.v(LOG_TAG_HELP_ME_UTIL, "recentFormatDate--Start--");

		// 現在時刻
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date(System.currentTimeMillis());

		Date date = null;
		try {
			date = new Date(df.parse(dateString).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//日数の差
		float diffDate = (now.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);

		DateFormat dfconvert;
		//1日以内
		if(diffDate < 1) {
			dfconvert = new SimpleDateFormat("HH:mm");
		}else if(diffDate < 7){//7日以内
			dfconvert = new SimpleDateFormat("E曜日");
		}else{
			dfconvert = new SimpleDateFormat("MM/dd");
		}
		return dfconvert.format(date);
	}

	public static int loadBitmapResourceToId(String resName, Context context) throws IOException, FileNotFoundException{
		Log.v(LOG_TAG_HELP_ME_UTIL, "loadBitmapResource --start--");


		// getIdentifier returns 0 when no drawable has that name, and that case becomes
		// FileNotFoundException.
		int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		if(id == 0)
			throw new FileNotFoundException("Not Found - " + resName);

		return id;
	}

	public static int loadSoundResourceToId(String resName, Context context) throws IOException, FileNotFoundException{
		Log.v(LOG_TAG_HELP_ME_UTIL, "loadSoundResourceToId --start--");


		// Same lookup as loadBitmapResourceToId, but in the raw resource type used for sounds.
		int id = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
		if(id == 0)
			throw new FileNotFoundException("Not Found - " + resName);
		return id;
	}

	public static final Bitmap loadBitmapResource(String resName, Context context) throws IOException, FileNotFoundException{
		Log.v(LOG_TAG_HELP_ME_UTIL, "loadBitmapResource --strat--");

		int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		if(id == 0)
			throw new FileNotFoundException("Not Found - " + resName);

		//Drawableではなく、Bitmapが必須のため、Resourceをbitmapに変換する
		Bitmap bitmapImage = BitmapFactory.decodeResource(context.getResources(), id);

		// BitmapFactory.decodeResource returns null if the resource cannot be decoded as an image.
		return bitmapImage;

	}

	/**
	 * 文章中の"%%name%%"をユーザ名に置き換える
	 * @param message 文章
	 * @param username ユーザ名
	 */
	public static String replaceUserNameMessage(String message, String username){
		Log.v(LOG_TAG_HELP_ME_UTIL, "replaceUserNameMessage --start--");

		// Every occurrence of the marker is replaced. For example, "Hi %%name%%!" with username
		// "A" gives "Hi A!".
		final String replaceNameWord = "%%name%%";
		// ユーザ名に"$"や"\"が含まれても文字どおりに置き換える
		return message.replace(replaceNameWord, username);
	}


}
