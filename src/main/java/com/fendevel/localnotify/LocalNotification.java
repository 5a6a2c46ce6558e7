/*
 * Schedules, cancels and clears Android local notifications for a Unity app, using static state
 * that holds one Activity. Initialize or Init must store a non-null Activity first, because every
 * scheduling and cancel method posts its work to that Activity's UI thread through
 * get_MainActivity(). The ticks and seconds overloads of sendNotification turn their time into a
 * Date and pass it to the Date overload. That overload packs the texts and a key into a broadcast
 * Intent for NotificationReceiver and registers it with AlarmManager. The same key names the alarm
 * for cancelNotification and, once the receiver shows it, the notification for cancelNotified.
 */
package com.fendevel.localnotify;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;

public class LocalNotification
{
	public static final String Notify_TAG = "LocalNotification";

	private static boolean m_isInited = false;
	private static boolean m_isCallUnity = true;

	/**
	 * Shared by every method below; each one dereferences it on the calling thread to reach
	 * runOnUiThread.
	 */
	private static Activity m_mainActivity = null;
	
	public static Activity get_MainActivity()
	{
		return m_mainActivity;
	}
	public static void set_MainActivity(Activity m_mainActivity) {
		LocalNotification.m_mainActivity = m_mainActivity;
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
	   // A null Activity is stored as is and only logged, so later calls that post through
	   // get_MainActivity() need a later Initialize with a real Activity.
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
    	// A null currentActivity is logged by Initialize and again below.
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
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void sendNotification(String tickerText, String title,String message,long utcTicks, boolean isRepeatDay,int primary_key)
    {
    	//.NET ticks to java
    	final long TICKS_AT_EPOCH = 621355968000000000L;
    	final long TICKS_PER_MILLISECOND = 10000;
    	// Converts .NET ticks (100 ns units since year 1) to Unix epoch milliseconds, with long
    	// division truncating toward zero. For example, utcTicks = 621355968000010000 gives
    	// (10000) / 10000 = 1 ms after the epoch.
    	final long unixMillis = ( utcTicks - TICKS_AT_EPOCH ) / TICKS_PER_MILLISECOND;
    	
    	final String f_TickerText = tickerText;
    	final String f_Title	  = title;
    	final String f_Message	  = message;
    	final boolean f_isRepeatDay = isRepeatDay;//毎日同じ時間に鳴るかどうか
    	final int     f_Primary_key = primary_key;
    	
    	final Date newDate = new Date(unixMillis);
    	
    	// Only passes the precomputed Date on. The Date overload posts again, so the alarm is
    	// registered after a second trip through the UI thread queue.
    	get_MainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	sendNotification( f_TickerText, f_Title, f_Message, newDate, f_isRepeatDay,f_Primary_key);
            }
    	});
        
    }

    /**
     * Always schedules a one-shot alarm. The target time is measured when the posted runnable
     * runs, not when this method is called.
     */
    public static void sendNotification(String tickerText, String title,String message,int addSeconds, int primary_key)
    {
    	final String f_TickerText = tickerText;
    	final String f_Title	  = title;
    	final String f_Message	  = message;
    	final int     f_addSeconds = addSeconds;
    	final int  f_Primary_key = primary_key;
    	
    	get_MainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            	Calendar calendar = Calendar.getInstance();
            	calendar.setTimeInMillis(System.currentTimeMillis());
            	// Calendar.add carries over into minutes, hours and days. For example, 90 seconds
            	// added at 10:59:00 gives 11:00:30, and a negative addSeconds moves the time back.
            	calendar.add(Calendar.SECOND, f_addSeconds);
            	Date newDate = calendar.getTime();
            	sendNotification( f_TickerText, f_Title, f_Message, newDate, false ,f_Primary_key);
            }
    	});
        
    }
    
    @SuppressWarnings("deprecation")
    public static void sendNotification(String tickerText, String title,String message, Date unixDate, boolean isRepeatDay,int primary_key)
    {
    	final String f_TickerText = tickerText;
    	final String f_Title	  = title;
    	final String f_Message	  = message;
    	final Date   f_unixDate = unixDate;
    	final int  f_Primary_key = primary_key;
    	final boolean f_isRepeatDay = isRepeatDay;//毎日同じ時間に鳴るかどうか
    	
    	get_MainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = get_MainActivity();
                // The application context builds the Intent, the PendingIntent and the
                // AlarmManager lookup, so none of them holds on to the Activity.
                Context context = activity.getApplicationContext();
                Intent intent = new Intent(context, NotificationReceiver.class);
                intent.putExtra("TICKERTEXT", f_TickerText);
                intent.putExtra("TITLE", f_Title);
                intent.putExtra("MESSAGE", f_Message);
                
                int primary_key = f_Primary_key;
                // Only -1 asks for a generated key. Any other value, including other negatives, is
                // used unchanged as the alarm request code and as the notification id.
                if(primary_key==-1)	//自動でValue値を割り振る事も可能
                {
                	long time = new Date().getTime();
                	String timeStr = String.valueOf( time );
               	 	// Keeps the last five digits of the current epoch millis, giving 0 to 99999;
               	 	// for example 1700000012345 gives 12345. A key that still has a pending alarm
               	 	// is skipped, so a generated key replaces none.
               	 	String last5Str = timeStr.substring( timeStr.length() - 5 );
               	 	primary_key = Integer.parseInt( last5Str );
               	 	while ( PendingIntent.getBroadcast( context, primary_key, intent, PendingIntent.FLAG_NO_CREATE ) != null )
               	 	{
               	 		primary_key = ( primary_key + 1 ) % 100000;
               	 	}
                }
                // NotificationReceiver reads this extra as its notification id, so the alarm and
                // the notification it shows share one key.
                intent.putExtra("PRIMARY_KEY", primary_key);
                
				
                // PendingIntent matching ignores extras, so an existing key with this receiver
                // reuses the same PendingIntent with the new texts. Setting an alarm for an equal
                // PendingIntent replaces the earlier one, so scheduling twice with a key keeps
                // only the latest time and texts.
                PendingIntent sender = PendingIntent.getBroadcast(context, //
                        primary_key /*値重複の可能性は*/, //
                                                      /* 登録済のものと識別する為の情報 */intent, //
                                                      /* PendingIntenを生成する為に必要なフラグを指定する */PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(f_unixDate);
                
                // The repeating alarm first fires at the given time and then once per INTERVAL_DAY
                // (24 hours) until it is cancelled.
                if( f_isRepeatDay )
                {
	                alarm.setRepeating(AlarmManager.RTC_WAKEUP, //
	                                   calendar.getTimeInMillis(), //
	                                   AlarmManager.INTERVAL_DAY, //
	                                   sender);
                }
                else
                {
	                alarm.set(AlarmManager.RTC_WAKEUP, //
	                              calendar.getTimeInMillis(), //
	                              sender);
                }

            }
    	});
    }

    /**
    @brief アラームキャンセル
    @param primary_key アラームセット時に指定したキー
    */
   public static void cancelNotification(int primary_key)
   {
	   final int f_Primary_key = primary_key;

	   get_MainActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               Activity activity = get_MainActivity();
               Context context = activity.getApplicationContext();
               Intent intent = new Intent(context, NotificationReceiver.class);
           
               // The Intent carries no extras, yet it still matches the one built in
               // sendNotification because matching ignores extras. With FLAG_NO_CREATE, the result
               // is null when no PendingIntent with this key exists.
               PendingIntent sender = PendingIntent.getBroadcast( context, //
						f_Primary_key, //
						intent, //
						PendingIntent.FLAG_NO_CREATE ); // 第四引数の登録済のものと当てはめる
				
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
			   try
               {
					if ( sender != null )
					{
						Log.i("Unity", "cancel alarm");
						// Cancels the pending or repeating alarm only. A notification already on
						// screen stays until cancelNotified removes it.
						alarm.cancel(sender);
					}
					else
					{
						Log.i("Unity", "sender == null");
					}
			   }
			   catch ( Exception e )
			   {
					Log.i("Unity", "AlarmManager update was not canceled." + e.toString());
			   }
           }
       });
   }
   /**
   @brief 通知を表示中に削除
   @param primary_key 通知セット時のID
  */
  public static void cancelNotified(int primary_key)
  {
	   final int f_Primary_key = primary_key;
	   
	   get_MainActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               Activity activity = get_MainActivity();
               NotificationManager mNotificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
               // Works because NotificationReceiver posts with the PRIMARY_KEY extra as its id. A
               // key with no shown notification has no effect.
               mNotificationManager.cancel( f_Primary_key );
           }
       });
  }
  /**
  @brief 通知を表示中に全て削除
 */
 public static void cancelNotifiedAll()
 {
	   get_MainActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
              Activity activity = get_MainActivity();
              NotificationManager mNotificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
              // Removes every notification this app has posted, whatever its key, but leaves
              // scheduled alarms in place.
              mNotificationManager.cancelAll();
          }
      });
 }
}
