/*
 * Routes one path argument, by its runtime type, to one of three inherited methods: a String goes
 * to d, an LLVM pointer to a, and a boxed Long to o. The bits in ac record which of these types
 * the node has already seen. executeGeneric and executeLong make the same checks and call directly
 * when an active bit matches the argument. Otherwise they deoptimize and go through u, which sets
 * the matching bit before calling. prepareForAOT marks all three types active. The first
 * interpreter call after that clears the state through s, so specialization restarts from the
 * types actually seen. The five trailing arguments are never read.
 */
package com.oracle.truffle.llvm.a.b.a.b;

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

/**
 * Instances come only from aS, because the constructor is private.
 */
@GeneratedBy(bi.class)
public final class bj extends bi implements GenerateAOT.Provider {

    // bit 0: prepared for AOT; bits 1-3: active String, pointer and long specializations
    @CompilerDirectives.CompilationFinal private int ac;

    private bj() {
    }

    @Override
    public Object executeGeneric(Object path, Object unused1, Object unused2, Object unused3, Object unused4, Object unused5) {
        // The field is read once, so every check in this call sees the same state.
        int state = ac;
        // after AOT preparation the interpreter specializes again
        if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
            return u(path);
        }
        // With no type bit set, as on a fresh node, the checks are skipped and control goes
        // straight to the deoptimizing fallback.
        if ((state & 0b1110) != 0) {
            if ((state & 0b10) != 0 && path instanceof String) {
                String filePath = (String) path;
                return d(filePath);
            }
            if ((state & 0b100) != 0 && LLVMTypes.isPointer(path)) {
                LLVMPointer pathPointer = LLVMTypes.asPointer(path);
                return a(pathPointer);
            }
            if ((state & 0b1000) != 0 && path instanceof Long) {
                long pathAddress = (long) path;
                return o(pathAddress);
            }
        }
        // The argument matched no active type, so compiled code is discarded and u adds the type
        // that was seen.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return u(path);
    }

    @Override
    public long executeLong(Object path, Object unused1, Object unused2, Object unused3, Object unused4, Object unused5) {
        // Same dispatch as executeGeneric; the long results of d, a and o are returned unboxed.
        int state = ac;
        // after AOT preparation the interpreter specializes again
        if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
            return u(path);
        }
        if ((state & 0b1110) != 0) {
            if ((state & 0b10) != 0 && path instanceof String) {
                String filePath = (String) path;
                return d(filePath);
            }
            if ((state & 0b100) != 0 && LLVMTypes.isPointer(path)) {
                LLVMPointer pathPointer = LLVMTypes.asPointer(path);
                return a(pathPointer);
            }
            if ((state & 0b1000) != 0 && path instanceof Long) {
                long pathAddress = (long) path;
                return o(pathAddress);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return u(path);
    }

    /**
     * Tests the same types in the same order as the fast paths and ORs in the matching bit before
     * calling. For example, a first call with Long 4096 on a fresh node turns ac from 0 into
     * 0b1000, and getCost then reports MONOMORPHIC.
     */
    private long u(Object path) {
        int state = ac;
        // An AOT-prepared node is reset to zero first, so only the type seen now stays active.
        if ((state & 0b1) != 0) {
            s();
            state = ac;
        }
        if (path instanceof String) {
            String filePath = (String) path;
            this.ac = state | 0b10;
            return d(filePath);
        }
        if (LLVMTypes.isPointer(path)) {
            LLVMPointer pathPointer = LLVMTypes.asPointer(path);
            this.ac = state | 0b100;
            return a(pathPointer);
        }
        if (path instanceof Long) {
            long pathAddress = (long) path;
            this.ac = state | 0b1000;
            return o(pathAddress);
        }
        // An argument of none of the three types ends here, and ac is left as it was.
        throw new UnsupportedSpecializationException(this, new Node[] {null}, path);
    }

    /**
     * The mask drops bit 0, and x & (x - 1) is zero only when exactly one bit is set. For example,
     * 0b0100 & 0b0011 = 0 gives MONOMORPHIC, while 0b0110 & 0b0101 = 0b0100 gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        final int state = ac;
        if ((state & 0b1110) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state & 0b1110) & ((state & 0b1110) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Does nothing when bit 0 is already set. Otherwise it turns on all three type bits so
     * compiled code covers every type, and sets bit 0 last.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        if ((ac & 0b1) != 0) {
            return;
        }
        ac |= 0b10;
        ac |= 0b100;
        ac |= 0b1000;
        ac |= 0b1;
    }

    /**
     * Acts only on an AOT-prepared node and drops every type bit together with bit 0.
     */
    private void s() {
        int state = ac;
        if ((state & 0b1) == 0) {
            return;
        }
        this.ac = 0;
    }

    public static bi aS() {
        return new bj();
    }
}
