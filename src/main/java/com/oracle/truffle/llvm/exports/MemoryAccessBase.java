/*
 * Shared base for the memory access implementations. It declares allocate, the byte sizes of LLVM
 * scalar types, and the sentinel addresses for freed and reserved memory. It also provides static
 * helpers for alignment, bounds checks and size or address updates, which subclasses such as
 * NativeMemoryBlock call before they touch memory.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.llvm.managed.ClassUtil;
import com.oracle.truffle.llvm.managed.exceptions.ManagedBoundsException;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.types.Type;

public abstract class MemoryAccessBase {

    /**
     * Byte boundary to which allocation sizes are rounded up.
     */
    public static final int ALIGNMENT = 8;

    /**
     * Allocates a memory block of the given size.
     */
    public abstract Object allocate(long size);

    public static final int I8_SIZE = ForeignToLLVM.ForeignToLLVMType.I8.getSizeInBytes();
    public static final int I16_SIZE = ForeignToLLVM.ForeignToLLVMType.I16.getSizeInBytes();
    public static final int I32_SIZE = ForeignToLLVM.ForeignToLLVMType.I32.getSizeInBytes();
    public static final int I64_SIZE = ForeignToLLVM.ForeignToLLVMType.I64.getSizeInBytes();

    public static final int FLOAT_SIZE = ForeignToLLVM.ForeignToLLVMType.FLOAT.getSizeInBytes();
    public static final int DOUBLE_SIZE = ForeignToLLVM.ForeignToLLVMType.DOUBLE.getSizeInBytes();

    public static final int POINTER_SIZE = ForeignToLLVM.ForeignToLLVMType.POINTER.getSizeInBytes();

    static {
        // Pointer accesses reuse the 64-bit accessors, so a pointer must be exactly as wide as an
        // I64.
        assert POINTER_SIZE == I64_SIZE;
    }

    /**
     * -1 marks freed memory; isReservedAddress treats -2 and every lower value as reserved.
     */
    public static final long FREED_ADDRESS = -1;
    public static final long RESERVED_ADDRESS = -2;

    private static boolean isManagedBlock(ManagedMemoryBlock block) {
        return block.isManaged();
    }

    public static long alignTo(final long offset, final long alignment) throws Type.TypeOverflowException {
        assert alignment > 0;
        // Adds alignment - 1 with an unsigned overflow check, then clears the low bits; the mask
        // is correct only for power-of-two alignments. Example: 13 aligned to 8 gives 20 & ~7 =
        // 16, and 16 stays 16. A sum past the unsigned range throws TypeOverflowException.
        return Type.addUnsignedExact(offset, alignment - 1) & ~(alignment - 1);
    }

    public static long sizeOf(ManagedMemoryBlock block) {
        return block.getSize();
    }

    public static void checkBounds(ManagedMemoryBlock block, long offset, int accessSize) {
        assert accessSize > 0;
        long size = sizeOf(block);
        // Writing the test as offset <= size - accessSize avoids adding to a possibly huge offset.
        // Example: size 16 with accessSize 8 allows offsets 0 through 8. Negative offsets always
        // fail.
        boolean inBounds = offset >= 0 && offset <= size - accessSize;
        if (!inBounds) {
            // Deoptimizes before throwing, so compiled code does not include the failure path.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw createBoundsException(size, offset, accessSize);
        }
    }

    public static void setSizeOnce(ManagedMemoryBlock block, long size) {
        assert isManagedBlock(block);
        // The size can be set only once: either from 0, or to the value it already has.
        assert sizeOf(block) == 0 || sizeOf(block) == size;
        block.setSize(size);
    }

    public static void setAddress(ManagedMemoryBlock block, long address) {
        assert isManagedBlock(block);
        block.setNativeAddress(address);
    }

    protected static boolean isDisjointAccess(Object obj, long offset, ManagedMemoryBlock other, long otherOffset, long length) {
        // Returns false only when both refer to the same block and otherOffset < offset <
        // otherOffset + length. The unsigned compare turns offset < otherOffset into a huge
        // difference. Example: offsets 4 and 0 with length 8 give 4 < 8, so the result is false.
        return obj != other || offset == otherOffset || Long.compareUnsigned(offset - otherOffset, length) >= 0;
    }

    /**
     * Returns true if the pointer has offset zero.
     */
    public static boolean isZeroOffset(LLVMManagedPointer pointer) {
        return pointer.getOffset() == 0;
    }

    /**
     * Addresses at or below {@link #RESERVED_ADDRESS} are reserved.
     */
    public static boolean isReservedAddress(long pointer) {
        return pointer <= RESERVED_ADDRESS;
    }

    /**
     * Returns true if the address marks freed memory.
     */
    public static boolean isFreedAddress(long pointer) {
        return pointer == FREED_ADDRESS;
    }

    public static ArrayIndexOutOfBoundsException createBoundsException(long size, long offset, long length) {
        // Throws the exception itself. The declared return type lets callers write "throw
        // createBoundsException(...)" so the compiler sees that the path ends.
        throw new ManagedBoundsException(null, size, offset, length);
    }

    @Override
    public String toString() {
        // Prints the simple implementation name as returned by ClassUtil.
        return ClassUtil.getClassName(getClass());
    }
}
