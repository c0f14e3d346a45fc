package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.intrinsics.utimens.LLVMSyscallErrors;
import com.oracle.truffle.llvm.intrinsics.utimens.SyscallHandler;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop.LLVMReadStringNode;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop.LLVMReadStringNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The unlink syscall. The path comes as a String, as a pointer to a C string or as the native
 * address of one.
 */
public abstract class bi extends av {

    @Node.Child private LLVMReadStringNode readString = LLVMReadStringNodeGen.create();

    @Override
    public final String getName() {
        return "unlink";
    }

    @Specialization
    protected long d(String path) {
        a("unlink %s", path);
        try {
            return getSyscallHandler().unlink(path);
        } catch (SyscallHandler.SyscallException e) {
            return e.errorResult();
        }
    }

    @Specialization
    protected long a(LLVMPointer path) {
        if (path.isNull()) {
            return -LLVMSyscallErrors.EFAULT;
        }
        return d(readString.executeWithTarget(path));
    }

    @Specialization
    protected long o(long path) {
        return a(LLVMNativePointer.create(path));
    }
}
