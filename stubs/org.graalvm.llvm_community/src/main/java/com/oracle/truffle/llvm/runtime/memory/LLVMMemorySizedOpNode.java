// Stand-in for the host's node that works on a pointer and a size (protecting or freeing the globals block).
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class LLVMMemorySizedOpNode extends LLVMNode {

    public abstract void execute(LLVMPointer addr, long size);
}
