package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.nodes.memory.load.LLVMI64LoadNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * Intrinsic for writev: walks the iovec array and issues one write per entry through a shared
 * write node.
 */
public abstract class WritevSyscall extends LLVMIntrinsicNode {
    @Override
    public final String getName() {
        return "writev";
    }
    @Child private WriteSyscall writeNode = WriteSyscallNode.create();

    @Specialization
    protected long writevToPointer(long fd, LLVMPointer iov, long iovcnt) {
        // The sum of bytes written is returned; an error result of an entry stops the loop and is
        // returned only if nothing was written before it.
        long result = 0;
        // Zero or negative iovcnt writes nothing and returns 0.
        for (int i = 0; i < iovcnt; i++) {
            // each iovec entry is 16 bytes: base pointer at offset 0, length at offset 8
            Object buf = offsetLoad64.executeWithTargetGeneric(iov, i * 16);
            // Entry 2 has its base at offset 32 and its length at offset 40.
            long len = (long) offsetLoad64.executeWithTargetGeneric(iov, i * 16 + 8);
            long written = writeNode.write(fd, buf, len);
            if (written < 0) {
                return result == 0 ? written : result;
            }
            result += written;
        }
        return result;
    }

    @Specialization
    protected long writevToNative(long fd, long iov, long iovcnt) {
        return writevToPointer(fd, LLVMNativePointer.create(iov), iovcnt);
    }

    @Child private LLVMI64LoadNode.LLVMI64OffsetLoadNode offsetLoad64 = LLVMI64LoadNode.LLVMI64OffsetLoadNode.create();
}
