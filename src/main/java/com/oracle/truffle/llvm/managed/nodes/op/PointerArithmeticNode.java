/*
 * Performs LLVM integer arithmetic where operands may be pointers, by reducing pointers to longs
 * and passing the longs to one shared i64 arithmetic node. Subtraction and all other operations
 * get different nodes from the factory. The base class covers long/long, long/pointer and
 * pointer/long; one subclass adds two pointers, another adds subtraction of two managed pointers,
 * which a separate node resolves by comparing their underlying objects.
 */
package com.oracle.truffle.llvm.managed.nodes.op;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNodeFactory;
import com.oracle.truffle.llvm.runtime.nodes.op.ToComparableValue;
import com.oracle.truffle.llvm.runtime.nodes.util.LLVMSameObjectNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class PointerArithmeticNode extends LLVMArithmeticNode {

    // Subtraction gets a dedicated node that can also subtract two managed pointers.
    public static PointerArithmeticNode createArithmetic(final ArithmeticOperation operation, final LLVMExpressionNode l, final LLVMExpressionNode r) {
        if (operation == ArithmeticOperation.SUB) {
            return PointerLongArithmeticNode.ManagedPointerArithmeticNode.create(l, r);
        }
        return PointerLongArithmeticNode.PointerPairArithmeticNodeGen.create(operation, l, r);
    }

    protected PointerToI64Node pointerToI64Node(LLVMExpressionNode operand) {
        return LLVMArithmeticNodeFactory.PointerToI64NodeGen.create(operand);
    }

    /**
     * The long-based specializations all end here once both operands are longs; the
     * managed-pointer subtraction does not use it.
     */
    @Child LLVMAbstractI64ArithmeticNode i64Node;

    PointerArithmeticNode(ArithmeticOperation operation) {
        super(operation);
        // Built without operand children, so it never evaluates operands itself and is only driven
        // through the WithTarget calls with values computed here.
        i64Node = LLVMAbstractI64ArithmeticNode.create(operation, null, null);
    }

    @Specialization
    long executeLongs(long l, long r) {
        return this.i64Node.executeLongWithTarget(l, r);
    }

    /**
     * Taken only when canDoManaged rejects the long operand; the pointer is reduced to a
     * comparable long, and the operation then runs on two longs.
     */
    @Specialization(guards = "!canDoManaged(left)")
    long executeLongPointer(long left, LLVMPointer right, @Cached ToComparableValue toComparableValueR) {
        return this.i64Node.executeLongWithTarget(left, toComparableValueR.executeWithTarget(right));
    }

    @Specialization(guards = "!canDoManaged(right)")
    long executePointerLong(LLVMPointer left, long right, @Cached ToComparableValue toComparableValueL) {
        return this.i64Node.executeLongWithTarget(toComparableValueL.executeWithTarget(left), right);
    }

    /**
     * Operands of any other type go unchanged to the i64 node's generic entry point.
     */
    Object executeFallback(Object l, Object r) {
        return i64Node.executeWithTarget(l, r);
    }

    abstract static class PointerPairArithmeticNode extends PointerArithmeticNode {

        PointerPairArithmeticNode(ArithmeticOperation operation) {
            super(operation);
        }

        @Specialization
        long executePointers(LLVMPointer l, LLVMPointer r,
                        @Cached ToComparableValue toComparableValueL,
                        @Cached ToComparableValue toComparableValueR) {
            // Each side is converted by its own cached ToComparableValue node before the i64
            // operation runs.
            return this.i64Node.executeLongWithTarget(toComparableValueL.executeWithTarget(l), toComparableValueR.executeWithTarget(r));
        }
    }

    abstract static class ManagedSubtractNode extends PointerArithmeticNode {

        ManagedSubtractNode() {
            super(ArithmeticOperation.SUB);
        }

        @Specialization
        long executeManaged(LLVMManagedPointer l, LLVMManagedPointer r,
                        @Cached ManagedPointerSubtractNode subtractNode) {
            // Both operands are managed pointers here, so the work goes to the subtract node
            // below.
            return subtractNode.subtract(l, r);
        }
    }

    abstract static class ManagedPointerSubtractNode extends LLVMNode {

        abstract long subtract(LLVMManagedPointer left, LLVMManagedPointer right);

        @Specialization(limit = "3", guards = "sameObject.execute(left.getObject(), right.getObject())")
        long doSameObject(LLVMManagedPointer left, LLVMManagedPointer right,
                        @Cached LLVMSameObjectNode sameObject) {
            // Both pointers refer to the same object, so the result is the distance between their
            // offsets; e.g. offsets 24 and 8 give 16, and 8 and 24 give -16.
            return left.getOffset() - right.getOffset();
        }

        @Specialization(limit = "3", guards = "!sameObject.execute(left.getObject(), right.getObject())")
        long doDifferentObject(LLVMManagedPointer left, LLVMManagedPointer right,
                        @Cached LLVMSameObjectNode sameObject,
                        @Cached ToComparableValue leftValue,
                        @Cached ToComparableValue rightValue) {
            // Offsets are relative to different objects, so both whole pointers are converted to
            // comparable longs and those longs are subtracted.
            return leftValue.executeWithTarget(left) - rightValue.executeWithTarget(right);
        }
    }
}
