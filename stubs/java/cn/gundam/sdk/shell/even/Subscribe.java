// A plain stand-in for the UC game SDK: marks a receiver method as the handler of one event.
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /** The event number, e.g. 1 init ok, 4 login ok, 7 order ok, 8 pay exited, 15 exit. */
    int event();
}
