// Stand-in for the host's base of platform capabilities: finds the syscall entry of a number in its table.
package com.oracle.truffle.llvm.parser.factories;

import com.oracle.truffle.llvm.runtime.LLVMSyscallEntry;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException.UnsupportedReason;
import com.oracle.truffle.llvm.runtime.PlatformCapability;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.LLVMSyscallOperationNode;

public abstract class PlatformCapabilityBase<S extends Enum<S> & LLVMSyscallEntry> extends PlatformCapability<S> {

    private final Class<S> syscallType;

    @SuppressWarnings("unused")
    protected PlatformCapabilityBase(Class<S> syscallType, boolean loadCxxLibraries, LLVMCapability inlineAsm) {
        this.syscallType = syscallType;
    }

    @Override
    public final LLVMSyscallOperationNode createSyscallNode(long index) {
        for (S syscall : syscallType.getEnumConstants()) {
            if (syscall.value() == index) {
                return createSyscallNode(syscall);
            }
        }
        throw new LLVMUnsupportedException(null, UnsupportedReason.UNSUPPORTED_SYSCALL, "no syscall number " + index + " in " + syscallType.getSimpleName());
    }

    protected abstract LLVMSyscallOperationNode createSyscallNode(S syscall);
}
