// Stand-in for the host's binary arithmetic node and its i64 arithmetic.
package com.oracle.truffle.llvm.runtime.nodes.op;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;

public abstract class LLVMArithmeticNode extends LLVMExpressionNode {

    final ArithmeticOperation operation;

    protected LLVMArithmeticNode(ArithmeticOperation operation) {
        this.operation = operation;
    }

    public abstract Object executeWithTarget(Object left, Object right);

    // Whether the operation with this i64 operand keeps a managed pointer operand a pointer: adding
    // or subtracting an offset, or masking off low bits to align it down.
    protected boolean canDoManaged(long operand) {
        switch (operation) {
            case ADD:
            case SUB:
                return true;
            case AND:
                return operand < 0 && ((~operand) & (~operand + 1)) == 0;
            default:
                return false;
        }
    }

    // An operand as the arithmetic sees it: a native pointer becomes its address.
    public abstract static class PointerToI64Node extends LLVMExpressionNode {
    }

    // i64 arithmetic on two operands, either of which may be a pointer.
    public static class LLVMAbstractI64ArithmeticNode extends LLVMArithmeticNode {

        @Child private LLVMExpressionNode left;
        @Child private LLVMExpressionNode right;
        @Child private ToComparableValue toComparable = ToComparableValueNodeGen.create();

        LLVMAbstractI64ArithmeticNode(ArithmeticOperation operation, LLVMExpressionNode left, LLVMExpressionNode right) {
            super(operation);
            this.left = left;
            this.right = right;
        }

        public static LLVMAbstractI64ArithmeticNode create(ArithmeticOperation operation, LLVMExpressionNode left, LLVMExpressionNode right) {
            return new LLVMAbstractI64ArithmeticNode(operation, left, right);
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            return executeWithTarget(left.executeGeneric(frame), right.executeGeneric(frame));
        }

        // A managed pointer with an i64 that canDoManaged accepts stays a pointer into its object;
        // everything else is computed on long values.
        @Override
        public Object executeWithTarget(Object l, Object r) {
            if (l instanceof LLVMManagedPointer && r instanceof Long && canDoManaged((long) r)) {
                return managed((LLVMManagedPointer) l, (long) r);
            } else if (r instanceof LLVMManagedPointer && l instanceof Long && operation != ArithmeticOperation.SUB && canDoManaged((long) l)) {
                return managed((LLVMManagedPointer) r, (long) l);
            }
            return executeLongWithTarget(toComparable.executeWithTarget(l), toComparable.executeWithTarget(r));
        }

        private LLVMManagedPointer managed(LLVMManagedPointer pointer, long operand) {
            switch (operation) {
                case ADD:
                    return pointer.increment(operand);
                case SUB:
                    return pointer.increment(-operand);
                default:
                    return pointer.increment((pointer.getOffset() & operand) - pointer.getOffset());
            }
        }

        public long executeLongWithTarget(long l, long r) {
            return compute(operation, l, r);
        }
    }

    // The integer operation on 64 bits; narrower integers pass their bits extended as the operation wants.
    static long compute(ArithmeticOperation operation, long l, long r) {
        switch (operation) {
            case ADD:
                return l + r;
            case SUB:
                return l - r;
            case MUL:
                return l * r;
            case DIV:
                return l / r;
            case UDIV:
                return Long.divideUnsigned(l, r);
            case REM:
                return l % r;
            case UREM:
                return Long.remainderUnsigned(l, r);
            case AND:
                return l & r;
            case OR:
                return l | r;
            case XOR:
                return l ^ r;
            case SHL:
                return l << r;
            case LSHR:
                return l >>> r;
            case ASHR:
                return l >> r;
            default:
                throw new IllegalStateException("not an integer operation: " + operation);
        }
    }

    // The arithmetic on a primitive type other than i64: integers of their own width, float and double.
    public static final class LLVMScalarArithmeticNode extends LLVMArithmeticNode {

        private final PrimitiveType.PrimitiveKind kind;
        @Child private LLVMExpressionNode left;
        @Child private LLVMExpressionNode right;

        LLVMScalarArithmeticNode(ArithmeticOperation operation, PrimitiveType.PrimitiveKind kind, LLVMExpressionNode left, LLVMExpressionNode right) {
            super(operation);
            this.kind = kind;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            return executeWithTarget(left.executeGeneric(frame), right.executeGeneric(frame));
        }

        @Override
        public Object executeWithTarget(Object l, Object r) {
            switch (kind) {
                case FLOAT:
                    return (float) floating(((Number) l).doubleValue(), ((Number) r).doubleValue());
                case DOUBLE:
                    return floating((Double) l, (Double) r);
                case I1:
                    return (integer(l, r, 1) & 1) != 0;
                case I8:
                    return (byte) integer(l, r, 8);
                case I16:
                    return (short) integer(l, r, 16);
                default:
                    return (int) integer(l, r, 32);
            }
        }

        private long integer(Object l, Object r, int bits) {
            boolean unsigned = operation == ArithmeticOperation.UDIV || operation == ArithmeticOperation.UREM || operation == ArithmeticOperation.LSHR;
            return compute(operation, extend(l, bits, unsigned), extend(r, bits, unsigned));
        }

        private static long extend(Object value, int bits, boolean unsigned) {
            long v = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue();
            return unsigned ? v & ((1L << bits) - 1) : v << (64 - bits) >> (64 - bits);
        }

        private double floating(double l, double r) {
            switch (operation) {
                case ADD:
                    return l + r;
                case SUB:
                    return l - r;
                case MUL:
                    return l * r;
                case DIV:
                    return l / r;
                case REM:
                    return l % r;
                default:
                    throw new IllegalStateException("not a floating-point operation: " + operation);
            }
        }
    }
}
