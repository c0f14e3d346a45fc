// Stand-in for the host's intrinsic provider capability: the host asks it for the node of a function it intrinsifies.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

public interface LLVMIntrinsicProvider extends LLVMCapability {

    boolean isIntrinsified(String name);

    // The arguments as the call passes them: args[0] is the stack, the function's arguments follow.
    // Null for a name that is not intrinsified.
    LLVMExpressionNode generateIntrinsicNode(String name, LLVMExpressionNode[] args);
}
