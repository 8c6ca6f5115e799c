/*
 * Logs provider creation, then returns whatever FileProvider's own creation returns.
 */
package com.obmenia.sdk.provider;

import com.obmenia.sdk.log.Log;

public class BeAssistProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        Log.i("application BeAssistProvider");
        return super.onCreate();
    }
}
