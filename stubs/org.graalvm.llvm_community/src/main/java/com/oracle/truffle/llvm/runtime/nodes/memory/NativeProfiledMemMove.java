// Stand-in for the host's native memmove node: moves bytes between native addresses through the language's memory.
package com.oracle.truffle.llvm.runtime.nodes.memory;

import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public abstract class NativeProfiledMemMove extends LLVMNode {

    // Moves length bytes from source to target; overlapping ranges are copied in the safe direction.
    public void executeWithTarget(LLVMNativePointer source, LLVMNativePointer target, long length) {
        LLVMMemory memory = getLanguage().getLLVMMemory();
        long from = source.asNative();
        long to = target.asNative();
        if (Long.compareUnsigned(to - from, length) >= 0) {
            for (long i = 0; i < length; i++) {
                memory.putI8(this, to + i, memory.getI8(this, from + i));
            }
        } else {
            for (long i = length - 1; i >= 0; i--) {
                memory.putI8(this, to + i, memory.getI8(this, from + i));
            }
        }
    }
}
