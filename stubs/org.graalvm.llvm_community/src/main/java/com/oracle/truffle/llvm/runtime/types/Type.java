// Stand-in for the host's LLVM type: the overflow-checked size arithmetic and the nodes that report an overflow.
package com.oracle.truffle.llvm.runtime.types;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException.UnsupportedReason;
import com.oracle.truffle.llvm.runtime.memory.LLVMAllocateNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * This stub declares no size, alignment or visitor methods, which the host's type declares.
 */
public abstract class Type {

    public static long addUnsignedExact(long a, long b) throws TypeOverflowException {
        long result = a + b;
        if (Long.compareUnsigned(result, a) < 0) {
            throw new TypeOverflowException("unsigned addition overflows");
        }
        return result;
    }

    public static final class TypeOverflowException extends Exception {

        private static final long serialVersionUID = 1L;

        public TypeOverflowException(String message) {
            super(message);
        }
    }

    // A node standing where a node of a too large type would be: it raises the overflow when run.
    public static LLVMExpressionNode handleOverflowExpression(TypeOverflowException e) {
        return new LLVMExpressionNode() {
            @Override
            public Object executeGeneric(VirtualFrame frame) {
                throw new LLVMUnsupportedException(this, UnsupportedReason.UNSUPPORTED_VALUE_RANGE, e);
            }
        };
    }

    public static LLVMAllocateNode handleOverflowAllocate(TypeOverflowException e) {
        return new LLVMAllocateNode() {
            @Override
            public LLVMPointer executeWithTarget() {
                throw new LLVMUnsupportedException(this, UnsupportedReason.UNSUPPORTED_VALUE_RANGE, e);
            }
        };
    }

    // The argument types of a call, as the parser collects them.
    public static final class TypeArrayBuilder {
    }
}
