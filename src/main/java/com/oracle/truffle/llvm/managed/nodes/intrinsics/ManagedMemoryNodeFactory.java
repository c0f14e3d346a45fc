/*
 * Self-specializing Truffle nodes for realloc, free, sized free and calloc over LLVM pointers.
 * Each node keeps an int state_ whose bit 0 marks AOT preparation and whose higher bits record
 * which specialization cases have been taken. The fast path in executeGeneric or execute reads
 * state_ once and tests only the active bits against the operand's pointer kind. On a miss,
 * control transfers to the interpreter, and executeAndSpecialize picks the matching case, creates
 * and publishes any cached child nodes, sets the case's bit and runs the operation. prepareForAOT
 * activates every case ahead of time; the first later interpreter run clears that state through
 * reset and specializes again from scratch.
 */
package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.exports.MemoryAccessBase;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm.LLVMMemoryIntrinsic;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(ManagedMemoryNodes.class)
public final class ManagedMemoryNodeFactory {

    /**
     * One resolved factory shared by all nodes here; cached paths take dispatched
     * ManagedBulkAccessLibrary instances from it with a limit of 1, and the uncached sized-free
     * node takes its uncached instance.
     */
    private static final LibraryFactory<ManagedBulkAccessLibrary> bulkLibraryFactory_ = LibraryFactory.resolve(ManagedBulkAccessLibrary.class);

    /**
     * Realloc node with four cases: bit 1 is a non-null native pointer (LLVMRealloc cache), bit 2
     * is a null native pointer (malloc cache), bit 3 is a managed pointer at zero offset (bulk
     * library, malloc node and two profiles), and bit 4 is a managed pointer at a nonzero offset
     * (reallocI64, no cache).
     */
    @GeneratedBy(ManagedMemoryNodes.ReallocBase.class)
    public static final class ManagedReallocNode extends ManagedMemoryNodes.ReallocBase implements GenerateAOT.Provider {

        /**
         * Evaluated generically, because the pointer may be native or managed; second_ is
         * evaluated as an i64 size.
         */
        @Child private LLVMExpressionNode first_;
        @Child private LLVMExpressionNode second_;

        /* bit 0: prepared for AOT; bits 1-4: active specializations */
        @CompilerDirectives.CompilationFinal private int state_;
        /**
         * Each cache holder is null until its case is first taken, so every fast-path read checks
         * for null before use.
         */
        @Child private ReallocNativeCache reallocNativeCache_cache;
        @Child private ReallocNullCache reallocNullCache_cache;
        @Child private ReallocManagedCache reallocManagedCache_cache;

