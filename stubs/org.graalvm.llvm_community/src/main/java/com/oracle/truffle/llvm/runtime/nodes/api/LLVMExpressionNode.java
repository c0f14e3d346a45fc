// Stand-in for the host's expression node: a node that computes a value in a frame.
package com.oracle.truffle.llvm.runtime.nodes.api;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

public abstract class LLVMExpressionNode extends LLVMNode {

    public abstract Object executeGeneric(VirtualFrame frame);

    // A result that is not an int comes back inside the exception.
    public int executeI32(VirtualFrame frame) throws UnexpectedResultException {
        Object result = executeGeneric(frame);
        if (result instanceof Integer) {
            return (int) result;
        }
        throw new UnexpectedResultException(result);
    }

    public long executeI64(VirtualFrame frame) throws UnexpectedResultException {
        Object result = executeGeneric(frame);
        if (result instanceof Long) {
            return (long) result;
        }
        throw new UnexpectedResultException(result);
    }
}
