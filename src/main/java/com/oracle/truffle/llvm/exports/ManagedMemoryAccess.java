/*
 * Implements every exported library of ManagedMemoryBlock as static methods on one shared
 * instance. It covers allocation, guards, typed reads and writes, compare-exchange, copy and fill,
 * release and moving a block to native memory. A block's data sits in two arrays of one length:
 * longs holds raw bits, and objects holds managed pointers stored whole in a word. A write first
 * clears any object it overlaps, because toNative writes a word's object in place of its bits.
 * release swaps both arrays for shared empty ones and sets the freed address, so later writes and
 * conversions fail the isAccessible test.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.api.profiles.LoopConditionProfile;
import com.oracle.truffle.llvm.managed.ClassUtil;
import com.oracle.truffle.llvm.managed.exceptions.ManagedExceptions;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase.ManagedEqualsOperation;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMToPointerNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMAddressEqualsNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.Type;

/**
 * The exports of a managed block in managed storage (see ManagedMemoryOperations for its
 * storage). A freed block keeps its size but no words, and FREED_ADDRESS as its address.
 */
@ExportLibrary(value = LLVMNativeLibrary.class, receiverType = ManagedMemoryBlock.class, useForAOT = true)
@ExportLibrary(value = LLVMManagedReadLibrary.class, receiverType = ManagedMemoryBlock.class, useForAOT = true)
@ExportLibrary(value = LLVMManagedWriteLibrary.class, receiverType = ManagedMemoryBlock.class, useForAOT = true)
@ExportLibrary(value = ManagedBulkAccessLibrary.class, receiverType = ManagedMemoryBlock.class, useForAOT = true)
@ExportLibrary(value = LLVMAsForeignLibrary.class, receiverType = ManagedMemoryBlock.class, useForAOT = true)
@ExportLibrary(value = InteropLibrary.class, receiverType = ManagedMemoryBlock.class)
public final class ManagedMemoryAccess extends MemoryAccessBase {

    static {
        // Forces ManagedMemoryBlockExports to be initialized whenever this class is initialized.
        ClassUtil.initializeClass(ManagedMemoryBlockExports.class);
    }

    /**
     * The only instance, since the constructor is private; every export method is static.
     */
    public static final ManagedMemoryAccess INSTANCE = new ManagedMemoryAccess();

    private static final int WORD_SIZE = ManagedMemoryOperations.WORD;
    /**
     * Shared empty arrays that every freed block gets, so release allocates nothing.
     */
    private static final long[] FREED_LONGS = new long[0];
    private static final Object[] FREED_OBJECTS = new Object[0];

    private ManagedMemoryAccess() {
    }

