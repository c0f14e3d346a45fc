/*
 * Maps each Linux x86-64 syscall to the node that runs it: nine syscalls get their own node, and
 * every other value of LinuxAMD64Syscall gets an UnsupportedSyscallNode for that syscall.
 * registerEntries adds one LLVMSyscallErrors to the list for the context of env.
 */
package com.oracle.truffle.llvm.managed.intrinsics.platform.utimens;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.llvm.a.b.a.b.bl;
import com.oracle.truffle.llvm.intrinsics.utimens.GetegidSyscall;
import com.oracle.truffle.llvm.intrinsics.utimens.GeteuidSyscall;
import com.oracle.truffle.llvm.intrinsics.utimens.GetgidSyscall;
import com.oracle.truffle.llvm.intrinsics.utimens.LLVMSyscallErrors;
import com.oracle.truffle.llvm.intrinsics.utimens.MmapSyscall;
import com.oracle.truffle.llvm.intrinsics.utimens.MunmapSyscall;
import com.oracle.truffle.llvm.intrinsics.utimens.PlatformCapabilityProvider;
import com.oracle.truffle.llvm.intrinsics.utimens.RandomFillNode;
import com.oracle.truffle.llvm.intrinsics.utimens.UnsupportedSyscallNode;
import com.oracle.truffle.llvm.intrinsics.utimens.WriteSyscallNode;
import com.oracle.truffle.llvm.intrinsics.utimens.WritevSyscallNode;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.LLVMSyscallOperationNode;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.linux.amd64.LinuxAMD64Syscall;

import java.util.ArrayList;

/**
 * The platform capability of managed mode, Linux on x86-64: the node of each syscall that managed
 * mode implements, and for every other one a node that raises UnsupportedSyscallException.
 */
public final class LLVMSulong_utimensLibrary extends PlatformCapabilityProvider<LinuxAMD64Syscall> {

    /**
     * loadCxxLibraries goes straight to the base constructor, together with the syscall enum
     * class.
     */
    public LLVMSulong_utimensLibrary(boolean loadCxxLibraries) {
        super(LinuxAMD64Syscall.class, loadCxxLibraries);
    }

    @Override
    protected LLVMSyscallOperationNode createSyscallNode(LinuxAMD64Syscall syscall) {
        // MmapSyscall, MunmapSyscall and the three id nodes are built with new; write, writev,
        // getrandom and every unsupported syscall come from a static create method.
        return switch (syscall) {
            case SYS_write -> WriteSyscallNode.create();
            case SYS_mmap -> new MmapSyscall();
            case SYS_munmap -> new MunmapSyscall();
            case SYS_writev -> WritevSyscallNode.create();
            case SYS_getgid -> new GetgidSyscall();
            case SYS_geteuid -> new GeteuidSyscall();
            case SYS_getegid -> new GetegidSyscall();
            case SYS_utimensat -> bl.aT();
            case SYS_getrandom -> RandomFillNode.create();
            // The node gets the syscall value itself; adding a case above is the only way a
            // syscall leaves this default.
            default -> UnsupportedSyscallNode.create(syscall);
        };
    }

    /**
     * The syscall error handling of the context of env.
     */
    @Override
    public void registerEntries(TruffleLanguage.Env env, ArrayList<? super LLVMSyscallErrors> errors) {
        // A new instance on each call, so each context has its own; the constructor reads nothing
        // from env.
        errors.add(new LLVMSyscallErrors(env));
    }
}
