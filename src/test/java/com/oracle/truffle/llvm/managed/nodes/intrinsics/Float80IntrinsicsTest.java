/*
 * Calls the modfl intrinsic on 80-bit floats, with the integral part written through a managed
 * pointer into a 16-byte block, and reads that block back in x87 layout. The returned value is the
 * fractional part, and stored decodes the integral part.
 */
package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.runtime.floating.LLVM80BitFloat;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

class Float80IntrinsicsTest {

    @Test
    void modfl() {
        ManagedTestRuntime.start("NONE", false);
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(16);

        // -3.75: integral part -3, fractional part -0.75
        assertEquals(LLVM80BitFloat.fromRawValues(true, 0x3FFE, 0xC000000000000000L), modfl(LLVM80BitFloat.fromRawValues(true, 0x4000, 0xF000000000000000L), block));
        assertEquals(LLVM80BitFloat.fromRawValues(true, 0x4000, 0xC000000000000000L), stored(block));

        // 1 + 2^-63, beyond double precision: integral part 1, fractional part 2^-63 exactly
        assertEquals(LLVM80BitFloat.fromRawValues(false, 0x3FFF - 63, 0x8000000000000000L), modfl(LLVM80BitFloat.fromRawValues(false, 0x3FFF, 0x8000000000000001L), block));
        assertEquals(LLVM80BitFloat.fromRawValues(false, 0x3FFF, 0x8000000000000000L), stored(block));
    }

    /**
     * The pointer starts at offset 0, so the integral part goes where stored reads it.
     */
    private static Object modfl(LLVM80BitFloat x, ManagedMemoryBlock integralPart) {
        return ManagedTestRuntime.intrinsic("modfl", x, LLVMManagedPointer.create(integralPart, 0)).executeGeneric(null);
    }

    // The x87 layout: the fraction at offset 0, sign and exponent in the 16 bits at offset 8.
    private static LLVM80BitFloat stored(ManagedMemoryBlock block) {
        LLVMManagedReadLibrary read = LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block);
        // A negative short means its top bit, the sign, is set.
        short signAndExponent = read.readI16(block, 8);
        return LLVM80BitFloat.fromRawValues(signAndExponent < 0, signAndExponent, read.readI64(block, 0));
    }
}
