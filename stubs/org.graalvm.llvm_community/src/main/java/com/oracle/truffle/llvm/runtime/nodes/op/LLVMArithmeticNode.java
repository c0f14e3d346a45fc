// Stand-in for the host's base of binary arithmetic nodes.
package com.oracle.truffle.llvm.runtime.nodes.op;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

public abstract class LLVMArithmeticNode extends LLVMExpressionNode {
}
