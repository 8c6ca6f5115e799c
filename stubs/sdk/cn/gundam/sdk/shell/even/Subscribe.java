/*
 * Stand-in for the UC game SDK's event annotation, which is not served: marks a receiver's method
 * as the one UCGameSdk calls for the event numbered event().
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
