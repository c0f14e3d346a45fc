package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.Type;

/**
 * An element pointer: target moved by currentOffset plus the byte offset that valueNode gives (an
 * integer of any width, or an i64 that holds a pointer, taken by its long value). The pointer
 * keeps target's object, so it stays managed.
 */
public final class ManagedTypedElementPointerNode extends LLVMExpressionNode {

    private final long currentOffset;
    @Child private LLVMExpressionNode valueNode;
    @Child private LLVMExpressionNode target;
    /**
     * This converts a value that is not a Number, such as a pointer, to its long value.
     */
    @Child private ManagedToLongNode toLong = ManagedToLongNodeFactory.create();

    private ManagedTypedElementPointerNode(long currentOffset, LLVMExpressionNode valueNode, LLVMExpressionNode target) {
        this.currentOffset = currentOffset;
        this.valueNode = valueNode;
        this.target = target;
    }

    // Managed blocks are untyped bytes, so the value's type changes nothing of the address.
    public static ManagedTypedElementPointerNode create(long currentOffset, @SuppressWarnings("unused") Type valueType, LLVMExpressionNode valueNode, LLVMExpressionNode target) {
        return new ManagedTypedElementPointerNode(currentOffset, valueNode, target);
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
        // The target must evaluate to a pointer; anything else throws ClassCastException.
        LLVMPointer base = (LLVMPointer) target.executeGeneric(frame);
        Object value = valueNode.executeGeneric(frame);
        // longValue sign-extends narrow integers, so a byte of -1 gives an offset of -1 rather
        // than 255.
        long offset = value instanceof Number ? ((Number) value).longValue() : toLong.executeToLong(value);
        // For example, a currentOffset of 8 and a value of -4 move base by 4 bytes.
        return base.increment(currentOffset + offset);
    }
}
