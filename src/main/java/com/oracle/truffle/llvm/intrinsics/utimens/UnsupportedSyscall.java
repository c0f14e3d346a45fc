/*
 * Node for a Linux AMD64 syscall that has no implementation: it keeps the syscall it was made for,
 * names itself unsupported(...) with that syscall, and its single specialization fail throws
 * UnsupportedSyscallException naming the syscall on every call.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.managed.exceptions.UnsupportedSyscallException;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.linux.amd64.LinuxAMD64Syscall;

public abstract class UnsupportedSyscall extends LLVMIntrinsicNode {

    private final LinuxAMD64Syscall syscall;

    public UnsupportedSyscall(LinuxAMD64Syscall syscall) {
        this.syscall = syscall;
    }

    @Override
    public final String getName() {
        return "unsupported(" + syscall + ")";
    }

    @Specialization
    @CompilerDirectives.TruffleBoundary
    long fail() {
        throw new UnsupportedSyscallException(this, "unsupported syscall: " + syscall);
    }
}
