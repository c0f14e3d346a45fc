// Stand-in for the host's node that allocates the area of a call's variadic arguments.
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class VarargsAreaStackAllocationNode extends LLVMNode {

    public abstract LLVMPointer executeWithTarget(VirtualFrame frame, long size);
}
