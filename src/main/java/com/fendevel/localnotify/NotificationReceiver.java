/*
 * Receives the broadcast scheduled by LocalNotification and turns its extras into a visible
 * notification. It reads the ticker, title, message and key from the Intent, builds a tap action
 * that brings the Unity player activity to the front, and posts an expandable notification with
 * the key as its id. getNotificationIcon picks the small icon by drawable name and API level, and
 * NotifyTest also uses it.
 */
package com.fendevel.localnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("Unity", "onReceive");

        String tickerText = intent.getStringExtra("TICKERTEXT");
        String title = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("MESSAGE");
        // If the extra is absent the id is 0, and posting with an existing id replaces that
        // notification.
        int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);

        Class<?> playerActivityClass = null;
        try
        {
            // Loaded by name; if the class is missing, the stack trace is printed and no
            // notification is shown.
            playerActivityClass = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        Intent playerIntent = new Intent(context, playerActivityClass);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 is shared by every notification, so they all use one content
        // PendingIntent, whose Intent FLAG_UPDATE_CURRENT refreshes.
        PendingIntent contentIntent = PendingIntent.getActivity(context, //
                0, //
                playerIntent, //
                PendingIntent.FLAG_UPDATE_CURRENT); // 第四引数の登録済のものと当てはめる
        int appIconResId = getNotificationIcon(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(tickerText);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(appIconResId);
        builder.setWhen(System.currentTimeMillis()); // 通知時間の表示
        builder.setDefaults(Notification.DEFAULT_ALL);// バイブレーション | LED | ノーマル
        builder.setAutoCancel(true); // 通知バーでタップ時に消す

        // Lets the expanded notification show the whole message; bigTextStyle.build() returns the
        // notification built from the builder above.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(title);
        // 引数１でid
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(primary_key,
             bigTextStyle.build());
    }

    // Lollipop以降はシルエットアイコン、それ以前はアプリアイコンを使う
    public static int getNotificationIcon( Context context )
	{

	    // getIdentifier returns 0 when a drawable with that name is absent from the app package.
	    int drawableId_ic_fendevel_notify_silhouette = context.getResources().getIdentifier("ic_fendevel_notify_silhouette","drawable", context.getPackageName());
		int drawableId_ic_launcher	= context.getResources().getIdentifier("ic_launcher" ,"drawable", context.getPackageName());
		int drawableId_ic_app_icon	= context.getResources().getIdentifier("app_icon" ,"drawable", context.getPackageName());

		// LOLLIPOP is API level 21; at that level and above, only the silhouette drawable is used,
		// and it is 0 when absent.
		boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		
		// Falls back by name: if app_icon is absent (id 0), ic_launcher is used, and if both are
		// absent the result is 0.
		int drawableId_finaluse_app_icon = ( drawableId_ic_app_icon != 0 ) ? drawableId_ic_app_icon : drawableId_ic_launcher;
		
		int result;
		if( whiteIcon )
		{
			result = drawableId_ic_fendevel_notify_silhouette;
		}
		else
		{
			result = drawableId_finaluse_app_icon; 
		}

	    return result;
	}
}
