/*
 * Handles the utimensat call through three specializations that end in one place. Raw long path
 * and times values are wrapped as native pointers and passed to the pointer-path form. That form
 * reads the path into a String, or passes null for a null pointer, and delegates to the
 * String-path form. The String-path form gets the two timestamps, either from the times array or
 * as UTIME_NOW when times is a null pointer. It then hands all seven values to aL().a and returns
 * that result. A thrown bz.k is not propagated; the value of its bq() is returned instead.
 */
package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.managed.nodes.structs.ManagedAMD64TimespecReadNode;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop.LLVMReadStringNode;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop.LLVMReadStringNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class bk extends av {

    @Override
    public final String getName() {
        return "utimensat";
    }

    /**
     * Converts the path pointer into a Java String for the pointer-path specialization.
     */
    @Node.Child private LLVMReadStringNode eE = LLVMReadStringNodeGen.create();

    @Specialization
    protected long a(long dirFd, String path, LLVMPointer times, long flags,
                    ManagedAMD64TimespecReadNode accessTimeRead,
                    ManagedAMD64TimespecReadNode modificationTimeRead) {
        a("utimensat on %s in directory fd %d", path, dirFd);
        try {
            long atimeSeconds;
            long atimeNanoSeconds;
            long mtimeSeconds;
            long mtimeNanoSeconds;
            if (times.isNull()) {
                // no times given: both timestamps are set to the current time (UTIME_NOW)
                atimeSeconds = 0L;
                atimeNanoSeconds = bz.UTIME_NOW;
                mtimeSeconds = 0L;
                mtimeNanoSeconds = bz.UTIME_NOW;
            } else {
                // Element 0 of the times array supplies the access-time values and element 1 the
                // modification-time values, each read by its own reader node.
                ManagedAMD64TimespecReadNode.a_2 accessTime = accessTimeRead.a(times, 0);
                atimeSeconds = accessTime.nq;
                atimeNanoSeconds = accessTime.nr;
                ManagedAMD64TimespecReadNode.a_2 modTime = modificationTimeRead.a(times, 1);
                mtimeSeconds = modTime.nq;
                mtimeNanoSeconds = modTime.nr;
            }
            // Arguments go in this order: directory fd, path, access seconds and nanoseconds,
            // modification seconds and nanoseconds, and flags.
            return aL().a(dirFd, path, atimeSeconds, atimeNanoSeconds, mtimeSeconds, mtimeNanoSeconds, flags);
        } catch (bz.k e) {
            return e.bq();
        }
    }

    @Specialization
    protected long a(long dirFd, LLVMPointer path, LLVMPointer times, long flags,
                    ManagedAMD64TimespecReadNode accessTimeRead,
                    ManagedAMD64TimespecReadNode modificationTimeRead) {
        // A null path pointer reaches the String form as a null path rather than being read.
        return a(dirFd, path.isNull() ? null : eE.executeWithTarget(path), times, flags, accessTimeRead, modificationTimeRead);
    }

    @Specialization
    protected long a(long dirFd, long path, long times, long flags,
                    ManagedAMD64TimespecReadNode accessTimeRead,
                    ManagedAMD64TimespecReadNode modificationTimeRead) {
        // Both raw addresses become native pointers, so this form shares all further handling with
        // the pointer-path form.
        return a(dirFd, LLVMNativePointer.create(path), LLVMNativePointer.create(times), flags, accessTimeRead, modificationTimeRead);
    }

}
