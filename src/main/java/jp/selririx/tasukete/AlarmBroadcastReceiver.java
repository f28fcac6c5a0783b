/*
 * Turns a fired alarm broadcast into a status-bar notification. It reads the request id, message
 * and character name from the intent extras and joins name and message as the body. It then
 * attaches a PendingIntent that opens MainActivity when the notification is tapped.
 */
package jp.selririx.tasukete;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(this.getClass().getName(), "onReceive --strat--");

		// Defaults to 0 when the extra is absent, and is used only as the PendingIntent request
		// code below.
		int bid = intent.getIntExtra("intentId", 0);

		// アラームに設定された通知メッセージを表示
		String message = intent.getStringExtra("message");
		String charName = intent.getStringExtra("char_name");
		// For example, char_name "A" and message "hi" give "A:hi". A missing extra is joined in as
		// the text "null".
		String notifiText = charName + ":" + message;

		Intent intent2 = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, bid, intent2, 0);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_notifi72).setTicker("助けて")
				.setWhen(System.currentTimeMillis()).setContentTitle("助けて")
				.setContentText(notifiText).setDefaults(Notification.DEFAULT_ALL)
				// PendingIntentを指定
				.setContentIntent(pendingIntent)
				// 通知をタップしたときに通知を消す
				.setAutoCancel(true).build();

		// 第一引数のIDは、同じアプリの他の通知と競合しないようにユニークなものにしてください
		notificationManager.notify(R.string.app_name, notification);

		Log.d(this.getClass().getName(), "onReceive --end--");

	}

}
