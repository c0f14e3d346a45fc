/*
 * Works out the byte size of an array alloca and hands it to ManagedMallocNode.allocate for a new
 * managed block. If count times elementSize overflows, or ManagedForeignCheck.checkedSize rejects
 * the size, the caller gets an LLVMUnsupportedException naming both numbers instead of a block.
 */
package com.oracle.truffle.llvm.managed.nodes.alloc;

import com.oracle.truffle.llvm.managed.support.ManagedForeignCheck;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException.UnsupportedReason;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.types.Type;

/**
 * The allocation of an array alloca: count elements of elementSize bytes, rounded up to the
 * alignment, in a fresh managed block.
 */
public final class ManagedArrayAllocation extends LLVMNode {

    private ManagedArrayAllocation() {
    }

    public static ManagedArrayAllocation create() {
        return new ManagedArrayAllocation();
    }

    public LLVMManagedPointer execute(long count, long elementSize, int alignment) {
        long size;
        try {
            // Math.multiplyExact throws instead of wrapping: count 2^62 with elementSize 4 gives
            // 2^64, which exceeds Long.MAX_VALUE and lands in the catch below.
            size = ManagedForeignCheck.checkedSize(Math.multiplyExact(count, elementSize), alignment);
        } catch (ArithmeticException | Type.TypeOverflowException e) {
            throw new LLVMUnsupportedException(this, UnsupportedReason.UNSUPPORTED_VALUE_RANGE, "array alloca of " + count + " elements of " + elementSize + " bytes overflows");
        }
        // Unlike ManagedMallocNode.execute, this does not catch OutOfMemoryError, so a failed
        // allocation is not turned into NULL here.
        return ManagedMallocNode.allocate(size);
    }
}
