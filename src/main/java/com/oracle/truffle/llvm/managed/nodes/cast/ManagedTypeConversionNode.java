package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * Turns the little-endian bits read from memory (a long, zero-extended) into the value of the
 * given type; a pointer read as an i64 or a pointer stays the pointer. ManagedTypeCastNode is this
 * node in full.
 */
public abstract class ManagedTypeConversionNode extends Node {

    public abstract Object execute(Object value, ForeignToLLVMType type);

    static Object doBits(long bits, ForeignToLLVMType type) {
        switch (type) {
            case I1:
                // Only bit 0 counts: bits 2 give false.
                return (bits & 1) != 0;
            case I8:
                // Narrowing keeps the low bits, e.g. 0x1FF as I8 gives -1.
                return (byte) bits;
            case I16:
                return (short) bits;
            case I32:
                return (int) bits;
            case FLOAT:
                // FLOAT takes the low 32 bits as raw IEEE bits.
                return Float.intBitsToFloat((int) bits);
            case DOUBLE:
                return Double.longBitsToDouble(bits);
            case POINTER:
                return LLVMNativePointer.create(bits);
            default:
                // Any other type gets the long itself, unchanged.
                return bits;
        }
    }
}
