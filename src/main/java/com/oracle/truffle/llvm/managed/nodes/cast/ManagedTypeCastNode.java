package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * ManagedTypeConversionNode in full (ManagedTypeConversionNodeGen hands out these nodes): the value
 * of the given type that an i64 or a pointer stands for. The numeric types take the bits of its
 * long value (ManagedToLongNode); as an i64 or a pointer, a pointer stays the pointer.
 */
public abstract class ManagedTypeCastNode extends ManagedTypeConversionNode {

    /**
     * Every numeric target goes through the long value. A managed pointer cast to I32 therefore
     * gives the low 32 bits of its address plus offset.
     */
    static Object doBoolean(Object value, ForeignToLLVMType type, ManagedToLongNode toLong) {
        return doBits(toLong.executeToLong(value), type);
    }

    static Object doByte(Object value, ForeignToLLVMType type, ManagedToLongNode toLong) {
        return doBits(toLong.executeToLong(value), type);
    }

    static Object doShort(Object value, ForeignToLLVMType type, ManagedToLongNode toLong) {
        return doBits(toLong.executeToLong(value), type);
    }

    static Object doInt(Object value, ForeignToLLVMType type, ManagedToLongNode toLong) {
        return doBits(toLong.executeToLong(value), type);
    }

    static Object doFloat(Object value, ForeignToLLVMType type, ManagedToLongNode toLong) {
        return doBits(toLong.executeToLong(value), type);
    }

    static Object doDouble(Object value, ForeignToLLVMType type, ManagedToLongNode toLong) {
        return doBits(toLong.executeToLong(value), type);
    }

    /**
     * An i64 stays as it is, long or pointer, so a pointer read as i64 keeps its identity.
     */
    static Object doLong(Object value, @SuppressWarnings("unused") ForeignToLLVMType type) {
        return value;
    }

    /**
     * The pointer is returned unchanged, so a managed pointer stays managed instead of becoming an
     * address.
     */
    static Object doPointer(LLVMPointer value, @SuppressWarnings("unused") ForeignToLLVMType type) {
        return value;
    }

    /**
     * A plain long goes through doBits; as a POINTER target it becomes the native pointer at that
     * address.
     */
    static Object doLongAsPointer(long value, ForeignToLLVMType type) {
        return doBits(value, type);
    }

    /**
     * A value that no cast applies to stays as it is.
     */
    static Object doFallback(Object value, @SuppressWarnings("unused") ForeignToLLVMType type) {
        return value;
    }
}
