package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop.LLVMReadStringNode;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop.LLVMReadStringNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The access syscall (path, mode). The path comes as a String, as a pointer to a C string or as
 * the native address of one.
 */
public abstract class DispatchNodeBase extends LLVMIntrinsicNode {

    @Child private LLVMReadStringNode readString = LLVMReadStringNodeGen.create();

    @Override
    public final String getName() {
        return "access";
    }

    @Specialization
    protected long doString(String path, long mode) {
        try {
            return getSyscallHandler().access(path, mode);
        } catch (SyscallHandler.SyscallException e) {
            return e.errorResult();
        }
    }

    @Specialization
    protected long doPointer(LLVMPointer path, long mode) {
        if (path.isNull()) {
            return -LLVMSyscallErrors.EFAULT;
        }
        return doString(readString.executeWithTarget(path), mode);
    }

    @Specialization
    protected long doLong(long path, long mode) {
        return doPointer(LLVMNativePointer.create(path), mode);
    }
}
