// Stand-in for the host's node that reads a zero-terminated C string from memory.
package com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;

public abstract class LLVMReadStringNode extends LLVMNode {

    public abstract String executeWithTarget(Object address);
}
