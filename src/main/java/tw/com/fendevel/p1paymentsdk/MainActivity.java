/*
 * Static helpers let any activity open a phone-billing screen with user and game extras, a Play
 * Store listing, or a web page. Each one starts its intent for result with request code 1.
 * onCreate only defers to the superclass.
 */
package tw.com.fendevel.p1paymentsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.phonebilling.Billing;

public class MainActivity extends Activity{
	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }	
	
	/**
	 * The caller's onActivityResult gets request code 1, the same code the other helpers use, so
	 * the code alone does not tell which screen returned.
	 */
	public static void WasabiiPayment(Activity Act, String UserID, String GameType){
		Intent intent = new Intent();
		intent.setClass(Act, Billing.class);
		intent.putExtra("UserID",UserID);
		intent.putExtra("GameType",GameType);
		Act.startActivityForResult(intent, 1);
	}
	
	public static void OpenGooglePlay(Activity Act, String PackageName){
		Uri uri = Uri.parse("market://details?id=" + PackageName); 
		Intent GoToMarket = new Intent(Intent.ACTION_VIEW, uri); 
		try { 
			Act.startActivityForResult(GoToMarket, 1);
		} 
		catch (ActivityNotFoundException e) { 
			// Used only when no app handles the market scheme; this web-listing start has no catch
			// of its own.
			Act.startActivityForResult(new Intent(Intent.ACTION_VIEW, 
			Uri.parse("http://play.google.com/store/apps/details?id=" + PackageName)), 1); 
		} 
	}
	
	public static void OpenWebBrowser(Activity Act, String HttpPath){
		Uri uri = Uri.parse("http://" + HttpPath); 
		Intent GoToWeb = new Intent(Intent.ACTION_VIEW, uri); 
		try { 
			Act.startActivityForResult(GoToWeb, 1);
		} 
		catch (ActivityNotFoundException e) { 
			// No app views the page: the system chooser says so instead of a crash.
			Act.startActivityForResult(Intent.createChooser(GoToWeb, null), 1); 
		} 
	}
}