        private ManagedReallocNode(LLVMExpressionNode first, LLVMExpressionNode second) {
            this.first_ = first;
            this.second_ = second;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            // Reads the state once so that every bit test in this execution sees the same value,
            // even if another thread specializes meanwhile.
            int state = state_;
            Object first = this.first_.executeGeneric(frameValue);
            long second;
            try {
                // If the size child does not produce a long, the node deoptimizes and passes the
                // actual value on; executeAndSpecialize only accepts a Long there, so any other
                // value ends in UnsupportedSpecializationException.
                second = this.second_.executeI64(frameValue);
            } catch (UnexpectedResultException e) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(first, e.getResult());
            }
            // Bit 0 set in the interpreter means the node was only prepared for AOT, so it is sent
            // to executeAndSpecialize, which resets it and specializes on real values; compiled
            // code keeps using the prepared bits.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                return executeAndSpecialize(first, second);
            }
            // 0b11110 covers bits 1-4, so an uninitialized node skips straight to specialization.
            if ((state & 0b11110) != 0) {
                // 0b110 groups the two native-pointer cases, so the native type check runs once
                // for both.
                if ((state & 0b110) != 0 && LLVMTypes.isNativePointer(first)) {
                    LLVMNativePointer first_ = LLVMTypes.asNativePointer(first);
                    if ((state & 0b10) != 0) {
                        ReallocNativeCache reallocNativeCache_cache = this.reallocNativeCache_cache;
                        // The null test on the holder matters because the state bit can be visible
                        // while the field is still unset after a reset; the pointer's null-ness is
                        // the guard that separates this case from bit 2.
                        if (reallocNativeCache_cache != null && !first_.isNull()) {
                            return reallocNativeCache(first_, second, reallocNativeCache_cache.realloc_);
                        }
                    }
                    if ((state & 0b100) != 0) {
                        ReallocNullCache reallocNullCache_cache = this.reallocNullCache_cache;
                        if (reallocNullCache_cache != null && first_.isNull()) {
                            return reallocNullCache(first_, second, reallocNullCache_cache.allocNode_);
                        }
                    }
                }
                // 0b11000 groups the two managed-pointer cases, which are split only by whether
                // the pointer's offset is zero.
                if ((state & 0b11000) != 0 && LLVMTypes.isManagedPointer(first)) {
                    LLVMManagedPointer first_ = LLVMTypes.asManagedPointer(first);
                    if ((state & 0b1000) != 0) {
                        ReallocManagedCache reallocManagedCache_cache = this.reallocManagedCache_cache;
                        // Only a managed pointer at offset zero uses the cached bulk library and
                        // malloc node.
                        if (reallocManagedCache_cache != null && MemoryAccessBase.isZeroOffset(first_)) {
                            return reallocManagedCache(first_, second, reallocManagedCache_cache.bulk_, reallocManagedCache_cache.allocNode_, reallocManagedCache_cache.exceptionProfile_,
                                            reallocManagedCache_cache.oomProfile_);
                        }
                    }
                    // A managed pointer at a nonzero offset goes to reallocI64, which needs no
                    // cached state, so only the bit is tested.
                    if ((state & 0b10000) != 0 && !(MemoryAccessBase.isZeroOffset(first_))) {
                        return reallocI64(first_, second);
                    }
                }
            }
            // No active case matched these values: drop compiled code and add a case that fits.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(first, second);
        }

        /**
         * Adds one case to state_ and runs it. The tests run in a fixed order: native non-null,
         * native null, managed zero offset, managed nonzero offset. For example, a first call with
         * a null native pointer and size 16 yields state 0b100; a later call with a non-null
         * native pointer adds 0b10, giving 0b110.
         */
        private Object executeAndSpecialize(Object first, Object second) {
            int state = state_;
            // A node that was prepared for AOT first drops all prepared caches and bits, so only
            // cases seen at run time stay active.
            if ((state & 0b1) != 0) {
                reset();
                state = state_;
            }
            if (second instanceof Long) {
                long second_ = (long) second;
                if (LLVMTypes.isNativePointer(first)) {
                    LLVMNativePointer first_ = LLVMTypes.asNativePointer(first);
                    if (!(first_.isNull())) {
                        // The holder is adopted through insert before its own children are
                        // inserted, so they join the tree under this node.
                        ReallocNativeCache reallocNativeCache_cache = this.insert(new ReallocNativeCache());
                        { // initialize realloc cache
                            LLVMMemoryIntrinsic.LLVMRealloc realloc_ = reallocNativeCache_cache.insert(LLVMMemoryIntrinsic.LLVMRealloc.create());
                            reallocNativeCache_cache.realloc_ = realloc_;
                        }
                        // The fence makes the holder's fields visible before the holder reference
                        // is written, so a fast path on another thread never sees a published
                        // holder with unset children.
                        VarHandle.storeStoreFence();
                        this.reallocNativeCache_cache = reallocNativeCache_cache;
                        // The bit is set only after the holder is published, which keeps the fast
                        // path from taking this case without a cache.
                        state_ = state = state | 0b10;
                        return reallocNativeCache(first_, second_, reallocNativeCache_cache.realloc_);
                    } else if (first_.isNull()) {
                        ReallocNullCache reallocNullCache_cache = this.insert(new ReallocNullCache());
                        { // initialize allocNode cache
                            ManagedMallocNode allocNode_ = reallocNullCache_cache.insert(ManagedMallocNode.create());
                            reallocNullCache_cache.allocNode_ = allocNode_;
                        }
                        VarHandle.storeStoreFence();
                        this.reallocNullCache_cache = reallocNullCache_cache;
                        state_ = state = state | 0b100;
                        return reallocNullCache(first_, second_, reallocNullCache_cache.allocNode_);
                    }
                }
                if (LLVMTypes.isManagedPointer(first)) {
                    LLVMManagedPointer first_ = LLVMTypes.asManagedPointer(first);
                    if (MemoryAccessBase.isZeroOffset(first_)) {
                        ReallocManagedCache reallocManagedCache_cache = this.insert(new ReallocManagedCache());
                        { // initialize bulk cache
                            ManagedBulkAccessLibrary bulk_ = reallocManagedCache_cache.insert(bulkLibraryFactory_.createDispatched(1));
                            // The dispatched library must exist; a null here fails at once with
                            // the DSL's message instead of failing later in the fast path.
                            Objects.requireNonNull(bulk_, "Specialization 'managedRealloc(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary, ManagedMallocNode, BranchProfile, BranchProfile)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            reallocManagedCache_cache.bulk_ = bulk_;
                        }
                        { // initialize allocNode cache
                            ManagedMallocNode allocNode_ = reallocManagedCache_cache.insert(ManagedMallocNode.create());
                            reallocManagedCache_cache.allocNode_ = allocNode_;
                        }
                        { // initialize exceptionProfile cache
                            // Two separate profiles are kept for the two rare branches of the
                            // managed realloc; both are passed to reallocManagedCache on every
                            // call.
                            BranchProfile exceptionProfile_ = BranchProfile.create();
                            Objects.requireNonNull(exceptionProfile_, "Specialization 'managedRealloc(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary, ManagedMallocNode, BranchProfile, BranchProfile)' cache 'exception' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            reallocManagedCache_cache.exceptionProfile_ = exceptionProfile_;
                        }
                        { // initialize oomProfile cache
                            BranchProfile oomProfile_ = BranchProfile.create();
                            Objects.requireNonNull(oomProfile_, "Specialization 'managedRealloc(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary, ManagedMallocNode, BranchProfile, BranchProfile)' cache 'oom' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            reallocManagedCache_cache.oomProfile_ = oomProfile_;
                        }
                        VarHandle.storeStoreFence();
                        this.reallocManagedCache_cache = reallocManagedCache_cache;
                        state_ = state = state | 0b1000;
                        return reallocManagedCache(first_, second_, reallocManagedCache_cache.bulk_, reallocManagedCache_cache.allocNode_, reallocManagedCache_cache.exceptionProfile_,
                                        reallocManagedCache_cache.oomProfile_);
                    }
                    // Caches nothing; later calls in this case go straight to reallocI64.
                    if (!(MemoryAccessBase.isZeroOffset(first_))) {
                        state_ = state = state | 0b10000;
                        return reallocI64(first_, second_);
                    }
                }
            }
            // Reached when the size is not a Long or the pointer is neither native nor managed;
            // the two child nodes are reported with the offending values.
            throw new UnsupportedSpecializationException(this, new Node[] {this.first_, this.second_}, first, second);
        }

        /**
         * Counts active case bits and ignores bit 0. x & (x - 1) clears the lowest set bit, so
         * zero means exactly one case: for state 0b1000 the product is 0b1000 & 0b0111 = 0, which
         * is MONOMORPHIC; for 0b1010 it is 0b1010 & 0b1001 = 0b1000, which is POLYMORPHIC.
         */
        public NodeCost getCost() {
            int state = state_;
            if ((state & 0b11110) == 0) {
                /* Nothing is active. It was not used so far. */
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & 0b11110 & (state & 0b11110) - 1) == 0) {
                    /* We found only one active specialization. This is monomorphic. */
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        /**
         * Activates all four cases and builds every cache ahead of execution, then prepares each
         * cached child that supports AOT. It must run under the AST lock when the node is
         * adoptable, and it does nothing once bit 0 is set.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            if ((state_ & 0b1) != 0) {
                return;
            }
            { // initialize reallocNativeCache
                ReallocNativeCache reallocNativeCache_cache = this.insert(new ReallocNativeCache());
                { // initialize realloc cache
                    LLVMMemoryIntrinsic.LLVMRealloc realloc_ = reallocNativeCache_cache.insert(LLVMMemoryIntrinsic.LLVMRealloc.create());
                    reallocNativeCache_cache.realloc_ = realloc_;
                }
                VarHandle.storeStoreFence();
                this.reallocNativeCache_cache = reallocNativeCache_cache;
                // Asserts on recursion through nested node types before the child is prepared in
                // turn.
                assert NodeUtil.assertRecursion(reallocNativeCache_cache.realloc_, 1);
                ((GenerateAOT.Provider) reallocNativeCache_cache.realloc_).prepareForAOT(language, root);
                state_ = state_ | 0b10;
            }
            { // initialize reallocNullCache
                ReallocNullCache reallocNullCache_cache = this.insert(new ReallocNullCache());
                { // initialize allocNode cache
                    ManagedMallocNode allocNode_ = reallocNullCache_cache.insert(ManagedMallocNode.create());
                    reallocNullCache_cache.allocNode_ = allocNode_;
                }
                VarHandle.storeStoreFence();
                this.reallocNullCache_cache = reallocNullCache_cache;
                assert NodeUtil.assertRecursion(reallocNullCache_cache.allocNode_, 1);
                ((GenerateAOT.Provider) reallocNullCache_cache.allocNode_).prepareForAOT(language, root);
                state_ = state_ | 0b100;
            }
            { // initialize reallocManagedCache
                ReallocManagedCache reallocManagedCache_cache = this.insert(new ReallocManagedCache());
                { // initialize bulk cache
                    ManagedBulkAccessLibrary bulk_ = reallocManagedCache_cache.insert(bulkLibraryFactory_.createDispatched(1));
                    Objects.requireNonNull(bulk_, "Specialization 'managedRealloc(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary, ManagedMallocNode, BranchProfile, BranchProfile)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    reallocManagedCache_cache.bulk_ = bulk_;
                }
                { // initialize allocNode cache
                    ManagedMallocNode allocNode_ = reallocManagedCache_cache.insert(ManagedMallocNode.create());
                    reallocManagedCache_cache.allocNode_ = allocNode_;
                }
                { // initialize exceptionProfile cache
                    BranchProfile exceptionProfile_ = BranchProfile.create();
                    Objects.requireNonNull(exceptionProfile_, "Specialization 'managedRealloc(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary, ManagedMallocNode, BranchProfile, BranchProfile)' cache 'exception' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    reallocManagedCache_cache.exceptionProfile_ = exceptionProfile_;
                }
                { // initialize oomProfile cache
                    BranchProfile oomProfile_ = BranchProfile.create();
                    Objects.requireNonNull(oomProfile_, "Specialization 'managedRealloc(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary, ManagedMallocNode, BranchProfile, BranchProfile)' cache 'oom' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    reallocManagedCache_cache.oomProfile_ = oomProfile_;
                }
                // Both profiles are disabled before the holder is published.
                reallocManagedCache_cache.exceptionProfile_.disable(); /* make cold */
                reallocManagedCache_cache.oomProfile_.disable(); /* make cold */
                VarHandle.storeStoreFence();
                this.reallocManagedCache_cache = reallocManagedCache_cache;
                // The library is prepared only if its instance implements GenerateAOT.Provider,
                // unlike the malloc node, which is always cast.
                if (reallocManagedCache_cache.bulk_ instanceof GenerateAOT.Provider) {
                    assert NodeUtil.assertRecursion(reallocManagedCache_cache.bulk_, 1);
                    ((GenerateAOT.Provider) reallocManagedCache_cache.bulk_).prepareForAOT(language, root);
                }
                assert NodeUtil.assertRecursion(reallocManagedCache_cache.allocNode_, 1);
                ((GenerateAOT.Provider) reallocManagedCache_cache.allocNode_).prepareForAOT(language, root);
                state_ = state_ | 0b1000;
            }
            // Case 4 has no cache, so only its bit is set.
            state_ = state_ | 0b10000;
            // Bit 0 is set last, after all caches are in place, so the interpreter check on it
            // only applies to a fully prepared node.
            state_ = state_ | 0b1;
        }

        /**
         * Only undoes AOT preparation: with bit 0 clear it keeps run-time specializations;
         * otherwise it zeroes all bits and drops all holders, so the node starts again from
         * uninitialized.
         */
        private void reset() {
            if ((state_ & 0b1) == 0) {
                return;
            }
            state_ = 0;
            reallocNativeCache_cache = null;
            reallocNullCache_cache = null;
            reallocManagedCache_cache = null;
        }

        /**
         * The returned node reads the pointer from first and the size from second.
         */
        public static ManagedMemoryNodes.ReallocBase create(LLVMExpressionNode first, LLVMExpressionNode second) {
            return new ManagedReallocNode(first, second);
        }

        /**
         * Holds the cached LLVMRealloc child for the non-null native case, so it is published
         * through one field write.
         */
        @GeneratedBy(ManagedMemoryNodes.ReallocBase.class)
        @DenyReplace
        private static final class ReallocNativeCache extends Node implements DSLSupport.SpecializationDataNode {

            @Child LLVMMemoryIntrinsic.LLVMRealloc realloc_;

            ReallocNativeCache() {
            }

            /**
             * Holders report NONE so that only the owning node's cost is counted.
             */
            public NodeCost getCost() {
                return NodeCost.NONE;
            }

        }

        /**
         * Holds the malloc node used when realloc gets a null native pointer.
         */
        @GeneratedBy(ManagedMemoryNodes.ReallocBase.class)
        @DenyReplace
        private static final class ReallocNullCache extends Node implements DSLSupport.SpecializationDataNode {

            @Child ManagedMallocNode allocNode_;

            ReallocNullCache() {
            }

            public NodeCost getCost() {
                return NodeCost.NONE;
            }

        }

        /**
         * Holds everything the managed zero-offset realloc case needs; the profiles are
         * compilation-final, so compiled code treats them as constants.
         */
        @GeneratedBy(ManagedMemoryNodes.ReallocBase.class)
        @DenyReplace
        private static final class ReallocManagedCache extends Node implements DSLSupport.SpecializationDataNode {

            @Child ManagedBulkAccessLibrary bulk_;
            @Child ManagedMallocNode allocNode_;
            @CompilerDirectives.CompilationFinal BranchProfile exceptionProfile_;
            @CompilerDirectives.CompilationFinal BranchProfile oomProfile_;

            ReallocManagedCache() {
            }

            public NodeCost getCost() {
                return NodeCost.NONE;
            }

        }

    }

    /**
     * Free node with four cases: bit 1 is a managed pointer at zero offset (cached bulk library),
     * bit 2 is a managed pointer at a nonzero offset, bit 3 is a null native pointer, and bit 4 is
     * a non-null native pointer. executeGeneric evaluates operand_, while execute takes the
     * pointer directly; both share one state and one dispatch.
     */
    @GeneratedBy(ManagedMemoryNodes.FreeBase.class)
    public static final class ManagedFreeNode extends ManagedMemoryNodes.FreeBase implements GenerateAOT.Provider {

        @Child private LLVMExpressionNode operand_;

        /* bit 0: prepared for AOT; bits 1-4: active specializations */
        @CompilerDirectives.CompilationFinal private int state_;
        /**
         * The library is stored directly on the node rather than in a holder, because this case
         * caches a single value.
         */
        @Child private ManagedBulkAccessLibrary bulk_cache;

        private ManagedFreeNode(LLVMExpressionNode operand) {
            this.operand_ = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            Object operand = this.operand_.executeGeneric(frameValue);
            // A node prepared for AOT respecializes from scratch on its first interpreter run.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                return executeAndSpecialize(operand);
            }
            if ((state & 0b11110) != 0) {
                // 0b110 groups the two managed cases so the managed type check runs once.
                if ((state & 0b110) != 0 && LLVMTypes.isManagedPointer(operand)) {
                    LLVMManagedPointer operand_ = LLVMTypes.asManagedPointer(operand);
                    if ((state & 0b10) != 0) {
                        ManagedBulkAccessLibrary bulk_cache = this.bulk_cache;
                        // Besides the offset guard, the null test covers the window after a reset
                        // in which the bit is seen but the library is gone.
                        if (bulk_cache != null && MemoryAccessBase.isZeroOffset(operand_)) {
                            return freeManaged(operand_, bulk_cache);
                        }
                    }
                    if ((state & 0b100) != 0 && !(MemoryAccessBase.isZeroOffset(operand_))) {
                        return freeManaged(operand_);
                    }
                }
                // 0b11000 groups the null and non-null native cases.
                if ((state & 0b11000) != 0 && LLVMTypes.isNativePointer(operand)) {
                    LLVMNativePointer operand_ = LLVMTypes.asNativePointer(operand);
                    if ((state & 0b1000) != 0 && operand_.isNull()) {
                        return freeNull(operand_);
                    }
                    if ((state & 0b10000) != 0 && !(operand_.isNull())) {
                        return freeNativeOrRaw(operand_);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(operand);
        }

        /**
         * Direct entry for callers that already hold a pointer; it has the same dispatch as
         * executeGeneric but returns nothing and does not read operand_.
         */
        @Override
        public void execute(LLVMPointer operand) {
            int state = state_;
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                executeAndSpecialize(operand);
                return;
            }
            if ((state & 0b11110) != 0) {
                if ((state & 0b110) != 0 && LLVMTypes.isManagedPointer(operand)) {
                    LLVMManagedPointer operand_ = LLVMTypes.asManagedPointer(operand);
                    if ((state & 0b10) != 0) {
                        ManagedBulkAccessLibrary bulk_cache = this.bulk_cache;
                        if (bulk_cache != null && MemoryAccessBase.isZeroOffset(operand_)) {
                            freeManaged(operand_, bulk_cache);
                            return;
                        }
                    }
                    if ((state & 0b100) != 0 && !(MemoryAccessBase.isZeroOffset(operand_))) {
                        freeManaged(operand_);
                        return;
                    }
                }
                if ((state & 0b11000) != 0 && LLVMTypes.isNativePointer(operand)) {
                    LLVMNativePointer operand_ = LLVMTypes.asNativePointer(operand);
                    if ((state & 0b1000) != 0 && operand_.isNull()) {
                        freeNull(operand_);
                        return;
                    }
                    if ((state & 0b10000) != 0 && !(operand_.isNull())) {
                        freeNativeOrRaw(operand_);
                        return;
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(operand);
        }

        /**
         * Tests cases in order: managed zero offset, managed nonzero offset, native null, native
         * non-null. For example, freeing a null native pointer and then a managed pointer at
         * offset 0 leaves state 0b1010.
         */
        private Object executeAndSpecialize(Object operand) {
            int state = state_;
            if ((state & 0b1) != 0) {
                reset();
                state = state_;
            }
            if (LLVMTypes.isManagedPointer(operand)) {
                LLVMManagedPointer operand_ = LLVMTypes.asManagedPointer(operand);
                if (MemoryAccessBase.isZeroOffset(operand_)) {
                    // Inserted as a direct child, then checked for null before publication.
                    ManagedBulkAccessLibrary bulk_ = this.insert(bulkLibraryFactory_.createDispatched(1));
                    Objects.requireNonNull(bulk_, "Specialization 'freeManaged(LLVMManagedPointer, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence orders the library's setup before the field write that the fast
                    // path reads.
                    VarHandle.storeStoreFence();
                    this.bulk_cache = bulk_;
                    state_ = state = state | 0b10;
                    return freeManaged(operand_, bulk_);
                }
                if (!(MemoryAccessBase.isZeroOffset(operand_))) {
                    state_ = state = state | 0b100;
                    return freeManaged(operand_);
                }
            }
            if (LLVMTypes.isNativePointer(operand)) {
                LLVMNativePointer operand_ = LLVMTypes.asNativePointer(operand);
                if (operand_.isNull()) {
                    state_ = state = state | 0b1000;
                    return freeNull(operand_);
                }
                if (!(operand_.isNull())) {
                    state_ = state = state | 0b10000;
                    return freeNativeOrRaw(operand_);
                }
            }
            // Reached only when the operand is neither a managed nor a native pointer.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand_}, operand);
        }

        /**
         * Same single-bit test as the realloc node: for state 0b11000 the active bits 0b11000 &
         * 0b10111 = 0b10000, which is POLYMORPHIC.
         */
        public NodeCost getCost() {
            int state = state_;
            if ((state & 0b11110) == 0) {
                /* Nothing is active. It was not used so far. */
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & 0b11110 & (state & 0b11110) - 1) == 0) {
                    /* We found only one active specialization. This is monomorphic. */
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        /**
         * Only case 1 has cached state, so it is the only one built; cases 2-4 are enabled by
         * their bits alone, and bit 0 is set last.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            if ((state_ & 0b1) != 0) {
                return;
            }
            { // initialize bulk
                ManagedBulkAccessLibrary bulk_ = this.insert(bulkLibraryFactory_.createDispatched(1));
                Objects.requireNonNull(bulk_, "Specialization 'freeManaged(LLVMManagedPointer, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.bulk_cache = bulk_;
                // Reads back the field just written and prepares the library only if it supports
                // AOT.
                if (bulk_cache instanceof GenerateAOT.Provider) {
                    assert NodeUtil.assertRecursion(bulk_cache, 1);
                    ((GenerateAOT.Provider) bulk_cache).prepareForAOT(language, root);
                }
                state_ = state_ | 0b10;
            }
            state_ = state_ | 0b100;
            state_ = state_ | 0b1000;
            state_ = state_ | 0b10000;
            state_ = state_ | 0b1;
        }

        /**
         * Clears AOT-prepared state only; with bit 0 clear, run-time specializations are kept.
         */
        private void reset() {
            if ((state_ & 0b1) == 0) {
                return;
            }
            state_ = 0;
            bulk_cache = null;
        }

        /**
         * The target expression becomes operand_, read only by executeGeneric.
         */
        public static ManagedMemoryNodes.FreeBase create(LLVMExpressionNode target) {
            return new ManagedFreeNode(target);
        }

    }

    /**
     * Sized free with the same four cases and bit layout as ManagedFreeNode, but it has no child
     * expressions: it runs only through execute(operand, size), and size is passed unchanged to
     * each case.
     */
    @GeneratedBy(ManagedMemoryNodes.FreeWithSizeBase.class)
    public static final class ManagedFreeWithSizeNode extends ManagedMemoryNodes.FreeWithSizeBase implements GenerateAOT.Provider {

        /**
         * One shared uncached instance for callers that do not keep a specialized node.
         */
        private static final UncachedFreeWithSizeNode UNCACHED = new UncachedFreeWithSizeNode();

        /* bit 0: prepared for AOT; bits 1-4: active specializations */
        @CompilerDirectives.CompilationFinal private int state_;
        @Child private ManagedBulkAccessLibrary bulk_cache;

        private ManagedFreeWithSizeNode() {
        }

        @Override
        public void execute(LLVMPointer operand, long size) {
            int state = state_;
            // A node prepared for AOT specializes again from scratch on its first interpreter run.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                executeAndSpecialize(operand, size);
                return;
            }
            if ((state & 0b11110) != 0) {
                if ((state & 0b110) != 0 && LLVMTypes.isManagedPointer(operand)) {
                    LLVMManagedPointer operand_ = LLVMTypes.asManagedPointer(operand);
                    if ((state & 0b10) != 0) {
                        ManagedBulkAccessLibrary bulk_cache = this.bulk_cache;
                        // The zero-offset managed case depends on the library being published; the
                        // null test covers the window after a reset.
                        if (bulk_cache != null && MemoryAccessBase.isZeroOffset(operand_)) {
                            freeManaged(operand_, size, bulk_cache);
                            return;
                        }
                    }
                    if ((state & 0b100) != 0 && !(MemoryAccessBase.isZeroOffset(operand_))) {
                        freeManaged(operand_, size);
                        return;
                    }
                }
                if ((state & 0b11000) != 0 && LLVMTypes.isNativePointer(operand)) {
                    LLVMNativePointer operand_ = LLVMTypes.asNativePointer(operand);
                    if ((state & 0b1000) != 0 && operand_.isNull()) {
                        freeNull(operand_, size);
                        return;
                    }
                    if ((state & 0b10000) != 0 && !(operand_.isNull())) {
                        freeNativeOrRaw(operand_, size);
                        return;
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(operand, size);
        }

        /**
         * Tests cases in the same order as the unsized free: managed zero offset, managed nonzero
         * offset, native null, native non-null, with size passed through to each case.
         */
        private void executeAndSpecialize(LLVMPointer operand, long size) {
            int state = state_;
            if ((state & 0b1) != 0) {
                reset();
                state = state_;
            }
            if (LLVMTypes.isManagedPointer(operand)) {
                LLVMManagedPointer operand_ = LLVMTypes.asManagedPointer(operand);
                if (MemoryAccessBase.isZeroOffset(operand_)) {
                    ManagedBulkAccessLibrary bulk_ = this.insert(bulkLibraryFactory_.createDispatched(1));
                    Objects.requireNonNull(bulk_,
                                    "Specialization 'freeManaged(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence orders the library's setup before the field write that the fast
                    // path reads.
                    VarHandle.storeStoreFence();
                    this.bulk_cache = bulk_;
                    state_ = state = state | 0b10;
                    freeManaged(operand_, size, bulk_);
                    return;
                }
                if (!(MemoryAccessBase.isZeroOffset(operand_))) {
                    state_ = state = state | 0b100;
                    freeManaged(operand_, size);
                    return;
                }
            }
            if (LLVMTypes.isNativePointer(operand)) {
                LLVMNativePointer operand_ = LLVMTypes.asNativePointer(operand);
                if (operand_.isNull()) {
                    state_ = state = state | 0b1000;
                    freeNull(operand_, size);
                    return;
                }
                if (!(operand_.isNull())) {
                    state_ = state = state | 0b10000;
                    freeNativeOrRaw(operand_, size);
                    return;
                }
            }
            // No child nodes exist, so two nulls stand in the node array for the operand and the
            // size.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null}, operand, size);
        }

        /**
         * Only one set bit among bits 1-4 counts as MONOMORPHIC; bit 0 alone counts as
         * UNINITIALIZED.
         */
        public NodeCost getCost() {
            int state = state_;
            if ((state & 0b11110) == 0) {
                /* Nothing is active. It was not used so far. */
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & 0b11110 & (state & 0b11110) - 1) == 0) {
                    /* We found only one active specialization. This is monomorphic. */
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        /**
         * Builds only the bulk library cache, enables cases 2-4 by bit alone and sets bit 0 last;
         * it returns at once if the node was already prepared.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            if ((state_ & 0b1) != 0) {
                return;
            }
            { // initialize bulk
                ManagedBulkAccessLibrary bulk_ = this.insert(bulkLibraryFactory_.createDispatched(1));
                Objects.requireNonNull(bulk_, "Specialization 'freeManaged(LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.bulk_cache = bulk_;
                if (bulk_cache instanceof GenerateAOT.Provider) {
                    assert NodeUtil.assertRecursion(bulk_cache, 1);
                    ((GenerateAOT.Provider) bulk_cache).prepareForAOT(language, root);
                }
                state_ = state_ | 0b10;
            }
            state_ = state_ | 0b100;
            state_ = state_ | 0b1000;
            state_ = state_ | 0b10000;
            state_ = state_ | 0b1;
        }

        /**
         * Drops the prepared library and all bits only when bit 0 is set.
         */
        private void reset() {
            if ((state_ & 0b1) == 0) {
                return;
            }
            state_ = 0;
            bulk_cache = null;
        }

        public static ManagedMemoryNodes.FreeWithSizeBase create() {
            return new ManagedFreeWithSizeNode();
        }

        /**
         * Returns the shared node, which cannot be adopted into a tree.
         */
        public static ManagedMemoryNodes.FreeWithSizeBase getUncached() {
            return UNCACHED;
        }

        /**
         * Handles every call without state: each call tests the cases in the specialized order and
         * uses the uncached library for the managed zero-offset case.
         */
        @GeneratedBy(ManagedMemoryNodes.FreeWithSizeBase.class)
        @DenyReplace
        private static final class UncachedFreeWithSizeNode extends ManagedMemoryNodes.FreeWithSizeBase {

            /**
             * Kept out of compilation behind a boundary, since it checks every case on every call.
             */
            @CompilerDirectives.TruffleBoundary
            public void execute(LLVMPointer operand, long size) {
                if (LLVMTypes.isManagedPointer(operand)) {
                    LLVMManagedPointer operand_ = LLVMTypes.asManagedPointer(operand);
                    if (MemoryAccessBase.isZeroOffset(operand_)) {
                        freeManaged(operand_, size, bulkLibraryFactory_.getUncached());
                        return;
                    }
                    if (!(MemoryAccessBase.isZeroOffset(operand_))) {
                        freeManaged(operand_, size);
                        return;
                    }
                }
                if (LLVMTypes.isNativePointer(operand)) {
                    LLVMNativePointer operand_ = LLVMTypes.asNativePointer(operand);
                    if (operand_.isNull()) {
                        freeNull(operand_, size);
                        return;
                    }
                    if (!(operand_.isNull())) {
                        freeNativeOrRaw(operand_, size);
                        return;
                    }
                }
                // Reached only when the pointer is neither managed nor native.
                throw new UnsupportedSpecializationException(this, new Node[] {null, null}, operand, size);
            }

            /**
             * Reports MEGAMORPHIC because it covers all cases on each call.
             */
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            /**
             * Not adoptable, so the one shared instance can be used from any tree without becoming
             * a child.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

        }

    }

    /**
     * Calloc node with a single case on two longs, tracked by bit 1, plus bit 0 for AOT
     * preparation; its cached holder carries the malloc node and an out-of-memory profile.
     */
    @GeneratedBy(ManagedMemoryNodes.CallocBase.class)
    public static final class ManagedCallocNode extends ManagedMemoryNodes.CallocBase implements GenerateAOT.Provider {

        @Child private LLVMExpressionNode first_;
        @Child private LLVMExpressionNode second_;

        /* bit 0: prepared for AOT; bit 1: calloc specialization active */
        @CompilerDirectives.CompilationFinal private int state_;
        @Child private MallocCache malloc_cache;

        private ManagedCallocNode(LLVMExpressionNode first, LLVMExpressionNode second) {
            this.first_ = first;
            this.second_ = second;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            long first;
            try {
                first = this.first_.executeI64(frameValue);
            } catch (UnexpectedResultException e) {
                // If the first child does not produce a long, the second is still evaluated, so
                // both operands are computed before the node respecializes; executeAndSpecialize
                // then rejects the non-Long value.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object second__ = this.second_.executeGeneric(frameValue);
                return executeAndSpecialize(e.getResult(), second__);
            }
            long second;
            try {
                second = this.second_.executeI64(frameValue);
            } catch (UnexpectedResultException e) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(first, e.getResult());
            }
            // A node prepared for AOT specializes again from scratch on its first interpreter run.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                return executeAndSpecialize(first, second);
            }
            if ((state & 0b10) != 0) {
                // The holder may be null after a reset even when bit 1 is set, so it is checked
                // before use.
                MallocCache mallocCache = this.malloc_cache;
                if (mallocCache != null) {
                    // Both longs are passed on unchanged with the cached malloc node and profile.
                    return calloc(first, second, mallocCache.alloc_, mallocCache.oom_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(first, second);
        }

        /**
         * Only two Long values are accepted; any other pair ends in
         * UnsupportedSpecializationException with both children reported.
         */
        private LLVMPointer executeAndSpecialize(Object first, Object second) {
            int state = state_;
            if ((state & 0b1) != 0) {
                reset();
                state = state_;
            }
            if (first instanceof Long) {
                long first_ = (long) first;
                if (second instanceof Long) {
                    long second_ = (long) second;
                    // The holder is adopted first, so the malloc node inserted next becomes its
                    // child.
                    MallocCache mallocCache = this.insert(new MallocCache());
                    { // initialize alloc cache
                        ManagedMallocNode alloc_ = mallocCache.insert(ManagedMallocNode.create());
                        mallocCache.alloc_ = alloc_;
                    }
                    { // initialize oom cache
                        BranchProfile oom_ = BranchProfile.create();
                        Objects.requireNonNull(oom_, "Specialization 'generic(long, long, ManagedMallocNode, BranchProfile)' cache 'oom' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        mallocCache.oom_ = oom_;
                    }
                    // The fence makes the holder's fields visible before the holder is published.
                    VarHandle.storeStoreFence();
                    this.malloc_cache = mallocCache;
                    state_ = state = state | 0b10;
                    return calloc(first_, second_, mallocCache.alloc_, mallocCache.oom_);
                }
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.first_, this.second_}, first, second);
        }

        /**
         * With one case, bit 1 alone decides between UNINITIALIZED and MONOMORPHIC.
         */
        public NodeCost getCost() {
            int state = state_;
            if ((state & 0b10) == 0) {
                /* Nothing is active. It was not used so far. */
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Builds the single malloc holder, disables its profile, prepares the malloc node and sets
         * bit 1 and then bit 0; it must run under the AST lock when the node is adoptable.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            if ((state_ & 0b1) != 0) {
                return;
            }
            { // initialize malloc cache
                MallocCache mallocCache = this.insert(new MallocCache());
                { // initialize alloc cache
                    ManagedMallocNode alloc_ = mallocCache.insert(ManagedMallocNode.create());
                    mallocCache.alloc_ = alloc_;
                }
                { // initialize oom cache
                    BranchProfile oom_ = BranchProfile.create();
                    Objects.requireNonNull(oom_, "Specialization 'generic(long, long, ManagedMallocNode, BranchProfile)' cache 'oom' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    mallocCache.oom_ = oom_;
                }
                mallocCache.oom_.disable(); /* make cold */
                VarHandle.storeStoreFence();
                this.malloc_cache = mallocCache;
                assert NodeUtil.assertRecursion(mallocCache.alloc_, 1);
                ((GenerateAOT.Provider) mallocCache.alloc_).prepareForAOT(language, root);
                state_ = state_ | 0b10;
            }
            state_ = state_ | 0b1;
        }

        /**
         * Clears AOT-prepared state so that the next interpreter run rebuilds the holder from real
         * calls.
         */
        private void reset() {
            if ((state_ & 0b1) == 0) {
                return;
            }
            state_ = 0;
            malloc_cache = null;
        }

        /**
         * first and second become the two i64 operand expressions, in that order.
         */
        public static ManagedMemoryNodes.CallocBase create(LLVMExpressionNode first, LLVMExpressionNode second) {
            return new ManagedCallocNode(first, second);
        }

        /**
         * Holds the malloc node and the out-of-memory profile, so both are published through one
         * field write.
         */
        @GeneratedBy(ManagedMemoryNodes.CallocBase.class)
        @DenyReplace
        private static final class MallocCache extends Node implements DSLSupport.SpecializationDataNode {

            @Child ManagedMallocNode alloc_;
            @CompilerDirectives.CompilationFinal BranchProfile oom_;

            MallocCache() {
            }

            public NodeCost getCost() {
                return NodeCost.NONE;
            }

        }

    }

}
