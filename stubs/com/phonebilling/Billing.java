// Stand-in for the billing SDK's payment screen, which the game brings: it answers unpaid.
package com.phonebilling;

import android.app.Activity;
import android.os.Bundle;

public class Billing extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
