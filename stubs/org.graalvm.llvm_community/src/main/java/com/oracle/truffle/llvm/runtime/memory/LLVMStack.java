// Stand-in for the host's function stack: the alloca marker and the stack access of a runtime mode.
package com.oracle.truffle.llvm.runtime.memory;

public final class LLVMStack {

    private LLVMStack() {
    }

    // An alloca node; it names the frame slot of its allocation.
    public interface LLVMAllocaInstruction {
    }

    // What the host's function nodes use to reach the stack of their frame.
    public abstract static class LLVMStackAccess {
    }
}
