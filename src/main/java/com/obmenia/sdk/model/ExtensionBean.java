package com.obmenia.sdk.model;

/**
 * Extra data handed to SDKCallBack.onExtension.
 */
public class ExtensionBean {
}
