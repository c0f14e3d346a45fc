// Stand-in for the host's syscall node: runs one syscall on the values of its six argument registers.
package com.oracle.truffle.llvm.runtime.nodes.asm.syscall;

import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;

public abstract class LLVMSyscallOperationNode extends LLVMNode {

    public abstract Object executeGeneric(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    public abstract long executeLong(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) throws UnexpectedResultException;
}
