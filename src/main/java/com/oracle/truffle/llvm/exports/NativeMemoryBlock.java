/*
 * Serves the library messages for ManagedMemoryBlock receivers backed by native memory, the blocks
 * whose dispatch() returns this class. It covers typed reads and writes, native pointer export,
 * bulk fill and copy, compare-exchange and free. Each access asserts that the block is native,
 * checks the offset against the block's size with checkBounds or checkRange, then adds the offset
 * to the block's native address and calls the current language's LLVM memory. allocate rounds the
 * size up to 8 bytes and wraps the new native address in a fresh block. free2 writes FREED_ADDRESS
 * into the block before releasing the memory, so a second free on the same block raises a
 * double-free error.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.llvm.managed.ClassUtil;
import com.oracle.truffle.llvm.managed.exceptions.ManagedExceptions;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeProfiledMemMove;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.Type;

@ExportLibrary(value = LLVMNativeLibrary.class,
        receiverType = ManagedMemoryBlock.class,
        useForAOT = false)
@ExportLibrary(value = LLVMManagedReadLibrary.class,
        receiverType = ManagedMemoryBlock.class,
        useForAOT = false)
@ExportLibrary(value = LLVMManagedWriteLibrary.class,
        receiverType = ManagedMemoryBlock.class,
        useForAOT = false)
@ExportLibrary(value = ManagedBulkAccessLibrary.class,
        receiverType = ManagedMemoryBlock.class,
        useForAOT = false)
@ExportLibrary(value = LLVMAsForeignLibrary.class,
        receiverType = ManagedMemoryBlock.class,
        useForAOT = false)
@ExportLibrary(value = InteropLibrary.class,
        receiverType = ManagedMemoryBlock.class)
public final class NativeMemoryBlock extends MemoryAccessBase {

    static {
        // Forces NativeMemoryBlockExports to be initialized as soon as this class is.
        ClassUtil.initializeClass(NativeMemoryBlockExports.class);
    }

    /**
     * The class has no fields, so this single instance serves every caller.
     */
    public static final NativeMemoryBlock INSTANCE = new NativeMemoryBlock();

    private NativeMemoryBlock() {
    }

    @Override
    public Object allocate(long size) {
        return allocateNative(size);
    }

    private static ManagedMemoryBlock allocateNative(final long size) {
        final long alignedSize;

        try {
            // Example: 13 becomes 16 and 0 stays 0. A size whose rounding overflows is reported as
            // OutOfMemoryError instead of TypeOverflowException.
            alignedSize = alignTo(size, ALIGNMENT);
        } catch (Type.TypeOverflowException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new OutOfMemoryError();
        }

        // The block records the aligned size, so bounds checks also admit the padding bytes past
        // the requested size.
        return wrapNative(alignedSize, LLVMLanguage.get(null).getLLVMMemory().allocateMemory(null, alignedSize).asNative());
    }

    private static ManagedMemoryBlock wrapNative(final long size, final long pointer) {
        return ManagedMemoryBlock.newNative(size, pointer);
    }

    // --- Polyglot objects

    @ExportMessage
    public static boolean isExecutable(ManagedMemoryBlock block) {
        // Memory blocks are never executable through interop.
        return false;
    }

    /**
     * One method answers both isReadable and isWritable, and it always returns true.
     */
    @ExportMessage.Repeat({@ExportMessage(name = "isReadable"),
            @ExportMessage(name = "isWritable")})
    static boolean isAccessible(ManagedMemoryBlock block) {
        return true;
    }

    // --- Native reads

    @ExportMessage
    static byte readI8(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        // The bounds check runs before any address arithmetic. Example: with size 16, readI8 at
        // offset 15 passes but readI16 at 15 throws.
        checkBounds(block, offset, I8_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getI8(node, baseAddress + offset);
    }

    @ExportMessage
    static short readI16(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I16_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getI16(node, baseAddress + offset);
    }

    @ExportMessage
    static int readI32(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I32_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getI32(node, baseAddress + offset);
    }

    @ExportMessage
    static long readI64(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I64_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getI64(node, baseAddress + offset);
    }

    @ExportMessage
    static long readLong(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        // Reads the same 8 bytes as readI64.
        checkBounds(block, offset, I64_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getI64(node, baseAddress + offset);
    }

    @ExportMessage
    static float readFloat(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, FLOAT_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getFloat(node, baseAddress + offset);
    }

    @ExportMessage
    static double readDouble(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, DOUBLE_SIZE);
        long baseAddress = block.getNativeAddress();
        return LLVMLanguage.get(node).getLLVMMemory().getDouble(node, baseAddress + offset);
    }

    @ExportMessage
    static LLVMPointer readPointer(ManagedMemoryBlock block, long offset, LLVMManagedReadLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, POINTER_SIZE);
        long baseAddress = block.getNativeAddress();
        // Reads 64 bits and wraps them as a native pointer; MemoryAccessBase asserts that
        // POINTER_SIZE equals I64_SIZE.
        return LLVMNativePointer.create(LLVMLanguage.get(node).getLLVMMemory().getI64(node, baseAddress + offset));
    }

    // --- Native writes

    @ExportMessage
    static void writeI8(ManagedMemoryBlock block, long offset, byte value, LLVMManagedWriteLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I8_SIZE);
        long baseAddress = block.getNativeAddress();
        LLVMLanguage.get(node).getLLVMMemory().putI8(node, baseAddress + offset, value);
    }

    @ExportMessage
    static void writeI16(ManagedMemoryBlock block, long offset, short value, LLVMManagedWriteLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I16_SIZE);
        long baseAddress = block.getNativeAddress();
        LLVMLanguage.get(node).getLLVMMemory().putI16(node, baseAddress + offset, value);
    }

    @ExportMessage
    static void writeI32(ManagedMemoryBlock block, long offset, int value, LLVMManagedWriteLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I32_SIZE);
        long baseAddress = block.getNativeAddress();
        LLVMLanguage.get(node).getLLVMMemory().putI32(node, baseAddress + offset, value);
    }

    @ExportMessage
    static void writeI64(ManagedMemoryBlock block, long offset, long value, LLVMManagedWriteLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, I64_SIZE);
        long baseAddress = block.getNativeAddress();
        LLVMLanguage.get(node).getLLVMMemory().putI64(node, baseAddress + offset, value);
    }

    @ExportMessage
    static void writeObjectAsI64(ManagedMemoryBlock block, long offset, Object value, ManagedToLongNode node, LLVMManagedWriteLibrary library) {
        assert block.isNative();
        checkBounds(block, offset, I64_SIZE);
        long baseAddress = block.getNativeAddress();
        // Converts the value to a long with ManagedToLongNode, then stores it as 8 bytes.
        LLVMLanguage.get(library).getLLVMMemory().putI64(library, baseAddress + offset, node.executeToLong(value));
    }

    @ExportMessage
    static void writeFloat(ManagedMemoryBlock block, long offset, float value, LLVMManagedWriteLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, FLOAT_SIZE);
        long baseAddress = block.getNativeAddress();
        LLVMLanguage.get(node).getLLVMMemory().putFloat(node, baseAddress + offset, value);
    }

    @ExportMessage
    static void writeDouble(ManagedMemoryBlock block, long offset, double value, LLVMManagedWriteLibrary node) {
        assert block.isNative();
        checkBounds(block, offset, DOUBLE_SIZE);
        long baseAddress = block.getNativeAddress();
        LLVMLanguage.get(node).getLLVMMemory().putDouble(node, baseAddress + offset, value);
    }

    @ExportMessage
    static void writePointer(ManagedMemoryBlock block, long offset, LLVMPointer pointer, ManagedToLongNode node, LLVMManagedWriteLibrary library) {
        assert block.isNative();
        checkBounds(block, offset, POINTER_SIZE);
        long baseAddress = block.getNativeAddress();
        // Gets the language from the conversion node instead of the library, and stores the
        // pointer as the long that node produces.
        node.getLanguage().getLLVMMemory().putPointer(library, baseAddress + offset, node.executeToLong(pointer));
    }

    // --- Native export

    @ExportMessage(library = LLVMNativeLibrary.class)
    static boolean isNativePointer(ManagedMemoryBlock block) {
        // Always true, because this export serves only native blocks.
        return true;
    }

    @ExportMessage(library = LLVMNativeLibrary.class)
    static long asPointer(ManagedMemoryBlock block) {
        assert block.isNative();
        long value = block.getNativeAddress();
        // A freed block holds -1, which this assertion rejects.
        assert value >= 0;
        return value;
    }

    @ExportMessage
    static LLVMNativePointer toNativePointer(ManagedMemoryBlock block) {
        assert block.isNative();
        return LLVMNativePointer.create(block.getNativeAddress());
    }

    /**
     * Nothing to prepare, because the memory is already native.
     */
    @ExportMessage
    static void prepare(@SuppressWarnings("unused") ManagedMemoryBlock block) {
    }

    // --- Interop access

    @ExportMessage
    static boolean hasNativeAddress(@SuppressWarnings("unused") ManagedMemoryBlock block) {
        return true;
    }

    // --- Bulk access

    @ExportMessage
    static long getLength(ManagedMemoryBlock block) {
        // Returns the recorded size, which allocateNative has already aligned.
        return sizeOf(block);
    }

    static void checkRange(long offset, long length, ManagedMemoryBlock block) {
        long size = sizeOf(block);
        // Each term guards one case: a negative offset, a negative length, an offset + length that
        // wraps negative, or an access past the end. Example: with size 16, offset 8 and length 8
        // pass, offset 9 and length 8 fail, and length 0 at offset 16 passes.
        boolean inBounds = offset >= 0 && length >= 0 && offset + length >= 0 && offset + length <= size;
        if (!inBounds) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw createBoundsException(size, offset, length);
        }
    }

    @ExportMessage
    static void fillMemory(ManagedMemoryBlock block, long offset, long length, byte b, ManagedBulkAccessLibrary library) {
        assert block.isNative();
        checkRange(offset, length, block);
        long address = block.getNativeAddress();
        // Sets length bytes, starting at the block's address plus offset, to b.
        LLVMLanguage.get(library).getLLVMMemory().memset(library, LLVMNativePointer.create(address + offset), length, b);
    }

    @ExportMessage
    static void copyFromManaged(ManagedMemoryBlock block, long offset, Object source, long sourceOffset, long length, ManagedBulkAccessLibrary library) {
        assert block.isNative();
        checkRange(offset, length, block);
        // The managed source is copied into this block through the library's memmoveToNative,
        // starting at sourceOffset in the source.
        library.memmoveToNative(source, sourceOffset, LLVMNativePointer.create(block.getNativeAddress() + offset), length);
    }

    @ExportMessage
    static void copyFromNative(ManagedMemoryBlock block, long offset, LLVMNativePointer source, long length, NativeProfiledMemMove memmove) {
        assert block.isNative();
        checkRange(offset, length, block);
        // executeWithTarget takes the source first and the target second, so here the block is the
        // destination; copyToNative swaps the two.
        memmove.executeWithTarget(source, LLVMNativePointer.create(block.getNativeAddress() + offset), length);
    }

    @ExportMessage
    static void copyToNative(ManagedMemoryBlock block, long offset, LLVMNativePointer destination, long length, NativeProfiledMemMove memMove) {
        assert block.isNative();
        checkRange(offset, length, block);
        memMove.executeWithTarget(LLVMNativePointer.create(block.getNativeAddress() + offset), destination, length);
    }

    @ExportMessage
    static CompareExchangeBase.ManagedEqualsOperation accessAt(ManagedMemoryBlock block, long offset, Object expectedValue, Object newValue, CompareExchangeBase.NativeCompareExchangeNode compareExchange) {
        assert block.isNative();
        // The bound covers the width that the compare-exchange reads and writes at this address.
        checkBounds(block, offset, expectedValue instanceof Byte ? I8_SIZE : expectedValue instanceof Short ? I16_SIZE : expectedValue instanceof Integer ? I32_SIZE : I64_SIZE);
        // Passes the absolute address to the node, and the node's result is returned unchanged.
        return compareExchange.execute(LLVMNativePointer.create(block.getNativeAddress() + offset), expectedValue, newValue);
    }

    // --- Free memory

    @ExportMessage
    static void free2(ManagedMemoryBlock block, ManagedBulkAccessLibrary library) {
        assert block.isNative();
        final long nativeAddress = block.getNativeAddress();
        // A block that has already been freed holds FREED_ADDRESS, which is how a second free is
        // detected.
        if (isFreedAddress(nativeAddress)) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw ManagedExceptions.doubleFree();
        }
        // mark the block as freed before releasing the native memory
        block.setNativeAddress(FREED_ADDRESS);
        // Releases the address read before the marker was written.
        LLVMLanguage.get(library).getLLVMMemory().free(library, nativeAddress);
    }
}
