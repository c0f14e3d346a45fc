package com.oracle.truffle.llvm.managed.nodes.op;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

import org.junit.jupiter.api.Test;

class PointerArithmeticNodeTest {

    private static final class Constant extends LLVMExpressionNode {

        private final Object value;

        Constant(Object value) {
            this.value = value;
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            return value;
        }
    }

    /**
     * The i64 arithmetic node of ManagedNodeFactory.createScalarArithmeticOp on two constants.
     */
    private static Object compute(ArithmeticOperation operation, Object left, Object right) {
        LLVMArithmeticNode node = PointerArithmeticNode.createArithmetic(operation, new Constant(left), new Constant(right));
        return node.executeGeneric(null);
    }

    @Test
    void pointerArithmetic() {
        ManagedTestRuntime.start("NONE", false);
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(32);
        ManagedMemoryBlock other = ManagedMemoryAccess.INSTANCE.allocate(8);
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI64(block, 24, 77);

        LLVMManagedPointer sum = (LLVMManagedPointer) compute(ArithmeticOperation.ADD, LLVMManagedPointer.create(block, 8), 16L);
        assertEquals(77L, LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(sum.getObject()).readGenericI64(sum.getObject(), sum.getOffset()));
        assertEquals(LLVMManagedPointer.create(block, 16), compute(ArithmeticOperation.SUB, sum, 8L));
        assertEquals(42L, compute(ArithmeticOperation.ADD, 40L, 2L));

        // one subtraction node, first on two pointers into one block, then into two blocks
        LLVMArithmeticNode sub = PointerArithmeticNode.createArithmetic(ArithmeticOperation.SUB, new Constant(sum), new Constant(LLVMManagedPointer.create(block, 4)));
        assertEquals(20L, sub.executeGeneric(null));
        LLVMManagedPointer inOther = LLVMManagedPointer.create(other, 4);
        long expected = ManagedToLongNodeFactory.getUncached().executeToLong(sum) - ManagedToLongNodeFactory.getUncached().executeToLong(inOther);
        assertEquals(expected, sub.executeWithTarget(sum, inOther));
        assertEquals(-20L, sub.executeWithTarget(LLVMManagedPointer.create(block, 4), sum));
    }

    @Test
    void i64ArithmeticOnPointers() {
        ManagedTestRuntime.start("NONE", false);
        LLVMManagedPointer pointer = LLVMManagedPointer.create(ManagedMemoryAccess.INSTANCE.allocate(32), 13);
        // masking off the low bits aligns the pointer and keeps its block; the low bits alone are
        // the low bits of its long value
        assertEquals(pointer.increment(-5), compute(ArithmeticOperation.AND, pointer, -8L));
        assertEquals(5L, compute(ArithmeticOperation.AND, pointer, 7L));
        assertEquals(ManagedToLongNodeFactory.getUncached().executeToLong(pointer) * 2, compute(ArithmeticOperation.MUL, 2L, pointer));
        assertEquals(LLVMManagedPointer.create(pointer.getObject(), 14), compute(ArithmeticOperation.ADD, 1L, pointer));
    }
}