    /**
     * A new managed block of size bytes, all zero.
     */
    @Override
    public ManagedMemoryBlock allocate(long size) {
        // The cast to long keeps Integer.MAX_VALUE * WORD_SIZE from overflowing int. The bound
        // keeps the word count within an int, which is the largest Java array length. A negative
        // size is refused in the same way.
        if (size < 0 || size > (long) Integer.MAX_VALUE * WORD_SIZE) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new OutOfMemoryError();
        }
        // Rounds up to whole words. A size of 0 gives no words, and a size one byte over a
        // multiple of WORD_SIZE takes one more word.
        int words = (int) ((size + WORD_SIZE - 1) / WORD_SIZE);
        return ManagedMemoryBlock.newManaged(size, new long[words], new Object[words]);
    }

    // --- guards

    public static boolean isAccessible(ManagedMemoryBlock block) {
        // Freed blocks are recognized only by their address; release sets it to FREED_ADDRESS.
        return !isFreedAddress(block.getNativeAddress());
    }

    /**
     * The fast-path guard of the reads: size bytes at offset in bounds of a live block in the
     * generic form, and no pointer among them.
     */
    public static boolean isInBounds(ManagedMemoryBlock block, long offset, int size) {
        // Writing the test as offset <= size of block - size avoids overflow in offset + size. For
        // a 16-byte block and an 8-byte read, offset 8 passes and offset 9 fails. A negative
        // offset fails on its own test.
        return isAccessible(block) && !block.hasPrimitiveStorage() && offset >= 0 && offset <= sizeOf(block) - size && !ManagedMemoryOperations.isObjectRange(block, offset, size);
    }

    /**
     * A managed pointer stored whole at offset.
     */
    public static boolean isManagedPointer(ManagedMemoryBlock block, long offset) {
        // The mask with WORD_SIZE - 1 is a word-alignment test for a power-of-two WORD_SIZE. A
        // pointer that starts mid-word is never read from the objects array.
        return (offset & (WORD_SIZE - 1)) == 0 && offset <= sizeOf(block) - POINTER_SIZE && ManagedMemoryOperations.isObjectAt(block, offset);
    }

    public static boolean isForeign(@SuppressWarnings("unused") ManagedMemoryBlock block) {
        return false;
    }

    public static boolean isBulkCopyable(@SuppressWarnings("unused") ManagedMemoryBlock block) {
        return true;
    }

    public static long getSize(ManagedMemoryBlock block) {
        return sizeOf(block);
    }

    /**
     * Refuses an access to a freed block or out of bounds; gives the block the generic form.
     */
    static ManagedMemoryBlock checkAccess(ManagedMemoryBlock block, long offset, int size) {
        // This check must come first: a freed block keeps its size, so the bounds check alone
        // would let it through.
        if (!isAccessible(block)) {
            // Deoptimizes compiled code before throwing, so the error path is not compiled in.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw ManagedExceptions.useAfterFree();
        }
        checkBounds(block, offset, size);
        // Returns the same block after converting any primitive storage, so writes can go straight
        // to the longs and objects arrays.
        return ManagedMemoryOperations.TransformToGenericFallbackNode.transformToGeneric(block);
    }

    // --- reads

    public static final class ByteRead {

        public static byte read(ManagedMemoryBlock block, long offset) {
            // Only valid after isInBounds has passed: offset is a byte offset into the longs
            // array, with no bounds or object check here.
            return UnsafeMemory.getByte(block.getLongs(), offset);
        }

        public static byte readOther(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read) {
            // The fallback when the fast-path guard fails. The foreign read converts whatever is
            // stored there, such as part of a pointer, to the requested type.
            return (byte) read.convert(block, offset, ForeignToLLVMType.I8);
        }
    }

    public static final class ShortRead {

        public static short read(ManagedMemoryBlock block, long offset) {
            return UnsafeMemory.getShort(block.getLongs(), offset);
        }

        public static short readOther(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read) {
            return (short) read.convert(block, offset, ForeignToLLVMType.I16);
        }
    }

    public static final class IntRead {

        public static int read(ManagedMemoryBlock block, long offset) {
            return UnsafeMemory.getInt(block.getLongs(), offset);
        }

        public static int readOther(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read) {
            return (int) read.convert(block, offset, ForeignToLLVMType.I32);
        }
    }

    /**
     * The generic i64 read: a long, or the pointer stored whole at offset.
     */
    public static final class LongRead {

        public static long read(ManagedMemoryBlock block, long offset) {
            return UnsafeMemory.getLong(block.getLongs(), offset);
        }

        public static Object readOther(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read) {
            // Returns Object because the value at offset may be a pointer rather than a plain
            // long.
            return read.convert(block, offset, ForeignToLLVMType.I64);
        }
    }

    public static final class FloatRead {

        public static float read(ManagedMemoryBlock block, long offset) {
            return UnsafeMemory.getFloat(block.getLongs(), offset);
        }

        public static float readOther(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read) {
            return (float) read.convert(block, offset, ForeignToLLVMType.FLOAT);
        }
    }

    public static final class DoubleRead {

        public static double read(ManagedMemoryBlock block, long offset) {
            return UnsafeMemory.getDouble(block.getLongs(), offset);
        }

        public static double readOther(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read) {
            return (double) read.convert(block, offset, ForeignToLLVMType.DOUBLE);
        }
    }

    public static final class PointerRead {

        public static LLVMPointer readPointerNative(ManagedMemoryBlock block, long offset) {
            // A word that holds plain bits is read as a native address.
            return LLVMNativePointer.create(UnsafeMemory.getLong(block.getLongs(), offset));
        }

        public static LLVMPointer readPointerManaged(ManagedMemoryBlock block, long offset) {
            // offset >>> 3 is offset divided by 8, the index of the slot that holds the pointer
            // object. It is only valid where isManagedPointer holds.
            return (LLVMPointer) block.getObjects()[(int) (offset >>> 3)];
        }

        public static LLVMPointer read(ManagedMemoryBlock block, long offset, ManagedMemoryOperations.ManagedForeignRead read, LLVMToPointerNode toPointer) {
            // The converted value can be a long or a pointer; toPointer turns either one into an
            // LLVMPointer.
            return toPointer.executeWithTarget(read.convert(block, offset, ForeignToLLVMType.POINTER));
        }
    }

    // --- writes

    /**
     * Checks the store of size bytes at offset and, if it overwrites a pointer, lets updateObjects
     * drop it; the caller then writes the bits.
     */
    private static long[] prepareWrite(ManagedMemoryBlock block, long offset, int size, ManagedMemoryOperations.ManagedAccess updateObjects) {
        // Bounds and freed checks come before any change, so a refused write leaves the block
        // untouched.
        checkAccess(block, offset, size);
        if (ManagedMemoryOperations.isObjectRange(block, offset, size)) {
            // Removes the overlapped pointer objects before the bits are written. If one stayed,
            // toNative and the object checks would keep seeing the old pointer instead of the new
            // bits.
            updateObjects.execute(block, offset, size, false, null);
        }
        return block.getLongs();
    }

    public static void doWrite(ManagedMemoryBlock block, long offset, byte value, ManagedMemoryOperations.ManagedAccess updateObjects) {
        // The same pattern applies to every typed write: prepare, then store the raw bits at
        // offset in the longs array that prepareWrite returns.
        UnsafeMemory.putByte(prepareWrite(block, offset, I8_SIZE, updateObjects), offset, value);
    }

    public static void doWrite(ManagedMemoryBlock block, long offset, short value, ManagedMemoryOperations.ManagedAccess updateObjects) {
        UnsafeMemory.putShort(prepareWrite(block, offset, I16_SIZE, updateObjects), offset, value);
    }

    public static void doWrite(ManagedMemoryBlock block, long offset, int value, ManagedMemoryOperations.ManagedAccess updateObjects) {
        UnsafeMemory.putInt(prepareWrite(block, offset, I32_SIZE, updateObjects), offset, value);
    }

    public static void doWrite(ManagedMemoryBlock block, long offset, long value, ManagedMemoryOperations.ManagedAccess updateObjects) {
        UnsafeMemory.putLong(prepareWrite(block, offset, I64_SIZE, updateObjects), offset, value);
    }

    public static void doWrite(ManagedMemoryBlock block, long offset, float value, ManagedMemoryOperations.ManagedAccess updateObjects) {
        UnsafeMemory.putFloat(prepareWrite(block, offset, FLOAT_SIZE, updateObjects), offset, value);
    }

    public static void doWrite(ManagedMemoryBlock block, long offset, double value, ManagedMemoryOperations.ManagedAccess updateObjects) {
        UnsafeMemory.putDouble(prepareWrite(block, offset, DOUBLE_SIZE, updateObjects), offset, value);
    }

    /**
     * A native pointer is stored as its address; a managed one as an object in its word when it is
     * word-aligned (see ManagedMemoryOperations).
     */
    public static void doWrite(ManagedMemoryBlock block, long offset, LLVMPointer value, ConditionProfile isNative, ManagedMemoryOperations.ManagedAccess updateObjects) {
        // A native pointer takes the plain long write, which also clears any object in its way.
        if (isNative.profile(value instanceof LLVMNativePointer)) {
            doWrite(block, offset, ((LLVMNativePointer) value).asNative(), updateObjects);
            return;
        }
        checkAccess(block, offset, POINTER_SIZE);
        // The fast case is an aligned word with no object in it yet: the object is stored
        // directly. A misaligned store, or a store over an existing object, goes to updateObjects
        // with the new value.
        if (ManagedMemoryOperations.isAligned(offset, POINTER_SIZE) && !ManagedMemoryOperations.isObjectAt(block, offset)) {
            ManagedMemoryOperations.storeObject(block, offset, value);
        } else {
            updateObjects.execute(block, offset, POINTER_SIZE, true, value);
        }
    }

    public static final class WriteGenericI64 {

        /**
         * A generic i64 store can carry either a long or a pointer; each variant goes to the
         * matching doWrite.
         */
        public static void doLong(ManagedMemoryBlock block, long offset, long value, ManagedMemoryOperations.ManagedAccess updateObjects) {
            doWrite(block, offset, value, updateObjects);
        }

        public static void doNativePointer(ManagedMemoryBlock block, long offset, LLVMPointer pointer, ConditionProfile isNative, ManagedMemoryOperations.ManagedAccess updateObjects) {
            doWrite(block, offset, pointer, isNative, updateObjects);
        }
    }

    // --- bulk access

    /**
     * Compare-exchange; atomic with respect to other compare-exchanges on the block.
     */
    public static final class Compare {

        public static ManagedEqualsOperation doManaged(ManagedMemoryBlock block, long offset, byte expected, byte value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) {
            // Locks the block so that the read, the comparison and the write happen as one step
            // for other compare-exchanges, which lock the same block.
            synchronized (block) {
                byte old = read.readI8(block, offset);
                if (old == expected) {
                    write.writeI8(block, offset, value);
                }
                // The old value is returned whether or not the swap happened, so the caller can
                // retry with it.
                return new ManagedEqualsOperation(old, old == expected);
            }
        }

        public static ManagedEqualsOperation doManaged(ManagedMemoryBlock block, long offset, short expected, short value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) {
            synchronized (block) {
                short old = read.readI16(block, offset);
                if (old == expected) {
                    write.writeI16(block, offset, value);
                }
                return new ManagedEqualsOperation(old, old == expected);
            }
        }

        public static ManagedEqualsOperation doManaged(ManagedMemoryBlock block, long offset, int expected, int value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) {
            synchronized (block) {
                int old = read.readI32(block, offset);
                if (old == expected) {
                    write.writeI32(block, offset, value);
                }
                return new ManagedEqualsOperation(old, old == expected);
            }
        }

        public static ManagedEqualsOperation doManaged(ManagedMemoryBlock block, long offset, long expected, long value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write,
                        LLVMAddressEqualsNode.Operation equals) {
            synchronized (block) {
                // Reads generically because the word may hold a pointer. The address-equals
                // operation then lets a pointer compare equal to a long with the same address.
                Object old = read.readGenericI64(block, offset);
                boolean swapped = equals.executeWithTarget(old, expected);
                if (swapped) {
                    write.writeI64(block, offset, value);
                }
                return new ManagedEqualsOperation(old, swapped);
            }
        }

        public static ManagedEqualsOperation doManaged(ManagedMemoryBlock block, long offset, LLVMPointer expected, LLVMPointer value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write,
                        LLVMAddressEqualsNode.Operation equals) {
            synchronized (block) {
                // Compares by address rather than by object identity; on a match the pointer
                // itself is written, so a managed pointer stays an object.
                LLVMPointer old = read.readPointer(block, offset);
                boolean swapped = equals.executeWithTarget(old, expected);
                if (swapped) {
                    write.writePointer(block, offset, value);
                }
                return new ManagedEqualsOperation(old, swapped);
            }
        }
    }

    public static final class Memmove {

        /**
         * A foreign source has no words of its own to hand over, so its bytes go through the
         * generic copy, which reads them through its read library.
         */
        public static void doForeign(ManagedMemoryBlock block, long offset, Object source, long sourceOffset, long length, LLVMAsForeignLibrary foreignLib,
                        @SuppressWarnings("unused") ManagedBulkAccessLibrary targetLib) {
            assert foreignLib.isForeign(source);
            // Wraps the source as a pointer at offset 0 because sourceOffset is passed separately.
            ManagedMemoryNodes.MemmoveNode.getUncached().memmove(block, offset, LLVMManagedPointer.create(source, 0), sourceOffset, length);
        }

        public static void doLocal(ManagedMemoryBlock block, long offset, Object source, long sourceOffset, long length, LLVMAsForeignLibrary foreignLib, ManagedMemoryOperations.Memmove memmoveManaged) {
            assert !foreignLib.isForeign(source);
            // A local source is copied by the managed memmove node, which can move words and
            // objects between blocks.
            memmoveManaged.memmove(block, offset, LLVMManagedPointer.create(source, 0), sourceOffset, length);
        }
    }

    public static void memset(ManagedMemoryBlock block, long offset, long length, byte value, LLVMManagedWriteLibrary write, LoopConditionProfile profile) {
        // Checks the whole range once, before any byte is written.
        NativeMemoryBlock.checkRange(offset, length, block);
        // Copies the low byte into all eight bytes of a long; for example, value 0xAB gives
        // 0xABABABABABABABAB.
        long pattern = (value & 0xFFL) * 0x0101010101010101L;
        long i = 0;
        while (profile.profile(i < length)) {
            long at = offset + i;
            // Bytes are written one at a time until the offset is word-aligned, then whole words,
            // then single bytes for the tail. If WORD_SIZE is 8, offset 5 and length 20 write
            // bytes 5 to 7, words at 8 and 16, and byte 24. That makes 3 + 16 + 1 = 20 bytes.
            if ((at & (WORD_SIZE - 1)) == 0 && length - i >= WORD_SIZE) {
                write.writeI64(block, at, pattern);
                i += WORD_SIZE;
            } else {
                write.writeI8(block, at, value);
                i++;
            }
        }
    }

    /**
     * Pointers go to native memory as their long values.
     */
    public static void memmoveToNative(ManagedMemoryBlock block, long offset, LLVMNativePointer pointer, long length, LLVMManagedReadLibrary read, LoopConditionProfile profile) {
        // Word alignment is tested on the block offset, not the native address, so native writes
        // of whole words can be unaligned.
        NativeMemoryBlock.checkRange(offset, length, block);
        LLVMMemory memory = LLVMLanguage.get(read).getLLVMMemory();
        ManagedToLongNode toLong = ManagedToLongNodeFactory.getUncached();
        long i = 0;
        while (profile.profile(i < length)) {
            long at = offset + i;
            if ((at & (WORD_SIZE - 1)) == 0 && length - i >= WORD_SIZE) {
                // A whole word is read generically, so a pointer stored there reaches native
                // memory as its long value through toLong.
                memory.putI64(read, pointer.asNative() + i, toLong.executeToLong(read.readGenericI64(block, at)));
                i += WORD_SIZE;
            } else {
                // Partial words are copied byte by byte. Where a byte range lies inside a stored
                // pointer, its bytes come from readI8's conversion.
                memory.putI8(read, pointer.asNative() + i, read.readI8(block, at));
                i++;
            }
        }
    }

    public static void memmoveFromNative(ManagedMemoryBlock block, long offset, LLVMNativePointer pointer, long length, LLVMManagedWriteLibrary write, LoopConditionProfile profile) {
        NativeMemoryBlock.checkRange(offset, length, block);
        LLVMMemory memory = LLVMLanguage.get(write).getLLVMMemory();
        long i = 0;
        while (profile.profile(i < length)) {
            long at = offset + i;
            if ((at & (WORD_SIZE - 1)) == 0 && length - i >= WORD_SIZE) {
                // Native memory holds only bits, so each word is stored as a long. The writes go
                // through the write library, which clears any objects they overlap.
                write.writeI64(block, at, memory.getI64(write, pointer.asNative() + i));
                i += WORD_SIZE;
            } else {
                write.writeI8(block, at, memory.getI8(write, pointer.asNative() + i));
                i++;
            }
        }
    }

    public static void release(ManagedMemoryBlock block) {
        // A freed block fails isAccessible, so a second release is reported as a double free.
        if (!isAccessible(block)) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw ManagedExceptions.doubleFree();
        }
        // The address is set first; isAccessible relies on it, and every later write and
        // conversion then fails.
        setAddress(block, FREED_ADDRESS);
        block.setLongs(FREED_LONGS);
        block.setObjects(FREED_OBJECTS);
        // Drops any primitive storage too, so no form of the block keeps data after release.
        block.setPrimitiveStorage(null, null);
    }

    // --- conversion to native

    /**
     * Moves the block's contents to new native memory; the block is native from then on, and
     * pointers in it become their long values.
     */
    public static void toNative(ManagedMemoryBlock block, Node node) {
        if (!isAccessible(block)) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw ManagedExceptions.useAfterFree();
        }
        // Converts to the generic form first so that longs and objects hold all of the block's
        // data before it is copied.
        ManagedMemoryOperations.TransformToGenericFallbackNode.transformToGeneric(block);
        long size;
        try {
            // Rounds the size up to a multiple of ALIGNMENT. An overflow is reported as an
            // OutOfMemoryError, the same as an oversized allocate.
            size = alignTo(sizeOf(block), ALIGNMENT);
        } catch (Type.TypeOverflowException e) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw new OutOfMemoryError();
        }
        LLVMMemory memory = LLVMLanguage.get(node).getLLVMMemory();
        long address = memory.allocateMemory(node, size).asNative();
        long[] longs = block.getLongs();
        Object[] objects = block.getObjects();
        ManagedToLongNode toLong = ManagedToLongNodeFactory.getUncached();
        for (int i = 0; i < longs.length; i++) {
            // A word that holds a pointer object is written as that pointer's long value instead
            // of its raw bits; every other word is copied as it is.
            memory.putI64(node, address + (long) i * WORD_SIZE, objects[i] == null ? longs[i] : toLong.executeToLong(objects[i]));
        }
        // Switches the block to native mode only after all words have been copied.
        block.convertToNative(address);
    }

    public static LLVMNativePointer toNativePointer(ManagedMemoryBlock block, Node node) {
        toNative(block, node);
        // After toNative the block's address is the newly allocated native memory.
        return LLVMNativePointer.create(block.getNativeAddress());
    }
}
