// Stand-in for the host's foreign value conversion: the value types and their sizes.
package com.oracle.truffle.llvm.runtime.interop.convert;

public abstract class ForeignToLLVM {

    public enum ForeignToLLVMType {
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
    }
}
