/*
 * Checks that the memset and memmove nodes from the managed node factory write exactly the
 * intended bytes. The tests cover fresh managed blocks and natively allocated blocks, and native
 * blocks are reached both by raw native address and by a managed pointer with an offset. Expected
 * values are read back through uncached read and write libraries shared by both tests. Each native
 * block is allocated through the helpers below and released at the end of the test that made it.
 */
package com.oracle.truffle.llvm.managed.nodes.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.exports.NativeMemoryBlock;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemMoveNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemSetNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import org.junit.jupiter.api.Test;

class ManagedMemNodesTest {

    /**
     * getUncached() without a receiver gives a library that dispatches on each call's receiver, so
     * one instance serves managed and native blocks alike.
     */
    private static final LLVMManagedReadLibrary READ = LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached();
    private static final LLVMManagedWriteLibrary WRITE = LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached();

    private static ManagedMemoryBlock nativeBlock(long size) {
        // The cast expects the native allocator to hand back a ManagedMemoryBlock; anything else
        // fails the test with a ClassCastException.
        return (ManagedMemoryBlock) NativeMemoryBlock.INSTANCE.allocate(size);
    }

    private static LLVMNativePointer address(ManagedMemoryBlock nativeBlock, long offset) {
        // The pointer is the block's native base address plus the byte offset, so address(block,
        // 8) points 8 bytes past the block's start.
        return LLVMNativePointer.create(nativeBlock.getNativeAddress() + offset);
    }

    private static void free(ManagedMemoryBlock block) {
        // Native blocks stay allocated until this runs, so each test calls it after its last read
        // of the block.
        LibraryFactory.resolve(ManagedBulkAccessLibrary.class).getUncached().release(block);
    }

    @Test
    void memset() {
        LLVMMemSetNode memset = ManagedTestRuntime.nodeFactory().createMemSet();
        ManagedMemoryBlock managed = ManagedMemoryAccess.INSTANCE.allocate(24);
        // Fills bytes 3 to 16 (14 bytes from offset 3, end 17 exclusive) with 0x5A; the asserts
        // below probe both edges and the middle.
        memset.executeWithTarget(LLVMManagedPointer.create(managed, 3), (byte) 0x5A, 14);
        // Byte 2 lies just before the range, so it keeps the zero of the fresh block.
        assertEquals(0, READ.readI8(managed, 2));
        assertEquals(0x5A5A5A5A5A5A5A5AL, READ.readGenericI64(managed, 8));
        assertEquals((byte) 0x5A, READ.readI8(managed, 16));
        // Byte 17 is the first byte after 3 + 14, so the fill must stop at byte 16.
        assertEquals(0, READ.readI8(managed, 17));

        // a native block, by native address and by a managed pointer to the block
        ManagedMemoryBlock block = nativeBlock(16);
        memset.executeWithTarget(address(block, 0), (byte) -1, 16);
        // Zeroes bytes 4 to 11 through the managed pointer, inside the 0xFF written by native
        // address, so both ways must reach the same memory.
        memset.executeWithTarget(LLVMManagedPointer.create(block, 4), (byte) 0, 8);
        // Bytes 0 to 3 and 12 to 15 keep 0xFF (-1), and bytes 4 to 11 read 0.
        assertEquals(-1, READ.readI32(block, 0));
        assertEquals(0L, READ.readI64(block, 4));
        assertEquals(-1, READ.readI32(block, 12));
        free(block);
    }

    @Test
    void memmove() {
        LLVMMemMoveNode memmove = ManagedTestRuntime.nodeFactory().createMemMove();
        ManagedMemoryBlock source = ManagedMemoryAccess.INSTANCE.allocate(16);
        // Together with the next write, byte i of source holds i + 1 in little-endian order: bytes
        // 01 up to 10 hex.
        WRITE.writeI64(source, 0, 0x0807060504030201L);
        WRITE.writeI64(source, 8, 0x100F0E0D0C0B0A09L);

        ManagedMemoryBlock dest = ManagedMemoryAccess.INSTANCE.allocate(16);
        // Copies source bytes 2 to 9 (values 03 to 0A) into dest bytes 8 to 15.
        memmove.executeWithTarget(LLVMManagedPointer.create(dest, 8), LLVMManagedPointer.create(source, 2), 8);
        assertEquals(0x0A09080706050403L, READ.readGenericI64(dest, 8));

        // overlapping, forward in the block: bytes 0..11 to 3..14
        memmove.executeWithTarget(LLVMManagedPointer.create(source, 3), LLVMManagedPointer.create(source, 0), 12);
        // Bytes 0 to 2 stay 01 02 03 and bytes 3 to 7 get 01 to 05, which reads little-endian as
        // 0x0504030201030201.
        assertEquals(0x0504030201030201L, READ.readGenericI64(source, 0));
        // Bytes 8 to 14 get 06 to 0C, and byte 15 keeps its 10 hex because the copy ends at byte
        // 14.
        assertEquals(0x100C0B0A09080706L, READ.readGenericI64(source, 8));

        // managed to native, then native to native within the block
        ManagedMemoryBlock block = nativeBlock(16);
        memmove.executeWithTarget(address(block, 0), LLVMManagedPointer.create(dest, 8), 8);
        // Native-to-native copy of block bytes 1 to 4 (04 05 06 07) to bytes 8 to 11, read back as
        // 0x07060504.
        memmove.executeWithTarget(address(block, 8), address(block, 1), 4);
        assertEquals(0x0A09080706050403L, READ.readI64(block, 0));
        assertEquals(0x07060504, READ.readI32(block, 8));
        free(block);
    }
}
