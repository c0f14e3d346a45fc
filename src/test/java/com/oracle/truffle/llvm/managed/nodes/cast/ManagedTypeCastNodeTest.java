/*
 * Casts a managed pointer to integer types and back through the cast and conversion nodes, then
 * checks the foreign integer cast on native values. A managed pointer kept as an i64 casts back to
 * the same instance, narrower types take its offset bits, and a plain long cast to a pointer
 * becomes a native pointer.
 */
package com.oracle.truffle.llvm.managed.nodes.cast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import org.junit.jupiter.api.Test;

class ManagedTypeCastNodeTest {

    @Test
    void pointerToIntegerAndBack() {
        ManagedTestRuntime.start("NONE", false);
        // Offset 8 into a 16-byte block, so the i32 and i8 results below are 8.
        LLVMManagedPointer pointer = LLVMManagedPointer.create(ManagedMemoryAccess.INSTANCE.allocate(16), 8);
        ManagedTypeCastNode cast = ManagedTypeCastNodeGen.create();

        // as an i64 a managed pointer stays the pointer, and back it still names its block
        Object asI64 = cast.execute(pointer, ForeignToLLVMType.I64);
        // The i64 form is the pointer itself, so the round trip returns the same instance.
        assertSame(pointer, cast.execute(asI64, ForeignToLLVMType.POINTER));
        // narrower integers take the bits of its long value, whose low 32 bits are the offset
        long value = ManagedToLongNodeFactory.create().executeToLong(pointer);
        assertEquals(8, cast.execute(pointer, ForeignToLLVMType.I32));
        assertEquals((byte) 8, ManagedTypeConversionNodeGen.create().execute(pointer, ForeignToLLVMType.I8));
        // The long from ManagedToLongNode, cast to a pointer, gives a native pointer with that
        // value: the block is not recovered.
        assertEquals(LLVMNativePointer.create(value), cast.execute(value, ForeignToLLVMType.POINTER));

        ForeignIntCastNode foreign = ForeignIntCastNodeGen.create();
        // The foreign cast takes its target type as an ordinal; a native pointer as i64 is its
        // address, 0x1000.
        assertEquals(0x1000L, foreign.execute(LLVMNativePointer.create(0x1000), ForeignToLLVMType.I64.ordinal()));
        // The int -2 widens to the long -2 and becomes that native address.
        assertEquals(LLVMNativePointer.create(-2), foreign.execute(-2, ForeignToLLVMType.POINTER.ordinal()));
    }
}
