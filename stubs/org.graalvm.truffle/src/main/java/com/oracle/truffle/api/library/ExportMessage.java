// Stand-in for the host's marker of a method that implements a library message.
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
@Repeatable(ExportMessage.Repeat.class)
public @interface ExportMessage {

    String name() default "";

    Class<? extends Library> library() default Library.class;

    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.METHOD})
    @interface Repeat {

        ExportMessage[] value();
    }
}
