package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * Casts a foreign primitive or a native pointer to the type whose index (ordinal) in
 * ForeignToLLVMType is given: its bits (a boolean 1 or 0, an integer sign-extended, a native
 * pointer its address, a float or double its raw bits) become the value of that type as
 * ManagedTypeConversionNode turns bits into values (an integer to a pointer gives the native pointer
 * of that address).
 */
public abstract class ForeignIntCastNode extends Node {

    public abstract Object execute(Object value, int index);

    private static Object cast(long bits, int index) {
        // index must be a valid ordinal of ForeignToLLVMType, or values()[index] throws
        // ArrayIndexOutOfBoundsException. values() builds a new array on each call.
        return ManagedTypeConversionNode.doBits(bits, ForeignToLLVMType.values()[index]);
    }

    static Object doBoolean(boolean value, int index) {
        // true becomes bits 1, so an I1 target gives true and an I32 target gives 1.
        return cast(value ? 1 : 0, index);
    }

    static Object doByte(byte value, int index) {
        return cast(value, index);
    }

    static Object doShort(short value, int index) {
        return cast(value, index);
    }

    static Object doInt(int value, int index) {
        return cast(value, index);
    }

    static Object doLong(long value, int index) {
        return cast(value, index);
    }

    static Object doPointer(LLVMNativePointer value, int index) {
        return cast(value.asNative(), index);
    }

    static Object doFloat(float value, int index) {
        // Raw bits keep NaN payloads. The int is sign-extended when widened to long, and a FLOAT
        // target gets the same 32 bits back through (int) bits.
        return cast(Float.floatToRawIntBits(value), index);
    }

    static Object doDouble(double value, int index) {
        return cast(Double.doubleToRawLongBits(value), index);
    }
}
