// Stand-in for the host's generated arithmetic operand nodes.
package com.oracle.truffle.llvm.runtime.nodes.op;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;

public final class LLVMArithmeticNodeFactory {

    private LLVMArithmeticNodeFactory() {
    }

    public static LLVMArithmeticNode create(ArithmeticOperation operation, PrimitiveType type, LLVMExpressionNode left, LLVMExpressionNode right) {
        return new LLVMArithmeticNode.LLVMScalarArithmeticNode(operation, type.getPrimitiveKind(), left, right);
    }

    public static final class PointerToI64NodeGen extends LLVMArithmeticNode.PointerToI64Node {

        @Child private LLVMExpressionNode operand;

        private PointerToI64NodeGen(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        public static LLVMArithmeticNode.PointerToI64Node create(LLVMExpressionNode operand) {
            return new PointerToI64NodeGen(operand);
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            Object value = operand.executeGeneric(frame);
            return value instanceof LLVMNativePointer ? (Object) ((LLVMNativePointer) value).asNative() : value;
        }
    }
}
