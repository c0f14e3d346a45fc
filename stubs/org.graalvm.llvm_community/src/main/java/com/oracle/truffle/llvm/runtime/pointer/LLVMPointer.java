// Stand-in for the host's pointer value: a native address or a managed object with an offset.
package com.oracle.truffle.llvm.runtime.pointer;

public interface LLVMPointer {

    boolean isNull();

    LLVMPointer increment(long offset);
}
