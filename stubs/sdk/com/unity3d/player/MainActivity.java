/*
 * Stand-in for the game's own com.unity3d.player.MainActivity, the host's part: the Unity game's
 * activity, built on the SDK's MainBaseActivity, which keeps itself in currentActivity when it
 * is created (MainBaseActivity.installApk hands that to the file provider).
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends MainBaseActivity {
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }
}
