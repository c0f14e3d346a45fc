/*
 * Carries out the write syscall by copying buflen bytes from guest memory into a Java array and
 * passing them to the syscall handler, whose SyscallException turns into its error result instead
 * of propagating. A raw native address is wrapped as a native pointer and takes the same path.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.nodes.memory.load.LLVMI8LoadNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class WriteSyscall extends LLVMIntrinsicNode {

    @Override
    public final String getName() {
        return "write";
    }

    public abstract long write(long fd, Object ptr, long buflen);

    @Child private LLVMI8LoadNode.LLVMI8OffsetLoadNode offsetLoad = LLVMI8LoadNode.LLVMI8OffsetLoadNode.create();

    @Specialization
    protected long writeToPointer(long fd, LLVMPointer buf, long buflen) {
        // Only descriptors above 2 are logged, so writes to 0, 1 and 2 produce no log line.
        if (fd > 2) {
            log("writing %d bytes from %s into fd %d", buflen, buf, fd);
        }
        assert buflen >= 0 && buflen <= Integer.MAX_VALUE;
        byte[] buffer = new byte[(int) buflen];
        for (int j = 0; j < buflen; j++) {
            buffer[j] = offsetLoad.executeWithTarget(buf, j);
        }
        try {
            return getSyscallHandler().write(fd, buffer);
        } catch (SyscallHandler.SyscallException e) {
            return e.errorResult();
        }
    }

    @Specialization
    protected long writeToNative(long fd, long buf, long buflen) {
        return writeToPointer(fd, LLVMNativePointer.create(buf), buflen);
    }
}
