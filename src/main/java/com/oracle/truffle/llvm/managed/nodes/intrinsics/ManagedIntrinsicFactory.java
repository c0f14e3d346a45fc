package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

/**
 * Nodes of the intrinsics that managed mode replaces.
 */
public final class ManagedIntrinsicFactory {

    private ManagedIntrinsicFactory() {
    }

    /**
     * sulong_native_identity gives back its argument; in managed mode the value does not pass
     * through native code, so a managed pointer stays managed.
     */
    public static LLVMExpressionNode createNativeIdentity(LLVMExpressionNode value) {
        // No conversion of the value happens: what the child gives is what the caller gets.
        return new NativeIdentityNode(value);
    }

    private static final class NativeIdentityNode extends LLVMExpressionNode {

        @Node.Child private LLVMExpressionNode value;

        NativeIdentityNode(LLVMExpressionNode value) {
            this.value = value;
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            return value.executeGeneric(frame);
        }
    }
}
