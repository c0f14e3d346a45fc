// Stand-in for the host's va_list alloca: a fresh va_list storage of the platform, which va_start fills.
package com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm.va;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.types.Type;

public final class LLVMVAListNodeGen extends LLVMExpressionNode {

    private LLVMVAListNodeGen() {
    }

    public static LLVMExpressionNode create(@SuppressWarnings("unused") Type type) {
        return new LLVMVAListNodeGen();
    }

    /**
     * Gives a plain Object here, not the platform's va_list storage.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
        return new Object();
    }
}
