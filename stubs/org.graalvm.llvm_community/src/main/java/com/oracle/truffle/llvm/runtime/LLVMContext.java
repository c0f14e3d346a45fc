// Stand-in for the host's per-context state: its environment and the context extensions registered for it.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.TruffleLanguage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LLVMContext implements ContextExtension.Registry {

    private final TruffleLanguage.Env env;
    private final Map<Class<?>, ContextExtension.Factory<?>> extensionFactories = new ConcurrentHashMap<>();

    LLVMContext(TruffleLanguage.Env env) {
        this.env = env;
    }

    public TruffleLanguage.Env getEnv() {
        return env;
    }

    @Override
    public <T extends ContextExtension> void register(Class<T> type, ContextExtension.Factory<T> factory) {
        extensionFactories.put(type, factory);
    }
}
