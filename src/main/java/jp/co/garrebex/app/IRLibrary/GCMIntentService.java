/*
 * Receives push messages through the GCM base service and turns each one into a status-bar
 * notification. The extras "from", "collapse_key", "msgType", "msgShort", "msgLong" and "uri" are
 * logged first. Tapping the notification opens AppStartActivity with the message's uri as its
 * data, in a new or cleared task. The sender id comes from a string resource.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService
{
	@Override
	protected void onError(Context context, String errorId)
	{
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		DebugLog.log("GCMIntentService", "onMessage ");

		Bundle bundle = intent.getExtras();

		DebugLog.log("GCMIntentService", bundle.getString("from"));
		DebugLog.log("GCMIntentService", bundle.getString("collapse_key"));
		DebugLog.log("GCMIntentService", "type=" + bundle.getInt("msgType"));
		DebugLog.log("GCMIntentService", bundle.getString("msgShort"));
		DebugLog.log("GCMIntentService", bundle.getString("msgLong"));
		DebugLog.log("GCMIntentService", bundle.getString("uri"));


		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		//タップしたら一旦起動するクラス
		Intent i = new Intent(context, AppStartActivity.class);
		// The uri extra becomes the launch data, so AppStartActivity receives the message target.
		i.setData(Uri.parse(bundle.getString("uri")));
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

		//受信メッセージを通知バーに表示
		Notification notification
			 = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon_sb)
					.setTicker(bundle.getString("msgShort"))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.app_name))
					.setContentText(bundle.getString("msgLong"))
					.setContentIntent(pi)
					.build();

		// The app-name resource id is used as the notification id, so each new message replaces
		// the one shown before.
		nm.notify(R.string.app_name, notification);
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
	}

	@Override
	protected String[] getSenderIds(Context context)
	{
		// A single sender, the project number read from resources.
		return new String[]{getString(R.string.googleAPIProjectNumber)};
	}
}
