/*
 * Checks which activity each MainActivity entry point starts from the Unity player activity. Each
 * test reads the next activity started for a result and requires request code 1. The Google Play
 * test runs twice: once with Robolectric's default, where any intent counts as resolved, and once
 * with activity checking on and only an http browser registered.
 */
package tw.com.fendevel.p1paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.phonebilling.Billing;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private Activity player;

    @Before
    public void setUp()
    {
        player = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    private ShadowActivity.IntentForResult started()
    {
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        // Every entry point in this class starts its activity for a result with request code 1.
        assertEquals(1, started.requestCode);
        return started;
    }

    @Test
    public void wasabiiPaymentStartsBillingForAResult()
    {
        MainActivity.WasabiiPayment(player, "user", "game");
        Intent intent = started().intent;
        assertEquals(Billing.class.getName(), intent.getComponent().getClassName());
        assertEquals("user", intent.getStringExtra("UserID"));
        assertEquals("game", intent.getStringExtra("GameType"));
    }

    @Test
    public void openGooglePlayFallsBackToTheWebPageWithoutAStoreApp()
    {
        MainActivity.OpenGooglePlay(player, "PKG");
        assertEquals("market://details?id=PKG", started().intent.getDataString());

        shadowOf(player.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(browser, filter);
        MainActivity.OpenGooglePlay(player, "PKG");
        // Only the http browser registered above can resolve, so the web page with the same id is
        // started instead.
        assertEquals("http://play.google.com/store/apps/details?id=PKG", started().intent.getDataString());
    }

    @Test
    public void openWebBrowserViewsTheHttpPage()
    {
        MainActivity.OpenWebBrowser(player, "example.com/news");
        Intent intent = started().intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/news", intent.getDataString());
    }
}
