// Stand-in for the host's node that allocates a block of a size fixed when it is built (the globals block).
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class LLVMAllocateNode extends LLVMNode {

    public abstract LLVMPointer executeWithTarget();
}
