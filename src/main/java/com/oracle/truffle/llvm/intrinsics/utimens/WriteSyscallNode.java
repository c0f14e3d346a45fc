/*
 * Dispatches WriteSyscall's two specializations by argument type, recording in activeFlags which
 * ones have been seen. executeGeneric, executeLong and the typed write take a fast path when the
 * flags cover the incoming types and otherwise drop to specializeAndExecute, which picks
 * writeToPointer or writeToNative, records the choice and runs it. prepareForAOT can switch both
 * paths on in advance; such a node relearns its flags on its first interpreted call.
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
@GeneratedBy(WriteSyscall.class)
public final class WriteSyscallNode extends WriteSyscall implements GenerateAOT.Provider {

    /**
     * Bit 0x1 marks flags set by prepareForAOT, 0x2 means writeToPointer is active and 0x4 means
     * writeToNative is active; compiled code treats the value as a constant.
     */
    @CompilerDirectives.CompilationFinal private int activeFlags;

    private WriteSyscallNode() {
    }

    @Override
    public Object executeGeneric(Object fd, Object buf, Object buflen, Object unused3, Object unused4, Object unused5) {
        int localFlags = this.activeFlags;
        // A node prepared ahead of time re-specializes on its first interpreted call so its flags
        // match real arguments; compiled code skips this and keeps both prepared paths.
        if (CompilerDirectives.inInterpreter() && (localFlags & 0x1) != 0) {
            return specializeAndExecute(fd, buf, buflen);
        } else {
            long fd1;
            long buflen1;
            // fd and buflen must be Long on either path; buf is then tried as a pointer before a
            // plain long address.
            if ((localFlags & 0x6) != 0 && fd instanceof Long) {
                fd1 = (long) fd;
                if (buflen instanceof Long) {
                    buflen1 = (long) buflen;
                    if ((localFlags & 0x2) != 0 && LLVMTypes.isPointer(buf)) {
                        return this.writeToPointer(fd1, LLVMTypes.asPointer(buf), buflen1);
                    } else if ((localFlags & 0x4) != 0 && buf instanceof Long) {
                        return this.writeToNative(fd1, (long) buf, buflen1);
                    }
                }
            }
            // No active path matches, so compiled code built on the current flags is invalidated
            // before new flags are added.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specializeAndExecute(fd, buf, buflen);
        }
    }

    @Override
    public long executeLong(Object fd, Object buf, Object buflen, Object unused3, Object unused4, Object unused5) {
        int localFlags = this.activeFlags;
        if (CompilerDirectives.inInterpreter() && (localFlags & 0x1) != 0) {
            return specializeAndExecute(fd, buf, buflen);
        } else {
            long fd1;
            long buflen1;
            if ((localFlags & 0x6) != 0 && fd instanceof Long) {
                fd1 = (long) fd;
                if (buflen instanceof Long) {
                    buflen1 = (long) buflen;
                    if ((localFlags & 0x2) != 0 && LLVMTypes.isPointer(buf)) {
                        return this.writeToPointer(fd1, LLVMTypes.asPointer(buf), buflen1);
                    } else if ((localFlags & 0x4) != 0 && buf instanceof Long) {
                        return this.writeToNative(fd1, (long) buf, buflen1);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specializeAndExecute(fd, buf, buflen);
        }
    }

    @Override
    public long write(long fd, Object buf, long buflen) {
        // fd and buflen arrive as primitives here, so only the type of buf decides the path.
        int localFlags = this.activeFlags;
        if (CompilerDirectives.inInterpreter() && (localFlags & 0x1) != 0) {
            return specializeAndExecute(fd, buf, buflen);
        } else if ((localFlags & 0x6) != 0) {
            if ((localFlags & 0x2) != 0 && LLVMTypes.isPointer(buf)) {
                return this.writeToPointer(fd, LLVMTypes.asPointer(buf), buflen);
            } else if ((localFlags & 0x4) != 0 && buf instanceof Long) {
                return this.writeToNative(fd, (long) buf, buflen);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return specializeAndExecute(fd, buf, buflen);
    }

    private long specializeAndExecute(Object fd0, Object buf0, Object buflen0) {
        int localFlags = this.activeFlags;
        // Clears prepared flags first so that only the path this call needs is recorded.
        if ((localFlags & 0x1) != 0) {
            this.resetCache();
           localFlags =this.activeFlags;
        }
        long fd1;
        long buflen1;
        LLVMPointer buf2;
        long buf3;
        if (fd0 instanceof Long) {
            fd1 = (long) fd0;
            if (buflen0 instanceof Long) {
                buflen1 = (long) buflen0;
                if (LLVMTypes.isPointer(buf0)) {
                    buf2 = LLVMTypes.asPointer(buf0);
                    // Flags only grow: a node that saw a pointer and then a long address ends up
                    // with 0x6 and handles both.
                    this.activeFlags = localFlags | 0x2;
                    return this.writeToPointer(fd1, buf2, buflen1);
                } else if (buf0 instanceof Long) {
                    buf3 = (long) buf0;
                    this.activeFlags = localFlags | 0x4;
                    return this.writeToNative(fd1, buf3, buflen1);
                }
            }
        }
        // Reached when fd or buflen is not a Long or buf is neither a pointer nor a Long.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, new Object[] {fd0, buf0, buflen0});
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
        // Returns early when already prepared, so repeated calls leave the flags unchanged.
        if ((this.activeFlags & 0x1) != 0) {
            return;
        }
        this.activeFlags |= 0x2;
        this.activeFlags |= 0x4;
        // Both paths plus the prepared mark give 0x7, so compiled code accepts either buf form.
        this.activeFlags |= 0x1;
    }

    /**
     * Only a prepared node is cleared; flags learned without 0x1 are kept.
     */
    private void resetCache() {
        int localFlags = this.activeFlags;
        if ((localFlags & 0x1) == 0) {
            return;
        }
        this.activeFlags = 0;
    }

    public static WriteSyscall create() {
        return new WriteSyscallNode();
    }
}
// @formatter:on
