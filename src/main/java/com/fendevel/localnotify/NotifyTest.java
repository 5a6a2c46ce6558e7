/*
 * Posts one immediate test notification for a Unity app, with fixed texts and a random id. Like
 * LocalNotification, it keeps a static Activity that Initialize or Init must set before
 * sendNotification, which dereferences it and runs on that Activity's UI thread. Tapping the
 * notification reorders the Unity player activity to the front. The small icon comes from
 * NotificationReceiver.getNotificationIcon, and the same drawable is decoded as the large icon.
 */
package com.fendevel.localnotify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotifyTest
{
	public static final String Notify_TAG = "NotifyTest";

	private static boolean m_isInited = false;
	private static boolean m_isCallUnity = true;

	/**
	 * Separate from the Activity that LocalNotification holds, so each class needs its own
	 * Initialize or Init call.
	 */
	private static Activity m_mainActivity = null;
	
	public static Activity get_MainActivity()
	{
		return m_mainActivity;
	}
	public static void set_MainActivity(Activity m_mainActivity) {
		NotifyTest.m_mainActivity = m_mainActivity;
	}
	
	/**
     * Unityを呼び出すかどうかの設定
     */
    public static void SetIsCallUnity(boolean isCall)
    {
        m_isCallUnity = isCall;
    }
    
    /**
    @brief Initialize
    */
   public static void Initialize(Activity act)
   {
	   // Set before the null check, so it is true even when the Activity passed in is null.
	   m_isInited = true;
	   
	   //Main Activity
	   set_MainActivity( act );
	   if ( get_MainActivity() == null )
	   {
		   Log.e(Notify_TAG, "m_mainActivity == Null");
		   return;
	   }
	   
	   // TODO Activityが廃棄/再生成された時にどうするか。
	   // とりあえず、インスタンスの生存確認だけ行う。
	   get_MainActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
                 if (get_MainActivity() == null)
                 {
                   	Log.e(Notify_TAG, "m_mainActivity == Null");
                 }
                 else
                 {
                	 m_isInited = true;
                 }
           }
       });
   }
  
    /**
     * Unity Initialize
     */
    public static void Init()
    {
        // Same order as LocalNotification.Init: a null currentActivity is logged by Initialize
        // first.
        Initialize(UnityPlayer.currentActivity);

    	if ( UnityPlayer.currentActivity != null )
	 	{
    		Log.e(Notify_TAG, UnityPlayer.currentActivity.toString());
	 	}
    	else
    	{
    		Log.e(Notify_TAG, "Null");
    	}
    }

	public static void sendNotification()
	{
	    get_MainActivity().runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            Log.i("Unity", "START sendNotification()");

	            Activity activity = get_MainActivity();
	            Context context = activity.getApplicationContext();

	            Class<?> playerActivityClass = null;
	            try
	            {
	                // Uses the Activity's class loader; if the Unity player class is missing,
	                // nothing is shown.
	                playerActivityClass = activity.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
	            }
	            catch (ClassNotFoundException e)
	            {
	                e.printStackTrace();
	                return;
	            }

	            // 通知ID作成（ランダム値をIDにする)
                int id = (int)(10000 * Math.random()) + 1;

	            Intent playerIntent = new Intent(context, playerActivityClass);
	            playerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

	            // Shares request code 0 with NotificationReceiver, so both use the same content
	            // PendingIntent.
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 第四引数の登録済のものと当てはめる

	            PackageManager pm = context.getPackageManager();
				try
				{
					// The returned info is discarded; a NameNotFoundException ends the method
					// before any notification is posted.
					pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
					return;
				}

	            int appIconResId = NotificationReceiver.getNotificationIcon(context);
				// Decodes the same drawable chosen for the small icon, so the large icon follows
				// the same API-level choice.
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIconResId);

	            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	            builder.setContentIntent(contentIntent);
	            builder.setTicker( "Ticker" );
				builder.setSmallIcon(appIconResId);// アイコン画像(drawable配下の画像をR.drawable.IDでResourceIDから取得可能)
	            builder.setContentTitle( "ContentTitle" );
	            builder.setContentText( "ContentText" );
                builder.setLargeIcon(largeIcon);
	            builder.setWhen(System.currentTimeMillis()); // 通知時間の表示
	            builder.setDefaults(Notification.DEFAULT_ALL);// バイブレーション | LED | ノーマル
	            builder.setAutoCancel(true); // 通知バーでタップ時に消す
	            // 引数１でid
	            NotificationManager mNotificationManager  = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	            // Math.random() is in [0, 1), so the id is 1 to 10000. Two calls that draw the
	            // same id replace each other's notification, and the id can also equal a key used
	            // by LocalNotification.
	            mNotificationManager.notify(id , builder.build());

	            Log.i("Unity", "END sendNotification()");
	        }
	    });
	}
}
