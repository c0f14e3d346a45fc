/*
 * Specializes timespec reads on first use by creating one pair of offset load nodes, then hands
 * each later read to the abstract class's read with those cached nodes. State bit 0b10 means the
 * cache is set up, and bit 0b1 means it was prepared ahead of time. Compiled code uses an
 * ahead-of-time cache as it is, but the first interpreter execution discards it and builds a fresh
 * one.
 */
package com.oracle.truffle.llvm.managed.nodes.structs;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.load.LLVMI64LoadNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(TimespecReadNode.class)
public final class TimespecReadNodeGen extends TimespecReadNode implements GenerateAOT.Provider {

    /**
     * Compilation-final, so compiled code folds the bit tests to constants; every change must be
     * paired with invalidation, which the slow path does.
     */
    @CompilerDirectives.CompilationFinal private int state;
    @Child private OffsetLoadCache cache;

    private TimespecReadNodeGen() {
    }

    @Override
    public Timespec read(LLVMPointer address, int index) {
        int state = this.state;
        // An ahead-of-time prepared node always re-specializes in the interpreter, which replaces
        // the prepared cache; compiled code skips this test and goes to the cache.
        if (CompilerDirectives.inInterpreter() && ((state & 0b1)) != 0 /* is-active specialization 1 */) {
            return specialize(address, index);
        } else if ((state & 0b10) != 0 /* is-active Timespec read(LLVMPointer, int, LLVMI64OffsetLoadNode, LLVMI64OffsetLoadNode) */) {
            OffsetLoadCache cache = this.cache;
            // A set bit with a null cache falls through to the slow path instead of failing.
            if (cache != null) {
                return read(address, index, cache.secondsLoad, cache.nanosecondsLoad);
            }
        }
        // No usable cache: compiled code is invalidated so it can be recompiled against the new
        // state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return specialize(address, index);
    }

    private Timespec specialize(LLVMPointer address, int index) {
        int state = this.state;
        // Starting from 0b11 after AOT preparation, reset clears the state to 0, and the steps
        // below leave it at 0b10.
        if ((state & 0b1) != 0 /* is-active specialization 1 */) {
            this.reset();
            state = this.state;
        }
        // insert adopts the new nodes into this tree, so they have a parent before they execute.
        OffsetLoadCache newCache = insert(new OffsetLoadCache());
        newCache.secondsLoad = newCache.insert(LLVMI64LoadNode.LLVMI64OffsetLoadNode.create());
        newCache.nanosecondsLoad = newCache.insert(LLVMI64LoadNode.LLVMI64OffsetLoadNode.create());
        // The fence orders the stores into the cache's fields before the store of the cache
        // itself, so a thread that sees the new cache also sees its load nodes.
        VarHandle.storeStoreFence();
        cache = newCache;
        state |= 0b10 /* add-active Timespec read(LLVMPointer, int, LLVMI64OffsetLoadNode, LLVMI64OffsetLoadNode) */;
        this.state = state;
        return read(address, index, newCache.secondsLoad, newCache.nanosecondsLoad);
    }

    @Override
    public NodeCost getCost() {
        if ((state & 0b10) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode node) {
        // Callers must hold the AST lock whenever this node can be adopted.
        assert !isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        int state = this.state;
        if ((state & 0b1) != 0 /* is-active specialization 1 */) {
            return;
        }
        OffsetLoadCache newCache = insert(new OffsetLoadCache());
        newCache.secondsLoad = newCache.insert(LLVMI64LoadNode.LLVMI64OffsetLoadNode.create());
        newCache.nanosecondsLoad = newCache.insert(LLVMI64LoadNode.LLVMI64OffsetLoadNode.create());
        VarHandle.storeStoreFence();
        cache = newCache;
        assert NodeUtil.assertRecursion(newCache.secondsLoad, 1);
        ((GenerateAOT.Provider)newCache.secondsLoad).prepareForAOT(language, node);
        assert NodeUtil.assertRecursion(newCache.nanosecondsLoad, 1);
        ((GenerateAOT.Provider)newCache.nanosecondsLoad).prepareForAOT(language, node);
        state |= 0b10 /* add-active Timespec read(LLVMPointer, int, LLVMI64OffsetLoadNode, LLVMI64OffsetLoadNode) */;
        this.state = state;
        // Both bits set gives 0b11, which the interpreter test in read recognizes as an
        // AOT-prepared cache.
        state |= 0b1 /* add-active specialization 1 */;
        this.state = state;
    }

    private void reset() {
        int state = this.state;
        // Only an AOT-prepared node is reset; a cache built at run time stays in place.
        if ((state & 0b1) == 0) {
            return;
        }
        this.state = 0;
        this.cache = null;
    }

    public static TimespecReadNode create() {
        return new TimespecReadNodeGen();
    }

    @GeneratedBy(TimespecReadNode.class)
    @DenyReplace
    private static final class OffsetLoadCache extends Node implements DSLSupport.SpecializationDataNode {

        @Child LLVMI64LoadNode.LLVMI64OffsetLoadNode secondsLoad;
        @Child LLVMI64LoadNode.LLVMI64OffsetLoadNode nanosecondsLoad;

        OffsetLoadCache() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }
}
