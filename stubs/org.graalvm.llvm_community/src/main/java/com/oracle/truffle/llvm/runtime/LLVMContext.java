// Stand-in for the host's per-context state: its environment.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.TruffleLanguage;

public final class LLVMContext {

    private final TruffleLanguage.Env env;

    public LLVMContext(TruffleLanguage.Env env) {
        this.env = env;
    }

    public TruffleLanguage.Env getEnv() {
        return env;
    }
}
