package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.llvm.intrinsics.utimens.LLVMIntrinsicNode;

/**
 * LLVMIntrinsicNode as the syscall nodes of this package use it: a(...) logs, aL() is their
 * handler.
 */
public abstract class av extends LLVMIntrinsicNode {

    /**
     * A single handler is shared by every node of this class; bz keeps no per-call state, only
     * constants.
     */
    private static final bz HANDLER = new bz();

    protected final void a(String format, Object... args) {
        log(format, args);
    }

    protected final bz aL() {
        return HANDLER;
    }
}
