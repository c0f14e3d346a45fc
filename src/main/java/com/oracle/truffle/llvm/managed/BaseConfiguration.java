/*
 * Supplies the capabilities shared by every configuration built on this class: a loader created
 * per instance, plus an intrinsic provider and a platform capability handed in by the subclass
 * constructor. getCapability matches the requested class and returns the stored object, or null
 * for any other class, so subclasses override it and fall back to this version for these three.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.llvm.DefaultLoader;
import com.oracle.truffle.llvm.intrinsics.utimens.PlatformCapabilityProvider;
import com.oracle.truffle.llvm.runtime.LLVMIntrinsicProvider;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.PlatformCapability;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;

public abstract class BaseConfiguration implements Configuration {

    /**
     * Created here rather than passed in, so every subclass gets a DefaultLoader without supplying
     * one.
     */
    private final LLVMLanguage.Loader loader = new DefaultLoader();
    private final LLVMIntrinsicProvider intrinsicProvider;
    private final PlatformCapabilityProvider<?> platformCapability;

    protected BaseConfiguration(PlatformCapabilityProvider<?> platformCapability, AbstractIntrinsicProvider intrinsicProvider) {
        this.intrinsicProvider = intrinsicProvider;
        this.platformCapability = platformCapability;
    }

    @Override
    public <C extends LLVMCapability> C getCapability(Class<C> capabilityType) {
        // Classes are compared by identity, so asking for a subtype or supertype of these three
        // types matches nothing and yields null.
        if (capabilityType == LLVMLanguage.Loader.class) {
            return capabilityType.cast(loader);
        } else if (capabilityType == LLVMIntrinsicProvider.class) {
            return capabilityType.cast(intrinsicProvider);
        } else if (capabilityType == PlatformCapability.class) {
            return capabilityType.cast(platformCapability);
        }
        return null;
    }
}
