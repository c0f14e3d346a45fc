// Stand-in for the host's generated type system expectations.
package com.oracle.truffle.llvm.runtime.nodes.api;

import com.oracle.truffle.api.nodes.UnexpectedResultException;

public final class LLVMTypesGen {

    private LLVMTypesGen() {
    }

    public static long expectLong(Object value) throws UnexpectedResultException {
        if (value instanceof Long) {
            return (long) value;
        }
        throw new UnexpectedResultException(value);
    }
}
