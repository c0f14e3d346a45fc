package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemMoveNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeProfiledMemMove;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * memmove in managed mode: a block takes part through its bulk access library, native memory to
 * native memory is a plain native move.
 */
public abstract class AbstractManagedMemMoveNode extends LLVMMemMoveNode {

    // Nothing here depends on the target's layout.
    protected AbstractManagedMemMoveNode(@SuppressWarnings("unused") DataLayout layout) {
    }

    /**
     * Both offsets are passed, so the move starts at each pointer's position in its block, not at
     * the block's start. length is counted in bytes.
     */
    static void managedToManagedMemMove(LLVMManagedPointer dest, LLVMManagedPointer source, long length, ManagedBulkAccessLibrary bulk) {
        bulk.memmove(dest.getObject(), dest.getOffset(), source.getObject(), source.getOffset(), length);
    }

    /**
     * The managed block is the source, so it is the receiver; the native destination is passed
     * whole.
     */
    static void managedToNativeMemMove(LLVMNativePointer dest, LLVMManagedPointer source, long length, ManagedBulkAccessLibrary bulk) {
        bulk.memmoveToNative(source.getObject(), source.getOffset(), dest, length);
    }

    static void nativeToManagedMemMove(LLVMManagedPointer dest, LLVMNativePointer source, long length, ManagedBulkAccessLibrary bulk) {
        // The managed block is the destination, so it is the receiver.
        bulk.memmoveFromNative(dest.getObject(), dest.getOffset(), source, length);
    }

    // NativeProfiledMemMove takes (source, target), as NativeMemoryBlock calls it.
    static void nativeToNativeMemMove(LLVMNativePointer dest, LLVMNativePointer source, long length, NativeProfiledMemMove memMove) {
        // Swapping these two arguments would copy dest over source.
        memMove.executeWithTarget(source, dest, length);
    }
}
