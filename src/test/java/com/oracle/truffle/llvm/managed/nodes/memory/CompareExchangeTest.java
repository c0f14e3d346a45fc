/*
 * Builds an element pointer and a cmpxchg node over it from the managed node factory and runs the
 * exchange twice on one i32 in a 16-byte block. The first run finds the expected 7, stores 9 and
 * reports success; the second finds 9, so memory stays as it is and the run reports failure. Each
 * run returns its {old value, success} result as a managed pointer to a block, read at offsets 0
 * and 4.
 */
package com.oracle.truffle.llvm.managed.nodes.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import static com.oracle.truffle.llvm.managed.ManagedTestRuntime.constant;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;

import org.junit.jupiter.api.Test;

/**
 * cmpxchg and element pointers from the node factory of the managed configuration.
 */
class CompareExchangeTest {

    private static LLVMManagedReadLibrary read(Object block) {
        return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block);
    }

    @Test
    void compareExchangeThroughElementPointer() {
        NodeFactory factory = ManagedTestRuntime.nodeFactory();
        Object block = ManagedMemoryAccess.INSTANCE.allocate(16);
        // The 7 goes at offset 12, where the element pointer below points.
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI32(block, 12, 7);
        // 8 + 4 bytes into the block
        LLVMExpressionNode element = factory.createTypedElementPointer(8, PrimitiveType.I32, constant(4L), constant(LLVMManagedPointer.create(block, 0)));
        LLVMManagedPointer pointer = (LLVMManagedPointer) element.executeGeneric(null);
        // The element pointer keeps the same block and only moves the offset.
        assertSame(block, pointer.getObject());
        assertEquals(12, pointer.getOffset());

        // the result {i32 old value, i1 success}
        StructureType result = new StructureType(null, PrimitiveType.I32, PrimitiveType.I1);
        // Expected value 7, replacement 9; the element node is the address, so the same i32 is
        // compared on every run.
        LLVMExpressionNode cmpxchg = factory.createCompareExchangeInstruction(result, PrimitiveType.I32, element, constant(7), constant(9));

        Object swapped = ((LLVMManagedPointer) cmpxchg.executeGeneric(null)).getObject();
        assertEquals(7, read(swapped).readI32(swapped, 0));
        // The i1 flag sits at offset 4 and is read as one byte: 1 on success.
        assertEquals(1, read(swapped).readI8(swapped, 4));
        assertEquals(9, read(block).readI32(block, 12));
        // Memory now holds 9, not the expected 7, so this run fails with old value 9 and flag 0,
        // and the 9 stays.
        Object failed = ((LLVMManagedPointer) cmpxchg.executeGeneric(null)).getObject();
        assertEquals(9, read(failed).readI32(failed, 0));
        assertEquals(0, read(failed).readI8(failed, 4));
        assertEquals(9, read(block).readI32(block, 12));
    }
}
