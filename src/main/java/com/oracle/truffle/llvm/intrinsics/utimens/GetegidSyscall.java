/*
 * Answers the getegid syscall with the process's effective group id from ProcessIds.egid(),
 * ignoring all six arguments; the generic entry point returns the same value boxed.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.nodes.UnexpectedResultException;

public class GetegidSyscall extends LLVMIntrinsicNode {

    @Override
    public final String getName() {
        return "getegid";
    }

    @Override
    public long executeLong(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) throws UnexpectedResultException {
        return ProcessIds.egid();
    }

    @Override
    public Object executeGeneric(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return ProcessIds.egid();
    }
}
