// Stand-in for the host's specialization marker with its guards, limit and replaced specializations.
package com.oracle.truffle.api.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface Specialization {

    String[] guards() default {};

    String limit() default "";

    String[] replaces() default {};
}
