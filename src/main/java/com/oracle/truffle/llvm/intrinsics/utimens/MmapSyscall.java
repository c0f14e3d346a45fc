package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

/**
 * Maps length bytes of the file of descriptor fd, from offset on, as a read-only MappedBuffer; addr,
 * prot and flags are ignored. Returns a managed pointer to the buffer, or the negated errno.
 */
public class MmapSyscall extends LLVMIntrinsicNode {

    @Override
    public final String getName() {
        return "mmap";
    }

    @Override
    public long executeLong(Object addr, Object length, Object prot, Object flags, Object fd, Object offset) throws UnexpectedResultException {
        // This path reuses executeGeneric and its error handling. A mapping comes back as a
        // pointer, which is thrown inside UnexpectedResultException. Only a negated errno is
        // returned as a long.
        Object result = executeGeneric(addr, length, prot, flags, fd, offset);
        if (result instanceof Long) {
            return (long) result;
        }
        throw new UnexpectedResultException(result);
    }

    @Override
    public Object executeGeneric(Object addr, Object length, Object prot, Object flags, Object fd, Object offset) {
        try {
            // fd, offset and length must be boxed Longs, or the casts throw ClassCastException.
            // The pointer's offset 0 is the start of the buffer.
            return LLVMManagedPointer.create(getSyscallHandler().map((long) fd, (long) offset, (long) length), 0);
        } catch (SyscallHandler.SyscallException e) {
            return e.errorResult();
        }
    }
}
