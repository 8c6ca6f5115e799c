/*
 * Stand-in for Unity's UnityPlayerActivity, the activity of a game exported from Unity (it comes
 * with the export, not as a served package). The SDK's MainBaseActivity extends it and calls only
 * what an Activity has, so it is a plain Activity here; the real one shows the Unity player.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
