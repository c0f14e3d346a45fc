// Stand-in for the host's native memset node: fills native memory through the language's memory.
package com.oracle.truffle.llvm.runtime.nodes.memory;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public abstract class NativeMemSetNode extends LLVMNode {

    public void executeWithTarget(LLVMNativePointer address, byte value, long length) {
        getLanguage().getLLVMMemory().memset(this, address, length, value);
    }
}
