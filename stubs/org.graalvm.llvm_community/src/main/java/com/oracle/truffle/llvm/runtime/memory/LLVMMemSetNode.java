// Stand-in for the host's memset node: the type of the node that fills memory at a pointer.
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;

public abstract class LLVMMemSetNode extends LLVMNode {

    // Sets length bytes at address (a pointer) to value.
    public abstract void executeWithTarget(Object address, byte value, long length);
}
