// Stand-in for the host's address comparison: whether two i64 or pointer values name the same address.
package com.oracle.truffle.llvm.runtime.nodes.op;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public abstract class LLVMAddressEqualsNode extends LLVMNode {

    public abstract static class Operation extends LLVMNode {

        // Managed pointers are equal when they name the same object at the same offset; i64 values
        // and native pointers when their addresses are equal; a managed pointer equals no address.
        public boolean executeWithTarget(Object a, Object b) {
            if (a instanceof LLVMManagedPointer || b instanceof LLVMManagedPointer) {
                return a instanceof LLVMManagedPointer && b instanceof LLVMManagedPointer && ((LLVMManagedPointer) a).getObject() == ((LLVMManagedPointer) b).getObject() &&
                                ((LLVMManagedPointer) a).getOffset() == ((LLVMManagedPointer) b).getOffset();
            }
            return address(a) == address(b);
        }

        private static long address(Object value) {
            return value instanceof LLVMNativePointer ? ((LLVMNativePointer) value).asNative() : (long) value;
        }
    }
}
