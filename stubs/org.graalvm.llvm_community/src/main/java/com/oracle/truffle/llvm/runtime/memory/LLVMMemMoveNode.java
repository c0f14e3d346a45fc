// Stand-in for the host's memmove node: the type of the node that copies memory between pointers.
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;

public abstract class LLVMMemMoveNode extends LLVMNode {

    // Copies length bytes from source to dest (both pointers); the ranges may overlap.
    public abstract void executeWithTarget(Object dest, Object source, long length);
}
