/*
 * Routes a call on its first two of six arguments to doString, doPointer or doLong, and ignores
 * the other four arguments. The second argument must be a Long, and the first is checked as a
 * String, a pointer or a Long, in that order. Bits in state_0 record the types seen (2 string, 4
 * pointer, 8 long, 1 prepared for AOT). Unlike a case that replaces others, these bits only
 * accumulate, so several cases can stay active at once.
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

@GeneratedBy(DispatchNodeBase.class)
public final class ScalarDispatchNode extends DispatchNodeBase implements GenerateAOT.Provider {
    @CompilerDirectives.CompilationFinal
    private int state_0;

    private ScalarDispatchNode() {}

    public Object executeGeneric(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, Object arg4Value, Object arg5Value) {
        int state_0 = this.state_0;
        // While the AOT bit is set, interpreted calls respecialize from a cleared state; compiled
        // code uses the prepared bits.
        if (CompilerDirectives.inInterpreter() && (state_0 & 1) != 0) {
            return executeAndSpecialize(arg0Value, arg1Value);
        }
        // Every case needs a Long second argument; 0xe masks the three case bits.
        if ((state_0 & 0xe) != 0 && arg1Value instanceof Long) {
            long arg1Long = (Long) arg1Value;
            if ((state_0 & 2) != 0 && arg0Value instanceof String arg0String) {
                return doString(arg0String, arg1Long);
            }
            if ((state_0 & 4) != 0 && LLVMTypes.isPointer(arg0Value)) {
                return doPointer(LLVMTypes.asPointer(arg0Value), arg1Long);
            }
            if ((state_0 & 8) != 0 && arg0Value instanceof Long) {
                return doLong((Long) arg0Value, arg1Long);
            }
        }
        // No active case matched: compiled code is invalidated because a bit is about to be added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value);
    }

    public long executeLong(Object arg0Value, Object arg1Value, Object arg2Value, Object arg3Value, Object arg4Value, Object arg5Value) {
        int state_0 = this.state_0;
        // Same checks in the same order as executeGeneric, with the result returned as a long.
        if (CompilerDirectives.inInterpreter() && (state_0 & 1) != 0) {
            return executeAndSpecialize(arg0Value, arg1Value);
        }
        if ((state_0 & 0xe) != 0 && arg1Value instanceof Long) {
            long arg1Long = (Long) arg1Value;
            if ((state_0 & 2) != 0 && arg0Value instanceof String arg0String) {
                return doString(arg0String, arg1Long);
            }
            if ((state_0 & 4) != 0 && LLVMTypes.isPointer(arg0Value)) {
                return doPointer(LLVMTypes.asPointer(arg0Value), arg1Long);
            }
            if ((state_0 & 8) != 0 && arg0Value instanceof Long) {
                return doLong((Long) arg0Value, arg1Long);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value, arg1Value);
    }

    /**
     * Sets the bit for the first argument's type and runs that case; bits are never cleared here,
     * so a type once seen stays on the fast path.
     */
    private long executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int state_0 = this.state_0;
        if ((state_0 & 1) != 0) {
            resetAOT_();
            state_0 = this.state_0;
        }
        // A non-Long second argument, or a first argument of any other type, ends in
        // UnsupportedSpecializationException.
        if (arg1Value instanceof Long) {
            long arg1Long = (Long) arg1Value;
            if (arg0Value instanceof String arg0String) {
                this.state_0 = state_0 | 2;
                return doString(arg0String, arg1Long);
            }
            if (LLVMTypes.isPointer(arg0Value)) {
                LLVMPointer pointer = LLVMTypes.asPointer(arg0Value);
                this.state_0 = state_0 | 4;
                return doPointer(pointer, arg1Long);
            }
            if (arg0Value instanceof Long) {
                long arg0Long = (Long) arg0Value;
                this.state_0 = state_0 | 8;
                return doLong(arg0Long, arg1Long);
            }
        }
        throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{arg0Value, arg1Value});
    }

    public NodeCost getCost() {
        int state_0 = this.state_0;
        if ((state_0 & 0xe) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) is zero only when one case bit is set: only strings gives 2 & 1 = 0
        // (MONOMORPHIC), while strings and pointers gives 6 & 5 = 4 (POLYMORPHIC).
        if ((state_0 & 0xe & (state_0 & 0xe) - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode node) {
        // The AST lock must be held while preparing, unless the node cannot be adopted.
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        if ((state_0 & 1) != 0) {
            return;
        }
        // No case holds cached data, so all three can be enabled up front for AOT.
        state_0 |= 2;
        state_0 |= 4;
        state_0 |= 8;
        state_0 |= 1;
    }

    /**
     * Clears all bits, including the three set by preparation, so real calls specialize from
     * scratch; it does nothing if the node was not prepared.
     */
    private void resetAOT_() {
        if ((state_0 & 1) == 0) {
            return;
        }
        state_0 = 0;
    }

    public static DispatchNodeBase create() {
        return new ScalarDispatchNode();
    }
}
