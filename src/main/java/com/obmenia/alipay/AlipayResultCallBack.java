package com.obmenia.alipay;

/**
 * The result callback MobileSecurePayer takes; it calls nothing on it.
 */
public interface AlipayResultCallBack {
}
