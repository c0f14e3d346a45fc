package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.exports.MemoryAccessBase;
import com.oracle.truffle.llvm.managed.exceptions.ManagedExceptions;
import com.oracle.truffle.llvm.managed.exceptions.ManagedMemoryException;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemorySizedOpNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm.LLVMMemoryIntrinsic;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * realloc, free and calloc of managed mode (generated: ManagedMemoryNodeFactory). A block that
 * malloc gave is named by a managed pointer at offset 0; native pointers are native memory.
 */
public final class ManagedMemoryNodes {

    private ManagedMemoryNodes() {
    }

    static void release(LLVMManagedPointer pointer, ManagedBulkAccessLibrary bulk) {
        // release is given the block object, not the pointer; the offset plays no part here.
        bulk.release(pointer.getObject());
    }

    static ManagedMemoryException invalidFree() {
        // Compiled code is invalidated before the error is built, keeping this path in the
        // interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return ManagedExceptions.invalidFree();
    }

    /**
     * Native memory by address; a managed block's value as a number (a reserved address) is
     * refused rather than handed to the native free.
     */
    static void freeNative(Node node, LLVMNativePointer pointer) {
        // Without this test, a managed block's number would reach the native free as if it were a
        // native address.
        if (MemoryAccessBase.isReservedAddress(pointer.asNative())) {
            throw invalidFree();
        }
        LLVMLanguage.get(node).getLLVMMemory().free(node, pointer.asNative());
    }

    public abstract static class ReallocBase extends LLVMExpressionNode {

        LLVMPointer reallocNativeCache(LLVMNativePointer pointer, long size, LLVMMemoryIntrinsic.LLVMRealloc realloc) {
            return realloc.executeWithTarget(pointer, size);
        }

        // realloc(NULL, size) is malloc(size)
        LLVMPointer reallocNullCache(@SuppressWarnings("unused") LLVMNativePointer pointer, long size, ManagedMallocNode allocNode) {
            return allocNode.execute(size);
        }

        /**
         * A new block holding the old contents up to the smaller size; the old block is freed. If
         * the new block can't be had, NULL comes back and the old block stays.
         */
        LLVMPointer reallocManagedCache(LLVMManagedPointer pointer, long size, ManagedBulkAccessLibrary bulk, ManagedMallocNode allocNode, BranchProfile exception, BranchProfile oom) {
            // Allocating first means a failed allocation leaves the old block untouched and still
            // owned by the caller.
            LLVMPointer result = allocNode.execute(size);
            // execute reports OutOfMemoryError as the NULL native pointer, not as a throw.
            if (result.isNull()) {
                oom.enter();
                return result;
            }
            Object old = pointer.getObject();
            // result is managed here: execute gives a native pointer only for NULL, handled above.
            Object block = ((LLVMManagedPointer) result).getObject();
            try {
                // Copies min(old size, new size) bytes. Growing 16 to 32 copies 16 and the rest
                // stays zero from allocation; shrinking 32 to 8 copies 8.
                bulk.memmove(block, 0, old, 0, Math.min(bulk.getSize(old), size));
                // The old block is released only after the copy succeeds.
                bulk.release(old);
            } catch (ManagedMemoryException e) {
                // the old block was freed before: the new one goes too
                exception.enter();
                // Releasing the new block keeps a failed realloc from leaking it before the
                // exception goes on to the caller.
                bulk.release(block);
                throw e;
            }
            return result;
        }

        // a pointer into a block, not to its start
        LLVMPointer reallocI64(@SuppressWarnings("unused") LLVMManagedPointer pointer, @SuppressWarnings("unused") long size) {
            throw invalidFree();
        }
    }

    public abstract static class FreeBase extends LLVMExpressionNode {

        public abstract void execute(LLVMPointer operand);

        Object freeManaged(LLVMManagedPointer pointer, ManagedBulkAccessLibrary bulk) {
            release(pointer, bulk);
            return null;
        }

        // a pointer into a block, not to its start
        Object freeManaged(@SuppressWarnings("unused") LLVMManagedPointer pointer) {
            throw invalidFree();
        }

        // free(NULL) does nothing
        Object freeNull(@SuppressWarnings("unused") LLVMNativePointer pointer) {
            return null;
        }

        /**
         * A non-NULL native pointer is freed by address; a reserved address is refused in
         * freeNative.
         */
        Object freeNativeOrRaw(LLVMNativePointer pointer) {
            freeNative(this, pointer);
            return null;
        }
    }

    /**
     * free with the size of the block (the globals block); the size adds nothing, as a block
     * knows its own.
     */
    public abstract static class FreeWithSizeBase extends LLVMMemorySizedOpNode {

        void freeManaged(LLVMManagedPointer pointer, @SuppressWarnings("unused") long size, ManagedBulkAccessLibrary bulk) {
            release(pointer, bulk);
        }

        void freeManaged(@SuppressWarnings("unused") LLVMManagedPointer pointer, @SuppressWarnings("unused") long size) {
            throw invalidFree();
        }

        /**
         * free(NULL, size) does nothing, like free(NULL).
         */
        void freeNull(@SuppressWarnings("unused") LLVMNativePointer pointer, @SuppressWarnings("unused") long size) {
        }

        void freeNativeOrRaw(LLVMNativePointer pointer, @SuppressWarnings("unused") long size) {
            freeNative(this, pointer);
        }
    }

    public abstract static class CallocBase extends LLVMExpressionNode {

        /**
         * count * size zeroed bytes (managed blocks start zeroed); NULL if the product of the two
         * unsigned values overflows.
         */
        LLVMPointer calloc(long count, long size, ManagedMallocNode alloc, BranchProfile oom) {
            // Tests overflow without multiplying: count * size exceeds 2^64 - 1 exactly when size
            // > (2^64 - 1) / count, unsigned. For count 2^32 and size 2^32 the quotient is 2^32 -
            // 1, so NULL comes back. A count of 0 skips the division by zero and allocates 0
            // bytes.
            if (count != 0 && Long.compareUnsigned(size, Long.divideUnsigned(-1L, count)) > 0) {
                oom.enter();
                return LLVMNativePointer.create(0);
            }
            // The product cannot wrap past 64 unsigned bits here. Managed blocks start zeroed, so
            // nothing is cleared.
            return alloc.execute(count * size);
        }
    }
}
