/*
 * Stand-in for the UC game SDK's exception, which is not served: initSdk throws it when it has no
 * activity to run in.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
