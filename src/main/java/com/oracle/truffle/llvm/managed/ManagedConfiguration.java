/*
 * Managed-mode configuration: adds a managed memory object, a library locator fixed to Linux on
 * AMD64 and a toolchain configuration to the loader, intrinsics and platform capability that the
 * base class holds. The constructor reads the factory's option values once and keeps them, and
 * createNodeFactory hands those same options to each node factory it builds. The static isEnabled
 * checks read the option set of the current context or of a given environment.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.InternalResource;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.llvm.managed.intrinsics.platform.utimens.LLVMSulong_utimensLibrary;
import com.oracle.truffle.llvm.intrinsics.utimens.LLVMSyscallErrors;
import com.oracle.truffle.llvm.runtime.ContextExtension;
import com.oracle.truffle.llvm.runtime.InternalLibraryLocator;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.ToolchainConfig;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;

public final class ManagedConfiguration extends BaseConfiguration {

    private final ManagedConfigurationFactory.Options options;
    private final ManagedMemory memory;
    private final InternalLibraryLocator libraryLocator;

    ManagedConfiguration(LLVMLanguage language, ContextExtension.Registry capabilities, ManagedConfigurationFactory.Options options) {
        super(new LLVMSulong_utimensLibrary(options.loadCxxLibraries), new ManagedIntrinsicProvider(language));

        // Only hands the registry a way to build the syscall errors extension; the constructor
        // reference is not called here.
        capabilities.register(LLVMSyscallErrors.class, LLVMSyscallErrors::new);

        this.options = options;
        // Both pointer-protection flags are fixed when this configuration is built, so the memory
        // object does not read options again.
        this.memory = new ManagedMemory(options.deadPointerProtection, options.partialPointerConversion);
        this.libraryLocator = InternalLibraryLocator.create("managed", language, InternalResource.OS.LINUX, InternalResource.CPUArchitecture.AMD64);
    }

    public NodeFactory createNodeFactory(LLVMLanguage language, DataLayout targetDataLayout) {
        // nativeMode is passed as true, so boxGlobals returns false on every factory built here
        // and the native stack layout is used.
        return new ManagedNodeFactory(language, targetDataLayout, true, options);
    }

    /**
     * Kept out of compiled code by the boundary, since it looks up the current context and its
     * environment at run time.
     */
    @CompilerDirectives.TruffleBoundary
    public static boolean isEnabled() {
        return isEnabledIn(LLVMLanguage.getContext().getEnv());
    }

    @CompilerDirectives.TruffleBoundary
    public static boolean isEnabledIn(TruffleLanguage.Env env) {
        return ManagedConfigurationFactory.isManagedModeEnabled(env.getOptions());
    }

    @Override
    public <C extends LLVMCapability> C getCapability(Class<C> capabilityType) {
        // One memory object answers both capability types, so callers asking for generic memory
        // and those asking for the managed interface get the same instance.
        if (capabilityType == LLVMMemory.class || capabilityType == ManagedMemoryCapability.class) {
            return capabilityType.cast(memory);
        } else if (capabilityType == ToolchainConfig.class) {
            // The toolchain configuration is the shared singleton, not a per-configuration object;
            // any other type falls through to the base class.
            return capabilityType.cast(ManagedToolchainConfig.getInstance());
        } else if (capabilityType == InternalLibraryLocator.class) {
            return capabilityType.cast(libraryLocator);
        } else {
            return super.getCapability(capabilityType);
        }
    }
}
