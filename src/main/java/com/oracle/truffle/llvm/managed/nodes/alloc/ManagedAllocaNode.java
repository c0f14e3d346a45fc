package com.oracle.truffle.llvm.managed.nodes.alloc;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.runtime.memory.LLVMStack;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

/**
 * alloca in managed mode: each execution gives a fresh managed block, which the garbage collector
 * takes back once no pointer names it.
 */
public abstract class ManagedAllocaNode extends LLVMExpressionNode implements LLVMStack.LLVMAllocaInstruction {

    // The base alloca kept alongside when globals are boxed (it supplies the frame slot); null in
    // native mode. The allocation itself is always the managed one.
    @Child private LLVMExpressionNode globalFrameSlot;

    ManagedAllocaNode(LLVMExpressionNode globalFrameSlot) {
        this.globalFrameSlot = globalFrameSlot;
    }

    public static ManagedAllocaNode createArray(LLVMExpressionNode nrElements, long elementSize, int alignment, LLVMStack.LLVMAllocaInstruction globalFrameSlot, ManagedArrayAllocation allocation) {
        // The given alloca must also be an expression node, or this cast throws
        // ClassCastException. A null passes through.
        return new Array(nrElements, elementSize, alignment, (LLVMExpressionNode) globalFrameSlot, allocation);
    }

    public static final class ConstantSize extends ManagedAllocaNode {

        @Child private ManagedMallocNode.ConstantSize malloc;

        private ConstantSize(LLVMExpressionNode globalFrameSlot, ManagedMallocNode.ConstantSize malloc) {
            super(globalFrameSlot);
            this.malloc = malloc;
        }

        public static ManagedAllocaNode create(LLVMExpressionNode globalFrameSlot, ManagedMallocNode.ConstantSize malloc) {
            return new ConstantSize(globalFrameSlot, malloc);
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            // The frame is not used. Each run allocates a new block, and nothing is freed when the
            // function returns.
            return malloc.executeWithTarget();
        }
    }

    /**
     * An alloca of a number of elements known only when it runs.
     */
    static final class Array extends ManagedAllocaNode {

        @Child private LLVMExpressionNode nrElements;
        @Child private ManagedArrayAllocation allocation;
        /**
         * The element size and alignment are fixed for the node; only the count changes from run
         * to run.
         */
        private final long elementSize;
        private final int alignment;

        Array(LLVMExpressionNode nrElements, long elementSize, int alignment, LLVMExpressionNode globalFrameSlot, ManagedArrayAllocation allocation) {
            super(globalFrameSlot);
            this.nrElements = nrElements;
            this.elementSize = elementSize;
            this.alignment = alignment;
            this.allocation = allocation;
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            // the count is an integer of any width
            long count = ((Number) nrElements.executeGeneric(frame)).longValue();
            // The count is taken as a long whatever its width, so an i32 count of 3 arrives as 3L.
            return allocation.execute(count, elementSize, alignment);
        }
    }
}
