// Stand-in for the host's LLVM language: the current language, its context and its active configuration.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;

public final class LLVMLanguage extends TruffleLanguage<LLVMContext> {

    private static volatile LLVMLanguage current;

    private final LLVMContext context;
    private volatile Configuration activeConfiguration;

    // The host creates one language with one context; it becomes the current one.
    public LLVMLanguage(TruffleLanguage.Env env) {
        this.context = new LLVMContext(env);
        current = this;
    }

    public static LLVMLanguage get(@SuppressWarnings("unused") Node node) {
        return current;
    }

    public static LLVMContext getContext() {
        return current.context;
    }

    public void setActiveConfiguration(Configuration configuration) {
        this.activeConfiguration = configuration;
    }

    public Configuration getActiveConfiguration() {
        return activeConfiguration;
    }

    public LLVMMemory getLLVMMemory() {
        return activeConfiguration.getCapability(LLVMMemory.class);
    }

    // Loads bitcode libraries; the host's loader.
    public interface Loader extends LLVMCapability {
    }
}
