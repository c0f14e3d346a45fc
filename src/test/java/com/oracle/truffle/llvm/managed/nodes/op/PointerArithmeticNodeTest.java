/*
 * Checks the i64 scalar arithmetic nodes of the managed node factory when operands are managed
 * pointers rather than plain longs. Adding or subtracting a long moves a pointer within its block.
 * Subtracting two pointers gives a long, and AND and MUL also accept pointers. Each node is built
 * on two constant nodes and run with a null frame, or run again through executeWithTarget with
 * other operands. Where pointers of different blocks meet or are multiplied, the expected long
 * comes from the uncached ManagedToLong node.
 */
package com.oracle.truffle.llvm.managed.nodes.op;

import static com.oracle.truffle.llvm.managed.ManagedTestRuntime.constant;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;

import org.junit.jupiter.api.Test;

class PointerArithmeticNodeTest {

    /**
     * The i64 arithmetic node of the managed node factory on two constants.
     */
    private static LLVMArithmeticNode arithmetic(ArithmeticOperation operation, Object left, Object right) {
        return ManagedTestRuntime.nodeFactory().createScalarArithmeticOp(operation, PrimitiveType.I64, constant(left), constant(right));
    }

    private static Object compute(ArithmeticOperation operation, Object left, Object right) {
        // The frame is null because both operands are constant nodes.
        return arithmetic(operation, left, right).executeGeneric(null);
    }

    @Test
    void pointerArithmetic() {
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(32);
        ManagedMemoryBlock other = ManagedMemoryAccess.INSTANCE.allocate(8);
        // Puts 77 at byte 24 of the 32-byte block, so a read shows whether the pointer sum lands
        // at offset 24.
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI64(block, 24, 77);

        // Offset 8 plus 16 gives offset 24, and the result must still be a managed pointer into
        // block.
        LLVMManagedPointer sum = (LLVMManagedPointer) compute(ArithmeticOperation.ADD, LLVMManagedPointer.create(block, 8), 16L);
        // Reading through the result's own object and offset yields 77 only if the sum kept the
        // block and reached offset 24.
        assertEquals(77L, LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(sum.getObject()).readGenericI64(sum.getObject(), sum.getOffset()));
        // Subtracting 8 from offset 24 gives a pointer at offset 16 of the same block.
        assertEquals(LLVMManagedPointer.create(block, 16), compute(ArithmeticOperation.SUB, sum, 8L));
        assertEquals(42L, compute(ArithmeticOperation.ADD, 40L, 2L));

        // one subtraction node, first on two pointers into one block, then into two blocks
        LLVMArithmeticNode sub = arithmetic(ArithmeticOperation.SUB, sum, LLVMManagedPointer.create(block, 4));
        // Both pointers are in block, so the result is the offset difference: 24 - 4 = 20.
        assertEquals(20L, sub.executeGeneric(null));
        LLVMManagedPointer inOther = LLVMManagedPointer.create(other, 4);
        // For pointers into different blocks, the expected result is the difference of the two
        // pointers' long values.
        long expected = ManagedToLongNodeFactory.getUncached().executeToLong(sum) - ManagedToLongNodeFactory.getUncached().executeToLong(inOther);
        // The node first ran on same-block pointers and must also handle pointers into two blocks.
        assertEquals(expected, sub.executeWithTarget(sum, inOther));
        // Swapping the same-block operands negates the result: 4 - 24 = -20.
        assertEquals(-20L, sub.executeWithTarget(LLVMManagedPointer.create(block, 4), sum));
    }

    @Test
    void i64ArithmeticOnPointers() {
        LLVMManagedPointer pointer = LLVMManagedPointer.create(ManagedMemoryAccess.INSTANCE.allocate(32), 13);
        // masking off the low bits aligns the pointer and keeps its block; the low bits alone are
        // the low bits of its long value
        assertEquals(pointer.increment(-5), compute(ArithmeticOperation.AND, pointer, -8L));
        // 13 & 7 = 5.
        assertEquals(5L, compute(ArithmeticOperation.AND, pointer, 7L));
        // With the pointer as the right operand, MUL yields a plain long: twice the pointer's long
        // value.
        assertEquals(ManagedToLongNodeFactory.getUncached().executeToLong(pointer) * 2, compute(ArithmeticOperation.MUL, 2L, pointer));
        // ADD also accepts the pointer on the right: 1 + offset 13 gives offset 14 in the same
        // block.
        assertEquals(LLVMManagedPointer.create(pointer.getObject(), 14), compute(ArithmeticOperation.ADD, 1L, pointer));
    }
}
