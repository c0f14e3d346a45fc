/*
 * Routes a syscall that takes a pointer buffer, a long length and long flags to one of three
 * SysCallNode handlers, chosen by the bits in state_0 and the per-case data nodes. executeGeneric
 * and executeLong check the argument types, then try cached lengths, the optimized case and the
 * generic case in that order. On any miss they drop to the interpreter and call
 * executeAndSpecialize. That method installs a case, adopts its data node into the tree and
 * publishes it, by compare-and-set or after a store fence, before setting its bit. prepareForAOT
 * installs only the generic case and sets bit 1, and the first interpreted call then clears it
 * through resetAOT_.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVMI8StoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Node with three specializations, tried in order: up to three cached lengths, an optimized case
 * for any length accepted by canDoOptimized, and a generic fallback. State bits: 1 = prepared for
 * AOT, 2 = cached, 4 = optimized, 8 = generic.
 */
@GeneratedBy(SysCallNode.class)
public final class RandomFillNode extends SysCallNode implements GenerateAOT.Provider {
    /**
     * Gives volatile reads and compare-and-set on cached_cache, so two threads specializing at
     * once cannot drop each other's new entry.
     */
    static final InlineSupport.ReferenceField<CachedData> CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
            "cached_cache", CachedData.class);
    /**
     * Compilation final, so compiled code treats the bits as constants; any change must first
     * invalidate that code, which is why transferToInterpreterAndInvalidate runs before
     * specializing.
     */
    @CompilerDirectives.CompilationFinal
    private int state_0;
    @Node.Child
    private CachedData cached_cache;
    @Node.Child
    private OptimizedData optimized_cache;
    @Node.Child
    private GenericData generic_cache;

    private RandomFillNode() {}

    @Override
    @ExplodeLoop
    public Object executeGeneric(Object bufValue, Object bufLenValue, Object flagsValue, Object arg3Value, Object arg4Value, Object arg5Value) {
        int state_0 = this.state_0;
        // While the AOT bit is set, interpreted calls always specialize on the real arguments,
        // while compiled code keeps using the prepared generic case.
        if (CompilerDirectives.inInterpreter() && (state_0 & 1) != 0) {
            return executeAndSpecialize(bufValue, bufLenValue, flagsValue, arg3Value, arg4Value, arg5Value);
        }
        // 0xe masks bits 2, 4 and 8; when none is set no case is active, and the call goes
        // straight to specialization.
        if ((state_0 & 0xe) != 0 && LLVMTypes.isPointer(bufValue)) {
            LLVMPointer buf = LLVMTypes.asPointer(bufValue);
            if (bufLenValue instanceof Long) {
                long bufLen = (Long) bufLenValue;
                if (flagsValue instanceof Long) {
                    long flags = (Long) flagsValue;
                    if ((state_0 & 2) != 0) {
                        // Walks the entries newest first; there are at most three, so ExplodeLoop
                        // can unroll the walk.
                        for (CachedData cached_cache = this.cached_cache; cached_cache != null; cached_cache = cached_cache.next) {
                            if (bufLen == cached_cache.cachedBufLen) {
                                // canDoOptimized must give the same answer every time for an
                                // length that is already cached.
                                assert DSLSupport.assertIdempotence(SysCallNode.canDoOptimized(cached_cache.cachedBufLen));
                                return fillCached(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, cached_cache.cachedBufLen, cached_cache.random,
                                        cached_cache.store);
                            }
                        }
                    }
                    if ((state_0 & 4) != 0) {
                        OptimizedData optimizedData = this.optimized_cache;
                        // A null data node, or a length canDoOptimized rejects, falls through to
                        // the next check.
                        if (optimizedData != null && SysCallNode.canDoOptimized(bufLen)) {
                            return fillOptimized(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, optimizedData.random, optimizedData.store);
                        }
                    }
                    if ((state_0 & 8) != 0) {
                        GenericData genericData = this.generic_cache;
                        if (genericData != null) {
                            return doGeneric(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, genericData.random, genericData.invalidBufLen, genericData.store);
                        }
                    }
                }
            }
        }
        // No active case took the arguments: compiled code is invalidated because state_0 is about
        // to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(bufValue, bufLenValue, flagsValue, arg3Value, arg4Value, arg5Value);
    }

    @Override
    @ExplodeLoop
    public long executeLong(Object bufValue, Object bufLenValue, Object flagsValue, Object arg3Value, Object arg4Value, Object arg5Value) {
        // Same checks in the same order as executeGeneric; each handler's long result is returned
        // unboxed.
        int state_0 = this.state_0;
        if (CompilerDirectives.inInterpreter() && (state_0 & 1) != 0) {
            return executeAndSpecialize(bufValue, bufLenValue, flagsValue, arg3Value, arg4Value, arg5Value);
        }
        if ((state_0 & 0xe) != 0 && LLVMTypes.isPointer(bufValue)) {
            LLVMPointer buf = LLVMTypes.asPointer(bufValue);
            if (bufLenValue instanceof Long) {
                long bufLen = (Long) bufLenValue;
                if (flagsValue instanceof Long) {
                    long flags = (Long) flagsValue;
                    if ((state_0 & 2) != 0) {
                        for (CachedData cached_cache = this.cached_cache; cached_cache != null; cached_cache = cached_cache.next) {
                            if (bufLen == cached_cache.cachedBufLen) {
                                assert DSLSupport.assertIdempotence(SysCallNode.canDoOptimized(cached_cache.cachedBufLen));
                                return fillCached(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, cached_cache.cachedBufLen, cached_cache.random,
                                        cached_cache.store);
                            }
                        }
                    }
                    if ((state_0 & 4) != 0) {
                        OptimizedData optimizedData = this.optimized_cache;
                        if (optimizedData != null && SysCallNode.canDoOptimized(bufLen)) {
                            return fillOptimized(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, optimizedData.random, optimizedData.store);
                        }
                    }
                    if ((state_0 & 8) != 0) {
                        GenericData genericData = this.generic_cache;
                        if (genericData != null) {
                            return doGeneric(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, genericData.random, genericData.invalidBufLen, genericData.store);
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(bufValue, bufLenValue, flagsValue, arg3Value, arg4Value, arg5Value);
    }

    /**
     * Picks and installs a case for the given arguments, runs it and returns its result. Cases
     * only move forward: once bit 4 or 8 is set no new length is cached, and once bit 8 is set the
     * optimized case is never installed again.
     */
    private long executeAndSpecialize(Object bufValue, Object bufLenValue, Object flagsValue, Object arg3Value, Object arg4Value, Object arg5Value) {
        int state_0 = this.state_0;
        // The first specialization after AOT preparation drops the prepared generic data and
        // starts from an empty state.
        if ((state_0 & 1) != 0) {
            resetAOT_();
            state_0 = this.state_0;
        }
        if (LLVMTypes.isPointer(bufValue)) {
            LLVMPointer buf = LLVMTypes.asPointer(bufValue);
            if (bufLenValue instanceof Long) {
                long bufLen = (Long) bufLenValue;
                if (flagsValue instanceof Long) {
                    long flags = (Long) flagsValue;
                    if ((state_0 & 0xc) == 0) {
                        while (true) {
                            int count = 0;
                            // Keeps the head as original so the compare-and-set below notices an
                            // entry inserted by another thread meanwhile.
                            CachedData cachedData = CACHED_CACHE_UPDATER.getVolatile(this);
                            CachedData original = cachedData;
                            while (cachedData != null) {
                                // count is the number of entries with other lengths seen before a
                                // match or the end of the list.
                                if (bufLen != cachedData.cachedBufLen) {
                                    count++;
                                    cachedData = cachedData.next;
                                    continue;
                                }
                                assert DSLSupport.assertIdempotence(SysCallNode.canDoOptimized(cachedData.cachedBufLen));
                                break;
                            }
                            if (cachedData == null) {
                                long cachedBufLen = bufLen;
                                // at most three lengths are cached before switching to the optimized case
                                if (SysCallNode.canDoOptimized(cachedBufLen) && count < 3) {
                                    // The new entry becomes the head, with the old head as its
                                    // next.
                                    cachedData = insert(new CachedData(original));
                                    cachedData.cachedBufLen = cachedBufLen;
                                    cachedData.random = createRandom();
                                    cachedData.store = cachedData.insert(LLVMI8StoreNode.create());
                                    // Another thread changed the head. The list is re-read so its
                                    // entry is kept, and it may now already hold this length.
                                    if (!CACHED_CACHE_UPDATER.compareAndSet(this, original, cachedData)) {
                                        continue;
                                    }
                                    state_0 |= 2;
                                    this.state_0 = state_0;
                                }
                            }
                            // Reached with a matching entry or a freshly inserted one.
                            if (cachedData != null) {
                                return fillCached(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, cachedData.cachedBufLen, cachedData.random, cachedData.store);
                            }
                            // Length not accepted by canDoOptimized, or three entries already
                            // exist. Falls through to the optimized or generic case.
                            break;
                        }
                    }
                    // Reached when the length is rejected by canDoOptimized, the list already
                    // holds three entries, or bit 4 or 8 is set. Any previous optimized data is
                    // replaced.
                    if ((state_0 & 8) == 0 && SysCallNode.canDoOptimized(bufLen)) {
                        OptimizedData optimizedData = insert(new OptimizedData());
                        optimizedData.random = createRandom();
                        optimizedData.store = optimizedData.insert(LLVMI8StoreNode.create());
                        // Orders the data node's field writes before the node is published and the
                        // bits change, for threads that read without the lock.
                        VarHandle.storeStoreFence();
                        optimized_cache = optimizedData;
                        cached_cache = null;
                        // Drops the cached entries: bit 2 is cleared and bit 4 is set, so state 2
                        // becomes 4.
                        this.state_0 = state_0 & ~2 | 4;
                        return fillOptimized(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, optimizedData.random, optimizedData.store);
                    }
                    // Generic case: any length. It replaces both cached and optimized data and
                    // clears bits 2 and 4.
                    GenericData genericData = insert(new GenericData());
                    // Each generic install gets its own random source and profile.
                    genericData.random = createRandom();
                    BranchProfile profile = BranchProfile.create();
                    Objects.requireNonNull(profile,
                            "Specialization 'doGeneric(LLVMPointer, long, long, Object, Object, Object, SecureRandom, BranchProfile, LLVMI8StoreNode)' cache 'invalidBufLen' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    genericData.invalidBufLen = profile;
                    genericData.store = genericData.insert(LLVMI8StoreNode.create());
                    VarHandle.storeStoreFence();
                    generic_cache = genericData;
                    cached_cache = null;
                    optimized_cache = null;
                    // Clears bits 2 and 4 and sets bit 8; for example, state 6 becomes 8.
                    this.state_0 = state_0 & ~6 | 8;
                    return doGeneric(buf, bufLen, flags, arg3Value, arg4Value, arg5Value, genericData.random, profile, genericData.store);
                }
            }
        }
        // Reached when the buffer is not a pointer, or when the length or the flags are not a Long.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null, null},
                new Object[]{bufValue, bufLenValue, flagsValue, arg3Value, arg4Value, arg5Value});
    }

    /**
     * UNINITIALIZED with no case bit set; MONOMORPHIC when exactly one of bits 2, 4 and 8 is set
     * and at most one cached entry exists; otherwise POLYMORPHIC.
     */
    public NodeCost getCost() {
        int state_0 = this.state_0;
        if ((state_0 & 0xe) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) clears the lowest set bit, so the result is zero only when exactly one bit
        // is set: 4 & 3 is 0, but 6 & 5 is 4.
        if ((state_0 & 0xe & (state_0 & 0xe) - 1) == 0) {
            CachedData cached_cache = this.cached_cache;
            if (cached_cache == null || cached_cache.next == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode node) {
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        // Preparing twice is a no-op.
        if ((state_0 & 1) != 0) {
            return;
        }
        // For AOT, only the generic case is prepared, because it accepts every length.
        GenericData genericData = insert(new GenericData());
        genericData.random = createRandom();
        BranchProfile profile = BranchProfile.create();
        Objects.requireNonNull(profile,
                "Specialization 'doGeneric(LLVMPointer, long, long, Object, Object, Object, SecureRandom, BranchProfile, LLVMI8StoreNode)' cache 'invalidBufLen' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        genericData.invalidBufLen = profile;
        genericData.store = genericData.insert(LLVMI8StoreNode.create());
        // Puts the profile into its generic, non-profiling state before the case is published.
        genericData.invalidBufLen.disable();
        VarHandle.storeStoreFence();
        generic_cache = genericData;
        cached_cache = null;
        optimized_cache = null;
        state_0 &= ~6;
        assert NodeUtil.assertRecursion(genericData.store, 1);
        ((GenerateAOT.Provider) genericData.store).prepareForAOT(language, node);
        // Bit 8 is set only after the store node has been prepared; bit 1 then marks the node as
        // prepared.
        state_0 |= 8;
        state_0 |= 1;
    }

    /**
     * Clears every bit and the generic data, so the next specialization starts as if the node were
     * new. It does nothing if the node was not prepared.
     */
    private void resetAOT_() {
        if ((state_0 & 1) == 0) {
            return;
        }
        state_0 = 0;
        generic_cache = null;
    }

    /**
     * The constructor is private, so this factory is the only way to build the node.
     */
    public static SysCallNode create() {
        return new RandomFillNode();
    }

    /**
     * One entry per cached length, linked through next with the newest entry first.
     */
    @GeneratedBy(SysCallNode.class)
    @DenyReplace
    private static final class CachedData extends Node implements DSLSupport.SpecializationDataNode {
        /**
         * The next older entry; null ends the list.
         */
        @Node.Child
        CachedData next;
        /**
         * Compilation final so compiled code compares the length against a constant.
         */
        @CompilerDirectives.CompilationFinal
        long cachedBufLen;
        /**
         * Created once when the entry is inserted and reused for every call with this length.
         */
        @CompilerDirectives.CompilationFinal
        SecureRandom random;
        /**
         * Adopted as a child of this entry, not directly of the outer node.
         */
        @Node.Child
        LLVMI8StoreNode store;

        CachedData(CachedData next) {
            this.next = next;
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * Data for the optimized case: one random source and one store shared by every length that
     * canDoOptimized accepts.
     */
    @GeneratedBy(SysCallNode.class)
    @DenyReplace
    private static final class OptimizedData extends Node implements DSLSupport.SpecializationDataNode {
        @CompilerDirectives.CompilationFinal
        SecureRandom random;
        @Node.Child
        LLVMI8StoreNode store;

        OptimizedData() {}

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * Data for the generic case; invalidBufLen is the branch profile handed to doGeneric.
     */
    @GeneratedBy(SysCallNode.class)
    @DenyReplace
    private static final class GenericData extends Node implements DSLSupport.SpecializationDataNode {
        @CompilerDirectives.CompilationFinal
        SecureRandom random;
        @CompilerDirectives.CompilationFinal
        BranchProfile invalidBufLen;
        @Node.Child
        LLVMI8StoreNode store;

        GenericData() {}

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
}
