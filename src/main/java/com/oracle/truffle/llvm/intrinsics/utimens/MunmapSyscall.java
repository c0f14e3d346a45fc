package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

/**
 * Closes the MappedBuffer that addr points to; length is ignored. Returns 0, -EIO when the file
 * did not close, or -EINVAL when addr points to no mapped buffer.
 */
public class MunmapSyscall extends LLVMIntrinsicNode {

    @Override
    public final String getName() {
        return "munmap";
    }

    @Override
    public long executeLong(Object addr, Object length, Object arg2, Object arg3, Object arg4, Object arg5) {
        // Only a managed pointer to a MappedBuffer is closed. The pointer's offset is not checked.
        // A native address or any other object gives -22 (EINVAL).
        if (addr instanceof LLVMManagedPointer pointer && pointer.getObject() instanceof MappedBuffer buffer) {
            return buffer.close() ? 0 : -LLVMSyscallErrors.EIO;
        }
        return -LLVMSyscallErrors.EINVAL;
    }

    @Override
    public Object executeGeneric(Object addr, Object length, Object arg2, Object arg3, Object arg4, Object arg5) {
        return executeLong(addr, length, arg2, arg3, arg4, arg5);
    }
}
