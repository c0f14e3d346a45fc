package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.exports.ManagedPointerSupport;
import com.oracle.truffle.llvm.exports.MemoryAccessBase;
import com.oracle.truffle.llvm.managed.ManagedMemoryCapability;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * The long value of an i64 or a pointer. A managed pointer is worth the long value of its object
 * (its native address, or for a managed block the value ManagedPointerSupport.asPointer gives it)
 * plus its offset; a pointer into a freed block is dead and worth what the dead-pointer rule says.
 */
public abstract class ManagedToLongNode extends LLVMNode {

    public abstract long executeToLong(Object value);

    static long doLong(long value) {
        return value;
    }

    static long doNative(LLVMNativePointer pointer) {
        return pointer.asNative();
    }

    static long doManaged(LLVMManagedPointer pointer, LLVMNativeLibrary nativeLibrary, Node node) {
        Object object = pointer.getObject();
        // A freed block is tested first, before the native library is asked anything. The value it
        // would have had, plus the offset, goes to readDeadPointer, which decides the result.
        if (object instanceof ManagedMemoryBlock && MemoryAccessBase.isFreedAddress(((ManagedMemoryBlock) object).getNativeAddress())) {
            long value = ManagedPointerSupport.asPointer((ManagedMemoryBlock) object) + pointer.getOffset();
            return ManagedMemoryCapability.get(node).readDeadPointer(value);
        }
        // isPointer is asked before asPointer. If asPointer still refuses, the catch falls through
        // to the toNativePointer conversion below.
        if (nativeLibrary.isPointer(object)) {
            try {
                return nativeLibrary.asPointer(object) + pointer.getOffset();
            } catch (UnsupportedMessageException e) {
                // not a pointer after all: converted below
            }
        }
        // The offset is added after conversion, so a pointer 8 bytes into an object at 0x1000
        // gives 0x1008. The long addition wraps without error.
        return nativeLibrary.toNativePointer(object).asNative() + pointer.getOffset();
    }
}
