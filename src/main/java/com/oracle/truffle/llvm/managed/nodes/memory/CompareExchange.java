/*
 * Carries out an LLVM cmpxchg on either kind of pointer and stores the result pair in a managed
 * stack slot. The address decides the path: a managed pointer goes to the bulk access library's
 * compare on its object and offset, and a native one goes to NativeCompareExchangeNode; both give
 * back a ManagedEqualsOperation. The old value is then written at the result pointer with a store
 * width chosen by its boxed type, and a one-byte success flag is written indexOffset bytes further
 * on.
 */
package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase.ManagedEqualsOperation;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase.NativeCompareExchangeNode;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * cmpxchg: stores value where address holds cmp, and gives a pointer to the result aggregate
 * {old value, success flag}, written into the allocation of stackPointer at offsets 0 and
 * indexOffset.
 */
public final class CompareExchange extends LLVMExpressionNode {

    @Child private LLVMExpressionNode stackPointer;
    @Child private LLVMExpressionNode address;
    @Child private LLVMExpressionNode cmp;
    @Child private LLVMExpressionNode value;
    /**
     * Dispatched libraries take their receiver on each call, so the same child serves whatever
     * block a call hands it; the limit of one caches a single receiver kind.
     */
    @Child private ManagedBulkAccessLibrary bulk = LibraryFactory.resolve(ManagedBulkAccessLibrary.class).createDispatched(1);
    @Child private NativeCompareExchangeNode nativeCompareExchange = NativeCompareExchangeNode.create();
    @Child private LLVMManagedWriteLibrary write = LibraryFactory.resolve(LLVMManagedWriteLibrary.class).createDispatched(1);
    /**
     * Byte distance from the start of the result slot to the success flag, for example 4 when the
     * old value is an i32.
     */
    private final long indexOffset;

    private CompareExchange(LLVMExpressionNode stackPointer, long indexOffset, LLVMExpressionNode address, LLVMExpressionNode cmp, LLVMExpressionNode value) {
        this.stackPointer = stackPointer;
        this.indexOffset = indexOffset;
        this.address = address;
        this.cmp = cmp;
        this.value = value;
    }

    public static CompareExchange create(LLVMExpressionNode stackPointer, long indexOffset, LLVMExpressionNode address, LLVMExpressionNode cmp, LLVMExpressionNode value) {
        return new CompareExchange(stackPointer, indexOffset, address, cmp, value);
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
        // The children run in this order: stackPointer, address, cmp, value. The slot must be a
        // managed pointer and the address some LLVMPointer, otherwise the cast throws
        // ClassCastException.
        LLVMManagedPointer result = (LLVMManagedPointer) stackPointer.executeGeneric(frame);
        LLVMPointer pointer = (LLVMPointer) address.executeGeneric(frame);
        Object expected = cmp.executeGeneric(frame);
        Object newValue = value.executeGeneric(frame);
        ManagedEqualsOperation operation;
        if (pointer instanceof LLVMManagedPointer) {
            LLVMManagedPointer managed = (LLVMManagedPointer) pointer;
            operation = bulk.compare(managed.getObject(), managed.getOffset(), expected, newValue);
        } else {
            operation = nativeCompareExchange.execute((LLVMNativePointer) pointer, expected, newValue);
        }
        Object block = result.getObject();
        long offset = result.getOffset();
        Object old = operation.getOldValue();
        // The old value's boxed type chooses the store width: an i8 exchange gives a Byte and
        // fills one byte, a pointer is stored as a pointer, and a Long or any other type goes
        // through writeGenericI64.
        if (old instanceof Byte) {
            write.writeI8(block, offset, (byte) old);
        } else if (old instanceof Short) {
            write.writeI16(block, offset, (short) old);
        } else if (old instanceof Integer) {
            write.writeI32(block, offset, (int) old);
        } else if (old instanceof LLVMPointer) {
            write.writePointer(block, offset, (LLVMPointer) old);
        } else {
            write.writeGenericI64(block, offset, old);
        }
        // The flag is a whole byte, 1 when the new value was stored and 0 otherwise; for an i32
        // exchange with indexOffset 4 it sits right after the four bytes of the old value.
        write.writeI8(block, offset + indexOffset, (byte) (operation.isSwapped() ? 1 : 0));
        return result;
    }
}
