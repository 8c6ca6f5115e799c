/*
 * A reply with no fields beyond BaseData's ret, msg and sessionId.
 */
package com.obmenia.sdk.model;

public class GetVerificationCodeResult extends BaseData {
}
