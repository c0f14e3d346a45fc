// Stand-in for the host's ahead-of-time preparation marker and the interface of nodes that support it.
package com.oracle.truffle.api.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.nodes.RootNode;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface GenerateAOT {

    interface Provider {

        void prepareForAOT(TruffleLanguage<?> language, RootNode root);
    }
}
