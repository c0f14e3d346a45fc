package com.oracle.truffle.llvm.managed.nodes.structs;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * Reads the x86-64 timespec at an index of an array of them through TimespecReadNode, giving its
 * seconds (nq) and nanoseconds (nr).
 */
public abstract class ManagedAMD64TimespecReadNode extends LLVMNode {

    public static final class a_2 {

        public final long nq;
        public final long nr;

        /**
         * The constructor is package-private, so only this package creates one.
         */
        a_2(long nq, long nr) {
            this.nq = nq;
            this.nr = nr;
        }
    }

    /**
     * This is the entry point; the specialization below implements it.
     */
    public abstract a_2 a(LLVMPointer address, int index);

    @Specialization
    a_2 a(LLVMPointer address, int index, @Cached TimespecReadNode read) {
        TimespecReadNode.Timespec timespec = read.read(address, index);
        // Seconds go into nq and nanoseconds into nr. Both are longs, so a swap would compile
        // unnoticed.
        return new a_2(timespec.seconds, timespec.nanoseconds);
    }
}
