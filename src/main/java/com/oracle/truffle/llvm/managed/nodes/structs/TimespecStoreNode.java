/*
 * Stores a timespec as two 64-bit words at the offsets that TimespecReadNode.Timespec defines, so
 * a value written here reads back unchanged through TimespecReadNode.
 */
package com.oracle.truffle.llvm.managed.nodes.structs;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVMI64StoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * Writes a timespec, seconds then nanoseconds, at the given address.
 */
public abstract class TimespecStoreNode extends LLVMNode {

    public abstract void write(LLVMPointer address, long seconds, long nanoseconds);

    /**
     * There are two cached store nodes, one per field, so each store keeps its own specialization
     * state.
     */
    @Specialization
    void write(LLVMPointer address, long seconds, long nanoseconds,
                    @Cached LLVMI64StoreNode.LLVMI64OffsetStoreNode secondsStore,
                    @Cached LLVMI64StoreNode.LLVMI64OffsetStoreNode nanosecondsStore) {
        secondsStore.executeWithTarget(address, TimespecReadNode.Timespec.SECONDS_OFFSET, seconds);
        nanosecondsStore.executeWithTarget(address, TimespecReadNode.Timespec.NANOSECONDS_OFFSET, nanoseconds);
    }
}
