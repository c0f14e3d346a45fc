package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.LLVMIntrinsicProvider;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

import java.util.Map;

import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionValues;

/**
 * The runtime the tests run on: a current language in managed mode whose active configuration
 * hands out a ManagedMemory built from the given option values and a ManagedIntrinsicProvider. The
 * one place to switch to the configuration factory once it exists.
 */
public final class ManagedTestRuntime {

    private ManagedTestRuntime() {
    }

    /**
     * Starts a runtime with llvm.deadPointerProtection and llvm.partialPointerConversion set to
     * the given values.
     */
    public static void start(String deadPointerProtection, boolean partialPointerConversion) {
        Map<OptionKey<?>, Object> values = Map.of(ManagedOptions.MANAGED, true,
                        ManagedOptions.DEAD_POINTER_PROTECTION, ManagedOptions.DeadPointerProtection.valueOf(deadPointerProtection),
                        ManagedOptions.PARTIAL_POINTER_CONVERSION, partialPointerConversion);
        OptionValues options = new OptionValues() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(OptionKey<T> key) {
                return values.containsKey(key) ? (T) values.get(key) : key.getDefaultValue();
            }
        };
        LLVMLanguage language = new LLVMLanguage(new TruffleLanguage.Env(options));
        ManagedMemory memory = new ManagedMemory(options.get(ManagedOptions.DEAD_POINTER_PROTECTION), options.get(ManagedOptions.PARTIAL_POINTER_CONVERSION));
        ManagedIntrinsicProvider intrinsics = new ManagedIntrinsicProvider(language);
        language.setActiveConfiguration(new Configuration() {
            @Override
            public <C extends LLVMCapability> C getCapability(Class<C> capabilityType) {
                if (capabilityType == LLVMIntrinsicProvider.class) {
                    return capabilityType.cast(intrinsics);
                }
                return capabilityType == LLVMMemory.class || capabilityType == ManagedMemoryCapability.class ? capabilityType.cast(memory) : null;
            }
        });
    }

    /**
     * The node of an intrinsic as the host asks the configuration's provider for it: a call with
     * no stack (args[0]) and the given argument values.
     */
    public static LLVMExpressionNode intrinsic(String name, Object... arguments) {
        LLVMExpressionNode[] args = new LLVMExpressionNode[arguments.length + 1];
        for (int i = 0; i < arguments.length; i++) {
            args[i + 1] = constant(arguments[i]);
        }
        return LLVMLanguage.get(null).getActiveConfiguration().getCapability(LLVMIntrinsicProvider.class).generateIntrinsicNode(name, args);
    }

    public static LLVMExpressionNode constant(Object value) {
        return new LLVMExpressionNode() {
            @Override
            public Object executeGeneric(VirtualFrame frame) {
                return value;
            }
        };
    }
}
