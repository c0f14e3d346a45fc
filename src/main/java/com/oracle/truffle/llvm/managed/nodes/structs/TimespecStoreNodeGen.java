/*
 * Specializes timespec writes on first use by creating one pair of offset store nodes and passing
 * each write, with those cached nodes, to the five-argument write of the abstract class. The int
 * state holds two bits: 0b10 once the store cache exists and 0b1 once it was prepared ahead of
 * time. A prepared cache serves compiled code directly, while the interpreter rebuilds it on its
 * first execution, dropping the prepared nodes.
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
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVMI64StoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(TimespecStoreNode.class)
public final class TimespecStoreNodeGen extends TimespecStoreNode implements GenerateAOT.Provider {

    /**
     * Read as a constant by compiled code, so each change must be followed by invalidation, which
     * the slow path performs before specializing.
     */
    @CompilerDirectives.CompilationFinal private int state;
    @Child private OffsetStoreCache cache;

    private TimespecStoreNodeGen() {
    }

    @Override
    public void write(LLVMPointer address, long seconds, long nanoseconds) {
        int state = this.state;
        // In the interpreter an AOT-prepared node (bit 0b1) is re-specialized, replacing its
        // prepared store nodes; compiled code never takes this branch.
        if (CompilerDirectives.inInterpreter() && ((state & 0b1)) != 0 /* is-active specialization 1 */) {
            specialize(address, seconds, nanoseconds);
            return;
        } else if ((state & 0b10) != 0 /* is-active void write(LLVMPointer, long, long, LLVMI64OffsetStoreNode, LLVMI64OffsetStoreNode) */) {
            OffsetStoreCache cache = this.cache;
            // A null cache despite the active bit falls through to the slow path.
            if (cache != null) {
                write(address, seconds, nanoseconds, cache.secondsStore, cache.nanosecondsStore);
                return;
            }
        }
        // Reached when no cache is usable: compiled code is discarded before the node rewrites its
        // state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(address, seconds, nanoseconds);
    }

    private void specialize(LLVMPointer address, long seconds, long nanoseconds) {
        int state = this.state;
        // After AOT preparation the state is 0b11; reset clears it and the cache, and this method
        // then leaves the state at 0b10 with new store nodes.
        if ((state & 0b1) != 0 /* is-active specialization 1 */) {
            this.reset();
            state = this.state;
        }
        // The cache node and both store nodes are adopted with insert before use, the cache under
        // this node and the stores under the cache.
        OffsetStoreCache newCache = insert(new OffsetStoreCache());
        newCache.secondsStore = newCache.insert(LLVMI64StoreNode.LLVMI64OffsetStoreNode.create());
        newCache.nanosecondsStore = newCache.insert(LLVMI64StoreNode.LLVMI64OffsetStoreNode.create());
        // The store fence ensures a thread reading the published cache cannot see it before its
        // two store fields are filled in.
        VarHandle.storeStoreFence();
        cache = newCache;
        state |= 0b10 /* add-active void write(LLVMPointer, long, long, LLVMI64OffsetStoreNode, LLVMI64OffsetStoreNode) */;
        this.state = state;
        // The pending write runs at once with the new store nodes, so the call that specializes is
        // not lost.
        write(address, seconds, nanoseconds, newCache.secondsStore, newCache.nanosecondsStore);
    }

    @Override
    public NodeCost getCost() {
        // UNINITIALIZED until the cache bit is set, and MONOMORPHIC from then on, since only one
        // specialization exists.
        if ((state & 0b10) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode node) {
        // The AST lock must be held by the calling thread whenever the node can be adopted.
        assert !isAdoptable() || ((ReentrantLock) this.getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        int state = this.state;
        // An already prepared node returns at once, so repeated preparation does nothing more.
        if ((state & 0b1) != 0 /* is-active specialization 1 */) {
            return;
        }
        OffsetStoreCache newCache = insert(new OffsetStoreCache());
        newCache.secondsStore = newCache.insert(LLVMI64StoreNode.LLVMI64OffsetStoreNode.create());
        newCache.nanosecondsStore = newCache.insert(LLVMI64StoreNode.LLVMI64OffsetStoreNode.create());
        VarHandle.storeStoreFence();
        cache = newCache;
        assert NodeUtil.assertRecursion(newCache.secondsStore, 1);
        ((GenerateAOT.Provider)newCache.secondsStore).prepareForAOT(language, node);
        assert NodeUtil.assertRecursion(newCache.nanosecondsStore, 1);
        ((GenerateAOT.Provider)newCache.nanosecondsStore).prepareForAOT(language, node);
        state |= 0b10 /* add-active void write(LLVMPointer, long, long, LLVMI64OffsetStoreNode, LLVMI64OffsetStoreNode) */;
        this.state = state;
        // Bit 0b1 is added last, after the cache bit, giving 0b11 to mark the cache as
        // AOT-prepared.
        state |= 0b1 /* add-active specialization 1 */;
        this.state = state;
    }

    private void reset() {
        int state = this.state;
        // A node whose cache was built at run time keeps it; only AOT-prepared state is cleared.
        if ((state & 0b1) == 0) {
            return;
        }
        this.state = 0;
        this.cache = null;
    }

    public static TimespecStoreNode create() {
        return new TimespecStoreNodeGen();
    }

    @GeneratedBy(TimespecStoreNode.class)
    @DenyReplace
    private static final class OffsetStoreCache extends Node implements DSLSupport.SpecializationDataNode {

        @Child LLVMI64StoreNode.LLVMI64OffsetStoreNode secondsStore;
        @Child LLVMI64StoreNode.LLVMI64OffsetStoreNode nanosecondsStore;

        OffsetStoreCache() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }
}
