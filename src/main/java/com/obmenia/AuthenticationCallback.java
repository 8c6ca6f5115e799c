/*
 * Callback pair: success delivers an FcmData.FcmDataInfo, failure carries no data.
 */
package com.obmenia;

import com.obmenia.sdk.model.FcmData;

public interface AuthenticationCallback {
    public void onSuccess(FcmData.FcmDataInfo fcmBean);
    public void onFail();
}
