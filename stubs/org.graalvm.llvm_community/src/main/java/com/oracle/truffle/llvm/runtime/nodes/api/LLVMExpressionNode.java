// Stand-in for the host's expression node: a node that computes a value in a frame.
package com.oracle.truffle.llvm.runtime.nodes.api;

import com.oracle.truffle.api.frame.VirtualFrame;

public abstract class LLVMExpressionNode extends LLVMNode {

    public abstract Object executeGeneric(VirtualFrame frame);
}
