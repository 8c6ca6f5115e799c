package com.obmenia.sdk.activity;

import android.app.Activity;

/**
 * The web pay page.
 */
public class WebReActivity extends Activity {
}
