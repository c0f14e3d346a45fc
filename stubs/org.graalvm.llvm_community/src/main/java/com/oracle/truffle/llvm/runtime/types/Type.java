// Stand-in for the host's LLVM type: the overflow-checked size arithmetic.
package com.oracle.truffle.llvm.runtime.types;

public abstract class Type {

    public static long addUnsignedExact(long a, long b) throws TypeOverflowException {
        long result = a + b;
        if (Long.compareUnsigned(result, a) < 0) {
            throw new TypeOverflowException("unsigned addition overflows");
        }
        return result;
    }

    public static final class TypeOverflowException extends Exception {

        private static final long serialVersionUID = 1L;

        public TypeOverflowException(String message) {
            super(message);
        }
    }
}
