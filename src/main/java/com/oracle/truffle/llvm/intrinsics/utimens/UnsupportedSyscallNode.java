/*
 * Concrete node behind UnsupportedSyscall, built only through create because the constructor is
 * private; both entry points ignore their arguments and go straight to fail, so every call throws.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.linux.amd64.LinuxAMD64Syscall;

import java.util.concurrent.locks.ReentrantLock;

// @formatter:off
@GeneratedBy(UnsupportedSyscall.class)
public final class UnsupportedSyscallNode extends UnsupportedSyscall implements GenerateAOT.Provider {

    private UnsupportedSyscallNode(LinuxAMD64Syscall syscall) {
        super(syscall);
    }

    @Override
    public Object executeGeneric(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return this.fail();
    }

    @Override
    public long executeLong(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return this.fail();
    }

    @Override
    public NodeCost getCost() {
        // Always MONOMORPHIC: there is a single path and no flags that could change it.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // Only asserts that the AST lock is held when the node can be adopted; with no
        // specialization state there is nothing else to prepare.
        assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
    }

    public static UnsupportedSyscall create(LinuxAMD64Syscall syscall) {
        return new UnsupportedSyscallNode(syscall);
    }
}
// @formatter:on
