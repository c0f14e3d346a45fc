// Stand-in for the host's platform capability: makes the node that a syscall number stands for.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.LLVMSyscallOperationNode;
import com.oracle.truffle.llvm.runtime.types.Type;

public abstract class PlatformCapability<S extends Enum<S> & LLVMSyscallEntry> implements LLVMCapability {

    // What the host's syscall instruction asks for the number it finds in rax.
    public abstract LLVMSyscallOperationNode createSyscallNode(long index);

    // Whether a value of the type is a va_list that native code reads; none on the platforms here.
    public boolean isVAListTypeInstanceForToNative(@SuppressWarnings("unused") Type type) {
        return false;
    }
}
