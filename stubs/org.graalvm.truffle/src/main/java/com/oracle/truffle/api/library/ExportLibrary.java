// Stand-in for the host's marker of a class that exports a library.
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Repeatable; class-file retention hides it from reflection at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
@Repeatable(ExportLibrary.Repeat.class)
public @interface ExportLibrary {

    Class<? extends Library> value();

    Class<?> receiverType() default Void.class;

    boolean useForAOT() default false;

    int useForAOTPriority() default 0;

    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.TYPE})
    @interface Repeat {

        ExportLibrary[] value();
    }
}
