/*
 * Chooses between writevToPointer and writevToNative by the type of iov, using the same flag
 * scheme as the write node: activeFlags records the paths in use, both execute entry points take a
 * fast path when the flags cover the arguments, and specializeAndExecute learns new paths. There
 * is no typed entry point, so fd and iovcnt are checked as boxed Long values.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.util.concurrent.locks.ReentrantLock;

// @formatter:off
@GeneratedBy(WritevSyscall.class)
public final class WritevSyscallNode extends WritevSyscall implements GenerateAOT.Provider {

    /**
     * 0x1 marks flags set by prepareForAOT, 0x2 enables writevToPointer and 0x4 enables
     * writevToNative; the field is a compilation constant, so changing it needs invalidation.
     */
    @CompilerDirectives.CompilationFinal private int activeFlags;

    private WritevSyscallNode() {
    }

    @Override
    public Object executeGeneric(Object fd, Object iov, Object iovcnt, Object unused3, Object unused4, Object unused5) {
        int localFlags = this.activeFlags;
        // On its first interpreted call a node prepared ahead of time drops its preset flags and
        // learns the path the actual iov needs.
        if (CompilerDirectives.inInterpreter() && (localFlags & 0x1) != 0) {
            return specializeAndExecute(fd, iov, iovcnt);
        } else {
            long fd1;
            long iovcnt1;
            // The pointer check on iov comes before the Long check, so a pointer-typed iov is
            // never read as a raw address.
            if ((localFlags & 0x6) != 0 && fd instanceof Long) {
                fd1 = (long) fd;
                if (iovcnt instanceof Long) {
                    iovcnt1 = (long) iovcnt;
                    if ((localFlags & 0x2) != 0 && LLVMTypes.isPointer(iov)) {
                        return writevToPointer(fd1, LLVMTypes.asPointer(iov), iovcnt1);
                    } else if ((localFlags & 0x4) != 0 && iov instanceof Long) {
                        return writevToNative(fd1, (long) iov, iovcnt1);
                    }
                }
            }
            // Invalidates compiled code that assumed the current flags, since specializeAndExecute
            // may add one.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specializeAndExecute(fd, iov, iovcnt);
        }
    }

    @Override
    public long executeLong(Object fd, Object iov, Object iovcnt, Object unused3, Object unused4, Object unused5) {
        int localFlags = this.activeFlags;
        if (CompilerDirectives.inInterpreter() && (localFlags & 0x1) != 0) {
            return specializeAndExecute(fd, iov, iovcnt);
        } else {
            long fd1;
            long iovcnt1;
            if ((localFlags & 0x6) != 0 && fd instanceof Long) {
                fd1 = (long) fd;
                if (iovcnt instanceof Long) {
                    iovcnt1 = (long) iovcnt;
                    if ((localFlags & 0x2) != 0 && LLVMTypes.isPointer(iov)) {
                        return writevToPointer(fd1, LLVMTypes.asPointer(iov), iovcnt1);
                    } else if ((localFlags & 0x4) != 0 && iov instanceof Long) {
                        return writevToNative(fd1, (long) iov, iovcnt1);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specializeAndExecute(fd, iov, iovcnt);
        }
    }

    private long specializeAndExecute(Object fd0, Object iov0, Object iovcnt0) {
        int localFlags = this.activeFlags;
        // A prepared node is reset first, so its learned flags start from zero.
        if ((localFlags & 0x1) != 0) {
            this.resetCache();
            localFlags =this.activeFlags;
        }
        long fd1;
        long iovcnt1;
        LLVMPointer iov1;
        long iov2;
        if (fd0 instanceof Long) {
            fd1 = (long) fd0;
            if (iovcnt0 instanceof Long) {
                iovcnt1 = (long) iovcnt0;
                if (LLVMTypes.isPointer(iov0)) {
                    iov1 = LLVMTypes.asPointer(iov0);
                    // Bits are ORed in and never removed here: a pointer call followed by a
                    // native-address call leaves 0x6.
                    this.activeFlags = localFlags | 0x2;
                    return writevToPointer(fd1, iov1, iovcnt1);
                } else if (iov0 instanceof Long) {
                    iov2 = (long) iov0;
                    this.activeFlags = localFlags | 0x4;
                    return writevToNative(fd1, iov2, iovcnt1);
                }
            }
        }
        // Thrown when fd or iovcnt is not a Long, or iov is neither a pointer nor a Long; there
        // are no argument nodes, hence the null entries.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, new Object[] {fd0, iov0, iovcnt0});
    }

    @Override
    public NodeCost getCost() {
        int localFlags = this.activeFlags;
        if ((localFlags & 0x6) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((localFlags & 0x6 & ((localFlags & 0x6) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        assert !this.isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        // Preparing twice changes nothing; otherwise both paths and the prepared mark are set,
        // giving 0x7 so compiled code accepts either iov form.
        if ((this.activeFlags & 0x1) != 0) {
            return;
        }
        this.activeFlags |= 0x2;
        this.activeFlags |= 0x4;
        this.activeFlags |= 0x1;
    }

    /**
     * Does nothing unless the prepared mark is set, then clears every flag.
     */
    private void resetCache() {
        int localFlags = this.activeFlags;
        if ((localFlags & 0x1) == 0) {
            return;
        }
        this.activeFlags = 0;
    }

    /**
     * The only way to build the node, since its constructor is private.
     */
    public static WritevSyscall create() {
        return new WritevSyscallNode();
    }
}
// @formatter:on
