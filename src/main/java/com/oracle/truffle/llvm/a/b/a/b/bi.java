package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The base of bj: a syscall taking a path (a String, a pointer to a C string or the native address
 * of one). No file names that syscall, so no number reaches this node and each case raises an error
 * saying so.
 */
@SuppressWarnings("unused")
public abstract class bi extends av {

    @Override
    public final String getName() {
        return "bj";
    }

    /**
     * There is one case for each form the path argument can take. All three raise the same error,
     * so which form arrives never changes the outcome.
     */
    @Specialization
    protected long d(String path) {
        throw unidentified();
    }

    @Specialization
    protected long a(LLVMPointer path) {
        throw unidentified();
    }

    @Specialization
    protected long o(long path) {
        throw unidentified();
    }
}
