// Stand-in for the host's memmove node.
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;

public abstract class LLVMMemMoveNode extends LLVMNode {
}
