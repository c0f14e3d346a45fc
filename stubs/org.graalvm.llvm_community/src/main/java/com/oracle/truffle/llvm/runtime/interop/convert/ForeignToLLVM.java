// Stand-in for the host's foreign value conversion: the value types and their sizes.
package com.oracle.truffle.llvm.runtime.interop.convert;

public abstract class ForeignToLLVM {

    public enum ForeignToLLVMType {
        I1(1),
        I8(1),
        I16(2),
        I32(4),
        I64(8),
        FLOAT(4),
        DOUBLE(8),
        POINTER(8);

        private final int sizeInBytes;

        ForeignToLLVMType(int sizeInBytes) {
            this.sizeInBytes = sizeInBytes;
        }

        public int getSizeInBytes() {
            return sizeInBytes;
        }

        public boolean isI1() {
            return this == I1;
        }

        public boolean isI8() {
            return this == I8;
        }

        public boolean isI16() {
            return this == I16;
        }

        public boolean isI32() {
            return this == I32;
        }

        public boolean isI64() {
            return this == I64;
        }

        public boolean isFloat() {
            return this == FLOAT;
        }

        public boolean isDouble() {
            return this == DOUBLE;
        }

        public boolean isPointer() {
            return this == POINTER;
        }
    }
}
