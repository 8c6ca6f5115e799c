package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

/**
 * function: 授权与支付结果回调
 */

public interface AuthPayListener {

    /**
     * 授权结果回调
     * @param authType 结果类型
     * @param message 结果描述
     * @param authCode 用户信息
     * @param freeSDK 附加标志
     */
    void onAuthResult(int authType, String message, SDKUser authCode, boolean freeSDK);

    /**
     * 支付结果回调
     * @param payType 结果类型
     * @param message 结果描述
     * @param payCode 支付参数
     */
    void onPayResult(int payType, String message, PayParams payCode);

    /**
     * 通用结果回调
     * @param type 结果类型
     * @param message  结果回调信息
     */
    void onResult(int type, String message);
}
