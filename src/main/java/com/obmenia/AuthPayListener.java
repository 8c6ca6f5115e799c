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
     * @param user 用户信息
     * @param isCallBackToCp 附加标志
     */
    void onAuthResult(int authType, String message, SDKUser user, boolean isCallBackToCp);

    /**
     * 支付结果回调
     * @param payType 结果类型
     * @param message 结果描述
     * @param payParams 支付参数
     */
    void onPayResult(int payType, String message, PayParams payParams);

    /**
     * 通用结果回调
     * @param type 结果类型
     * @param message  结果回调信息
     */
    void onResult(int type, String message);
}
