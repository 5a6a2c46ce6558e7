// Stand-in for Unity's engine class, which the game brings: only the current Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
