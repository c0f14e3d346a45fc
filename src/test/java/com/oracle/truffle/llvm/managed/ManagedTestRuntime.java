package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.LLVMIntrinsicProvider;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

import java.util.Map;

/**
 * The runtime the tests run on: the host's start in managed mode, with the configuration that the
 * configuration factory registered by the module gives for the options.
 */
public final class ManagedTestRuntime {

    private ManagedTestRuntime() {
    }

    /**
     * Starts a runtime with llvm.deadPointerProtection and llvm.partialPointerConversion set to
     * the given values.
     */
    public static LLVMLanguage start(String deadPointerProtection, boolean partialPointerConversion) {
        // Map.of rejects null values, so deadPointerProtection must not be null; create refuses an
        // unknown protection name.
        return LLVMLanguage.create(Map.of("llvm.managed", "true", "llvm.deadPointerProtection", deadPointerProtection,
                        "llvm.partialPointerConversion", Boolean.toString(partialPointerConversion)));
    }

    /**
     * The node factory of the managed configuration of a runtime started with no protections.
     */
    public static NodeFactory nodeFactory() {
        // Starts a fresh runtime on each call.
        LLVMLanguage language = start("NONE", false);
        return language.getActiveConfiguration().createNodeFactory(language, new DataLayout());
    }

    /**
     * The node of an intrinsic as the host asks the configuration's provider for it: a call with
     * no stack (args[0]) and the given argument values.
     */
    public static LLVMExpressionNode intrinsic(String name, Object... arguments) {
        // args[0] stays null, since it is the stack slot and these calls run without one.
        LLVMExpressionNode[] args = new LLVMExpressionNode[arguments.length + 1];
        for (int i = 0; i < arguments.length; i++) {
            args[i + 1] = constant(arguments[i]);
        }
        // Uses whichever runtime LLVMLanguage.get returns, so a test must start one before
        // building an intrinsic.
        return LLVMLanguage.get(null).getActiveConfiguration().getCapability(LLVMIntrinsicProvider.class).generateIntrinsicNode(name, args);
    }

    public static LLVMExpressionNode constant(Object value) {
        // Returns the same object on every execution, which lets tests check the identity of
        // results.
        return new LLVMExpressionNode() {
            @Override
            public Object executeGeneric(VirtualFrame frame) {
                return value;
            }
        };
    }
}
