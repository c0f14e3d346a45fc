// Stand-in for the host's type system checks and casts of runtime values.
package com.oracle.truffle.llvm.runtime.nodes.api;

import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public final class LLVMTypes {

    private LLVMTypes() {
    }

    public static boolean isPointer(Object value) {
        return value instanceof LLVMPointer;
    }

    public static LLVMPointer asPointer(Object value) {
        return (LLVMPointer) value;
    }

    public static boolean isManagedPointer(Object value) {
        return value instanceof LLVMManagedPointer;
    }

    public static LLVMManagedPointer asManagedPointer(Object value) {
        return (LLVMManagedPointer) value;
    }

    public static boolean isNativePointer(Object value) {
        return value instanceof LLVMNativePointer;
    }

    public static LLVMNativePointer asNativePointer(Object value) {
        return (LLVMNativePointer) value;
    }
}
