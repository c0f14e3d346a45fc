package com.oracle.truffle.llvm.managed.nodes.alloc;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.runtime.memory.LLVMAllocateNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * malloc in managed mode: a pointer to offset 0 of a fresh zeroed managed block.
 */
public final class ManagedMallocNode extends LLVMNode implements GenerateAOT.Provider {

    private ManagedMallocNode() {
    }

    public static ManagedMallocNode create() {
        return new ManagedMallocNode();
    }

    static LLVMManagedPointer allocate(long size) {
        // Each call makes a new block. The pointer starts at offset 0, the form in which free and
        // realloc name a whole block.
        return LLVMManagedPointer.create(ManagedMemoryAccess.INSTANCE.allocate(size), 0);
    }

    /**
     * Like malloc, gives NULL for a size that can't be had (negative, or too large).
     */
    public LLVMPointer execute(long size) {
        // Only OutOfMemoryError becomes NULL; any other failure of the allocation reaches the
        // caller.
        try {
            return allocate(size);
        } catch (OutOfMemoryError e) {
            // NULL is the native pointer at address 0, so callers test the result with isNull, as
            // realloc does.
            return LLVMNativePointer.create(0);
        }
    }

    /**
     * The node keeps no state, so there is nothing to prepare.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // no caches to prepare
    }

    /**
     * An allocation of a size fixed when the node is built: an alloca, or the globals block.
     */
    public static final class ConstantSize extends LLVMAllocateNode {

        private final long size;

        public ConstantSize(long size) {
            this.size = size;
        }

        @Override
        public LLVMManagedPointer executeWithTarget() {
            // Every execution allocates a fresh block of the same fixed size; nothing is shared
            // between executions.
            return allocate(size);
        }
    }
}
