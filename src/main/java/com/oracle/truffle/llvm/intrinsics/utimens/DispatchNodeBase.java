package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The base of ScalarDispatchNode: a syscall taking a path (a String, a pointer to a C string or the
 * native address of one) and a long. No file names that syscall, so no number reaches this node and
 * each case raises an error saying so.
 */
@SuppressWarnings("unused")
public abstract class DispatchNodeBase extends LLVMIntrinsicNode {

    /**
     * This name is the prefix of every log line and part of the unsupported-syscall message.
     */
    @Override
    public final String getName() {
        return "ScalarDispatchNode";
    }

    /**
     * There is one specialization per path form, so all three forms reach the same error and none
     * fails for lack of a matching specialization.
     */
    @Specialization
    protected long doString(String path, long arg) {
        throw unidentified();
    }

    @Specialization
    protected long doPointer(LLVMPointer path, long arg) {
        throw unidentified();
    }

    @Specialization
    protected long doLong(long path, long arg) {
        throw unidentified();
    }
}
