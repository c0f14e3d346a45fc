// Stand-in for the host's node that turns an i64 or a pointer into a long that compares like its address.
package com.oracle.truffle.llvm.runtime.nodes.op;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public abstract class ToComparableValue extends LLVMNode {

    // A managed pointer is worth its object's pointer value (else its native address) plus its offset.
    public long executeWithTarget(Object value) {
        if (value instanceof LLVMManagedPointer) {
            LLVMManagedPointer pointer = (LLVMManagedPointer) value;
            Object object = pointer.getObject();
            LLVMNativeLibrary library = LibraryFactory.resolve(LLVMNativeLibrary.class).getUncached(object);
            if (library.isPointer(object)) {
                try {
                    return library.asPointer(object) + pointer.getOffset();
                } catch (UnsupportedMessageException e) {
                    // not a pointer after all: converted below
                }
            }
            return library.toNativePointer(object).asNative() + pointer.getOffset();
        } else if (value instanceof LLVMNativePointer) {
            return ((LLVMNativePointer) value).asNative();
        }
        return (long) value;
    }
}
