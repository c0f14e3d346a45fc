package com.oracle.truffle.llvm.managed.nodes.alloc;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.memory.VarargsAreaStackAllocationNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

/**
 * The area of a call's variadic arguments, in a fresh managed block.
 */
public final class ManagedVarargsAreaAllocationNode extends VarargsAreaStackAllocationNode {

    // the base allocation kept alongside when globals are boxed; null in native mode
    @Child private VarargsAreaStackAllocationNode globalFrameSlot;

    private ManagedVarargsAreaAllocationNode(VarargsAreaStackAllocationNode globalFrameSlot) {
        this.globalFrameSlot = globalFrameSlot;
    }

    public static ManagedVarargsAreaAllocationNode create(VarargsAreaStackAllocationNode globalFrameSlot) {
        return new ManagedVarargsAreaAllocationNode(globalFrameSlot);
    }

    @Override
    public LLVMManagedPointer executeWithTarget(VirtualFrame frame, long size) {
        // The frame is not consulted. The area is a new managed block of exactly size bytes for
        // each call, not a slice of a stack.
        return ManagedMallocNode.allocate(size);
    }
}
