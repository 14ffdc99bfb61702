/*
 * Stand-in for org.android.client.NotificationService of a push client library, which no registry
 * here serves. It connects to no push server. Started with the String extras "title", "message" and
 * "uri", it posts a notification that opens the app's launcher activity with the String extra
 * NOTIFICATION_URI = uri. Started without a title it posts nothing.
 */
package org.android.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class NotificationService extends Service {

	private static final String CHANNEL_ID = "push";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("title") != null) {
			Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
			open.putExtra("NOTIFICATION_URI", intent.getStringExtra("uri"));
			PendingIntent pending = PendingIntent.getActivity(this, startId, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			builder.setSmallIcon(getApplicationInfo().icon)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("message"))
					.setContentIntent(pending)
					.setAutoCancel(true);
			manager.notify(startId, builder.build());
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
