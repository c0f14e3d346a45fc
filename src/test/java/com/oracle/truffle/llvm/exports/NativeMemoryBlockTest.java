/*
 * Tests blocks backed by native memory through dispatched uncached libraries. The tests cover
 * rounding of the allocation size, loads and stores, bounds failures for reads and
 * compare-exchange, moving a managed block's contents into native memory with toNative, and
 * release, including a second release of the same block.
 */
package com.oracle.truffle.llvm.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.managed.exceptions.ManagedMemoryException;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import org.junit.jupiter.api.Test;

class NativeMemoryBlockTest {

    // Dispatched libraries: the same library object serves a block before and after it goes native.
    private static final LLVMManagedReadLibrary READ = LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached();
    private static final LLVMManagedWriteLibrary WRITE = LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached();
    private static final ManagedBulkAccessLibrary BULK = LibraryFactory.resolve(ManagedBulkAccessLibrary.class).getUncached();

    @Test
    void nativeBlock() {
        ManagedTestRuntime.start("NONE", false);
        ManagedMemoryBlock block = (ManagedMemoryBlock) NativeMemoryBlock.INSTANCE.allocate(13);
        assertTrue(block.isNative());
        // A request for 13 bytes is rounded up to 16.
        assertEquals(16, block.getSize());
        WRITE.writeI16(block, 0, (short) -1234);
        WRITE.writeI32(block, 2, 0x12345678);
        WRITE.writeDouble(block, 8, -2.25);
        assertEquals((short) -1234, READ.readI16(block, 0));
        assertEquals(0x12345678, READ.readI32(block, 2));
        assertEquals(-2.25, READ.readDouble(block, 8));
        // readI64 at 9 needs bytes 9 to 16, and byte 16 is one past the end of the 16-byte block.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> READ.readI64(block, 9));
        // a compare-exchange of an i64 at 12 would reach 4 bytes past the block
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> BULK.compare(block, 12, 7L, 9L));

        BULK.release(block);
        // Releasing the block sets its native address to MemoryAccessBase.FREED_ADDRESS.
        assertEquals(MemoryAccessBase.FREED_ADDRESS, block.getNativeAddress());
    }

    @Test
    void toNativeKeepsContents() {
        ManagedTestRuntime.start("NONE", false);
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(20);
        LLVMManagedPointer pointer = LLVMManagedPointer.create(ManagedMemoryAccess.INSTANCE.allocate(8), 2);
        WRITE.writeI32(block, 0, -7);
        WRITE.writePointer(block, 8, pointer);
        WRITE.writeI8(block, 19, (byte) 9);

        // toNative moves the block into native memory. Plain values keep their bytes, and the
        // stored pointer comes back as a native pointer that holds its long value.
        LibraryFactory.resolve(InteropLibrary.class).getUncached().toNative(block);
        assertTrue(block.isNative());
        assertEquals(-7, READ.readI32(block, 0));
        assertEquals(LLVMNativePointer.create(ManagedToLongNodeFactory.getUncached().executeToLong(pointer)), READ.readPointer(block, 8));
        assertEquals((byte) 9, READ.readI8(block, 19));
        // Writes made after the move go to native memory and read back unchanged.
        WRITE.writeI32(block, 4, 42);
        assertEquals(42, READ.readI32(block, 4));
        BULK.release(block);
    }

    /**
     * A second free is refused: by the dispatch assertion when assertions are on, else by free2.
     */
    @Test
    void freedNativeBlockIsRefused() {
        ManagedTestRuntime.start("NONE", false);
        ManagedMemoryBlock block = (ManagedMemoryBlock) NativeMemoryBlock.INSTANCE.allocate(8);
        BULK.release(block);
        // Throwable is caught so the assertion below can accept either kind of refusal.
        Throwable refused = assertThrows(Throwable.class, () -> BULK.release(block));
        assertTrue(refused instanceof ManagedMemoryException || refused instanceof AssertionError, refused::toString);
    }
}
