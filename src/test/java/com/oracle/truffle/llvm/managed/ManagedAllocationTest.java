/*
 * Runs allocation nodes from the managed node factory and the calloc, realloc and free intrinsics,
 * then inspects the blocks they return. The helpers unwrap a pointer to its block and use uncached
 * libraries, reading size and contents at offsets from the block start, not from the pointer's own
 * offset. A freed block shows up as a ManagedMemoryException on the next access, and sizes too
 * large to round or multiply give an LLVMUnsupportedException for allocas and a NULL pointer for
 * malloc and calloc.
 */
package com.oracle.truffle.llvm.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.oracle.truffle.llvm.managed.ManagedTestRuntime.constant;
import static com.oracle.truffle.llvm.managed.ManagedTestRuntime.intrinsic;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.managed.exceptions.ManagedMemoryException;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;

import org.junit.jupiter.api.Test;

/**
 * Allocation nodes from the node factory of the managed configuration, and the memory
 * intrinsics from its intrinsic provider.
 */
class ManagedAllocationTest {

    /**
     * Size of the whole block, whatever offset the pointer carries; a native pointer fails the
     * cast.
     */
    private static long size(LLVMPointer pointer) {
        Object block = ((LLVMManagedPointer) pointer).getObject();
        return LibraryFactory.resolve(ManagedBulkAccessLibrary.class).getUncached(block).getSize(block);
    }

    /**
     * Here and in writeI64 the offset counts from the block start; pointer.getOffset() is ignored.
     */
    private static long readI64(LLVMPointer pointer, long offset) {
        Object block = ((LLVMManagedPointer) pointer).getObject();
        return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block).readI64(block, offset);
    }

    private static void writeI64(LLVMPointer pointer, long offset, long value) {
        Object block = ((LLVMManagedPointer) pointer).getObject();
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI64(block, offset, value);
    }

    @Test
    void allocas() {
        NodeFactory factory = ManagedTestRuntime.nodeFactory();
        // {i32, i64} takes 16 bytes
        LLVMExpressionNode alloca = factory.createAlloca(new StructureType(null, PrimitiveType.I32, PrimitiveType.I64), 8);
        LLVMManagedPointer pointer = (LLVMManagedPointer) alloca.executeGeneric(null);
        assertEquals(16, size(pointer));
        assertEquals(0, pointer.getOffset());
        // Each execution allocates anew, so two runs of one node don't share a block.
        assertNotSame(pointer.getObject(), ((LLVMManagedPointer) alloca.executeGeneric(null)).getObject());

        // 3 x i32: 12 bytes rounded up to 16
        assertEquals(16, size((LLVMPointer) factory.createAllocaArray(PrimitiveType.I32, constant(3), 8).executeGeneric(null)));
        // 24 is already a multiple of 8, so the varargs area keeps that size.
        assertEquals(24, size(factory.createVarargsAreaStackAllocation().executeWithTarget(null, 24)));
        // the globals block is 8-aligned
        LLVMPointer globals = factory.createAllocateGlobalsBlock(13).executeWithTarget();
        // 13 rounds up to 16.
        assertEquals(16, size(globals));
        // The free node takes the pointer and the rounded size; the block can't be read
        // afterwards.
        factory.createFreeGlobalsBlock().execute(globals, 16);
        assertThrows(ManagedMemoryException.class, () -> readI64(globals, 0));
    }

    @Test
    void mallocCallocReallocFree() {
        // Called only to start a managed runtime, which intrinsic() reaches through
        // LLVMLanguage.get(null).
        ManagedTestRuntime.nodeFactory();
        LLVMPointer block = (LLVMPointer) intrinsic("calloc", 3L, 8L).executeGeneric(null);
        assertEquals(24, size(block));
        // calloc gives 3 * 8 = 24 bytes, and the OR of the three longs is zero only if each is.
        assertEquals(0, readI64(block, 0) | readI64(block, 8) | readI64(block, 16));
        writeI64(block, 0, 42);
        writeI64(block, 16, 7);

        // Growing to 40 copies the 24 old bytes into a new block and frees the old one, as the
        // read of block below shows.
        LLVMPointer grown = (LLVMPointer) intrinsic("realloc", block, 40L).executeGeneric(null);
        assertEquals(40, size(grown));
        assertEquals(42, readI64(grown, 0));
        assertEquals(7, readI64(grown, 16));
        assertThrows(ManagedMemoryException.class, () -> readI64(block, 0));
        // Shrinking to 8 keeps only the first long; the 7 at offset 16 goes with the rest.
        LLVMPointer shrunk = (LLVMPointer) intrinsic("realloc", grown, 8L).executeGeneric(null);
        assertEquals(8, size(shrunk));
        assertEquals(42, readI64(shrunk, 0));
        // realloc(NULL, 16) is malloc(16)
        assertEquals(16, size((LLVMPointer) intrinsic("realloc", LLVMNativePointer.create(0), 16L).executeGeneric(null)));

        // free(NULL) returns without error.
        intrinsic("free", LLVMNativePointer.create(0)).executeGeneric(null);
        intrinsic("free", shrunk).executeGeneric(null);
        assertThrows(ManagedMemoryException.class, () -> readI64(shrunk, 0));
        // A second free of the same block throws instead of being ignored.
        assertThrows(ManagedMemoryException.class, () -> intrinsic("free", shrunk).executeGeneric(null));

        // native memory goes to the native realloc and free
        LLVMMemory memory = LLVMLanguage.get(null).getLLVMMemory();
        LLVMNativePointer nativeBlock = memory.allocateMemory(null, 8);
        memory.putI64(null, nativeBlock.asNative(), 42);
        // A block from the native memory stays native: realloc returns an LLVMNativePointer with
        // the old 42 in it.
        LLVMNativePointer moved = (LLVMNativePointer) intrinsic("realloc", nativeBlock, 64L).executeGeneric(null);
        assertEquals(42, memory.getI64(null, moved.asNative()));
        intrinsic("free", moved).executeGeneric(null);
    }

    @Test
    void refusedSizesAndPointers() {
        NodeFactory factory = ManagedTestRuntime.nodeFactory();
        // sizes that overflow when rounded up to the alignment
        assertThrows(LLVMUnsupportedException.class, () -> factory.createAllocateGlobalsBlock(-1L).executeWithTarget());
        // (2^63 - 1) / 2 elements of 4 bytes need about 2^64 bytes, past any long; the node is
        // built but throws when run.
        LLVMExpressionNode array = factory.createAllocaArray(PrimitiveType.I32, constant(Long.MAX_VALUE / 2), 8);
        assertThrows(LLVMUnsupportedException.class, () -> array.executeGeneric(null));
        // calloc whose unsigned product overflows, and malloc of more than can be had, give NULL
        assertTrue(((LLVMPointer) intrinsic("calloc", -1L, 2L).executeGeneric(null)).isNull());
        assertTrue(ManagedMallocNode.create().execute(-1L).isNull());

        // A pointer 8 bytes into a 16-byte block; free and realloc refuse it because it is not the
        // block start.
        LLVMManagedPointer inner = ((LLVMManagedPointer) ManagedMallocNode.create().execute(16)).increment(8);
        assertThrows(ManagedMemoryException.class, () -> intrinsic("free", inner).executeGeneric(null));
        assertThrows(ManagedMemoryException.class, () -> intrinsic("realloc", inner, 32L).executeGeneric(null));
    }
}
