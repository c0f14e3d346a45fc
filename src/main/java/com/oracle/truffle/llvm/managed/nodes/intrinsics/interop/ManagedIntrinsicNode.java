package com.oracle.truffle.llvm.managed.nodes.intrinsics.interop;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.managed.exceptions.ManagedBoundsException;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException.UnsupportedReason;
import com.oracle.truffle.llvm.runtime.interop.LLVMAsForeignNode;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * Foreign access to the memory at a pointer plus an offset (children pointer and offset; generated
 * as {@link ManagedForeignAccessNode}): checks that a byte can be accessed there and gives the
 * pointer to it. Native memory is a raw buffer with no bounds to check. A managed pointer is bounded
 * by the size of its object: a foreign object's buffer size through interop, LLVM memory's size
 * through its bulk access library.
 */
public abstract class ManagedIntrinsicNode extends LLVMExpressionNode {

    /**
     * Nothing in the files tells what the flag of the generated constructor selects, so it is
     * taken and not used.
     */
    protected ManagedIntrinsicNode(@SuppressWarnings("unused") boolean flag) {
    }

    /**
     * Native memory has no size to check against, so any offset is added as it is.
     */
    @Specialization
    protected Object doAsBuffer(LLVMNativePointer pointer, long offset) {
        return pointer.increment(offset);
    }

    /**
     * A foreign object is bounded by its interop buffer size; one that is not a buffer is refused.
     */
    @Specialization(guards = "foreignsLib.isForeign(pointer)", limit = "3")
    protected Object doManagedPointer(LLVMManagedPointer pointer, long offset, @Cached LLVMAsForeignNode asForeign,
                    @SuppressWarnings("unused") @CachedLibrary("pointer") LLVMAsForeignLibrary foreignsLib, @CachedLibrary(limit = "3") InteropLibrary interop,
                    @Cached BranchProfile exception1, @Cached BranchProfile exception2, @Cached BranchProfile exception3) {
        Object foreign = asForeign.execute(pointer);
        // An object that is not a buffer has no size, so the access is refused. unsupported always
        // throws, so this return is never reached.
        if (!interop.hasBufferElements(foreign)) {
            exception1.enter();
            return unsupported(pointer, offset);
        }
        long size;
        try {
            // getBufferSize can still fail after hasBufferElements said yes; that case is refused
            // the same way.
            size = interop.getBufferSize(foreign);
        } catch (UnsupportedMessageException e) {
            exception2.enter();
            return unsupported(pointer, offset);
        }
        return checkedAccess(pointer, offset, size, exception3);
    }

    /**
     * An object that is not foreign takes its size from its bulk access library.
     */
    @Specialization(guards = "!foreignsLib.isForeign(pointer)", limit = "3")
    protected Object doManagedPointer(LLVMManagedPointer pointer, long offset, @Cached BranchProfile exception, @CachedLibrary(limit = "3") ManagedBulkAccessLibrary managedBulk,
                    @SuppressWarnings("unused") @CachedLibrary("pointer") LLVMAsForeignLibrary foreignsLib) {
        return checkedAccess(pointer, offset, managedBulk.getSize(pointer.getObject()), exception);
    }

    // The byte at the pointer's own offset plus offset must lie within the size of its object.
    private Object checkedAccess(LLVMManagedPointer pointer, long offset, long size, BranchProfile exception) {
        // The position is relative to the object's start. For example, a pointer offset of 8 plus
        // an offset of 3 against a size of 16 gives 11, which is allowed; an offset of 8 gives 16,
        // which equals the size and throws.
        long at = pointer.getOffset() + offset;
        if (at < 0 || at >= size) {
            exception.enter();
            // The length of 1 means only the one byte at that position is checked.
            throw new ManagedBoundsException(this, size, at, 1);
        }
        // The result keeps the pointer's object, with only its offset moved.
        return pointer.increment(offset);
    }

    // The fallback: neither a pointer with a long offset, nor a foreign object that is a buffer.
    protected Object unsupported(Object pointer, Object offset) {
        // This always throws. The Object return type lets callers write "return unsupported(...)".
        throw new LLVMUnsupportedException(this, UnsupportedReason.UNSUPPORTED_VALUE_RANGE, "no foreign access to " + pointer + " at offset " + offset);
    }
}
