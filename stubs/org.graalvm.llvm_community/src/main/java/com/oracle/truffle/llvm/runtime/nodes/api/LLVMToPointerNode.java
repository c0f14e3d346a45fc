// Stand-in for the host's node that turns a value read from memory into a pointer.
package com.oracle.truffle.llvm.runtime.nodes.api;

import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class LLVMToPointerNode extends LLVMNode {

    // A pointer stays as it is; an i64 becomes the native pointer of that address.
    public LLVMPointer executeWithTarget(Object value) {
        if (value instanceof LLVMPointer) {
            return (LLVMPointer) value;
        }
        return LLVMNativePointer.create((long) value);
    }
}
