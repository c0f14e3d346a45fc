// Stand-in for the host's context extension: per-context state that a configuration registers a factory for.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.TruffleLanguage;

public interface ContextExtension {

    interface Factory<T extends ContextExtension> {

        T create(TruffleLanguage.Env env);
    }

    interface Registry {

        <T extends ContextExtension> void register(Class<T> type, Factory<T> factory);
    }
}
