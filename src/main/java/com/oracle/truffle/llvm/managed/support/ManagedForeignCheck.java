package com.oracle.truffle.llvm.managed.support;

import com.oracle.truffle.llvm.exports.MemoryAccessBase;
import com.oracle.truffle.llvm.runtime.types.Type;

/**
 * Size checks of managed allocations.
 */
public final class ManagedForeignCheck {

    /**
     * The class only holds static methods and is never instantiated.
     */
    private ManagedForeignCheck() {
    }

    /**
     * The size rounded up to the alignment (a power of two); an overflow throws instead of
     * wrapping to a negative size.
     */
    public static long checkedSize(long size, long alignment) throws Type.TypeOverflowException {
        // For example, a size of 13 with an alignment of 8 gives 16.
        return MemoryAccessBase.alignTo(size, alignment);
    }
}
