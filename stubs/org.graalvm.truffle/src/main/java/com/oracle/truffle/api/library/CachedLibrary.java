// Stand-in for the host's marker of a library parameter bound to a receiver expression.
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER})
public @interface CachedLibrary {

    String value() default "";

    // A library dispatched on each call, caching up to this many receiver kinds.
    String limit() default "";
}
