// Stand-in for the host's platform capability: makes the node that a syscall number stands for.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.LLVMSyscallOperationNode;

public abstract class PlatformCapability<S extends Enum<S> & LLVMSyscallEntry> implements LLVMCapability {

    // What the host's syscall instruction asks for the number it finds in rax.
    public abstract LLVMSyscallOperationNode createSyscallNode(long index);
}
