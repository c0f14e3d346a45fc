/*
 * Holds Truffle nodes for three managed memory operations: an access dispatched on alignment and
 * on whether an object sits at an offset, a read that converts the value at an offset to a foreign
 * type, and a copy between memory blocks. Each cached node keeps an int bitset, where bit 0 means
 * prepared for AOT and the higher bits mark active cases. Its execute method tries only the active
 * cases and falls back to a specialize method that activates the first case whose guard holds. A
 * shared uncached singleton instead checks every guard on each call behind a Truffle boundary.
 * prepareForAOT activates cases ahead of time, and the first interpreted call afterwards resets
 * the node and specializes it again from scratch.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.api.profiles.LoopConditionProfile;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedTypeConversionNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedTypeConversionNodeGen;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Groups the three operation nodes and the fallback transform node, plus the two library factories
 * that MemmoveNode shares between its cached and uncached variants.
 */
@GeneratedBy(ManagedMemoryOperations.class)
@SuppressWarnings("javadoc")
public final class ManagedMemoryNodes {
    /**
     * Resolved once when the class loads. MemmoveNode uses it both to create a dispatched read
     * library with a limit of 1 and to fetch the uncached read library.
     */
    private static final LibraryFactory<LLVMManagedReadLibrary> readLibraryFactory = LibraryFactory.resolve(LLVMManagedReadLibrary.class);
    /**
     * Write counterpart of the read factory. Its dispatched instances are created with a limit of
     * 3, so the write side can specialize on more receiver kinds than the read side.
     */
    private static final LibraryFactory<LLVMManagedWriteLibrary> writeLibraryFactory = LibraryFactory.resolve(LLVMManagedWriteLibrary.class);

    /**
     * Single-case node around transformToGeneric. It has no specialization state, so it never
     * respecializes, and each instance behaves the same from the first call on.
     */
    @GeneratedBy(ManagedMemoryOperations.TransformToGenericFallbackNode.class)
    @SuppressWarnings("javadoc")
    public static final class TransformToGenericFallbackNodeGen extends ManagedMemoryOperations.TransformToGenericFallbackNode implements GenerateAOT.Provider {
        /**
         * One uncached instance is shared by every caller. Because it is not adoptable, it can be
         * used from many trees at once without a parent.
         */
        private static final UncachedTransformToGenericFallbackNode UNCACHED = new UncachedTransformToGenericFallbackNode();

        /**
         * Private so that instances come only from create(), which callers insert as a child, or
         * from getUncached().
         */
        private TransformToGenericFallbackNodeGen() {
        }

        @Override
        public ManagedMemoryBlock execute(ManagedMemoryBlock block) {
            // Delegates without any guard. There is nothing to profile, so this path never calls
            // transferToInterpreterAndInvalidate.
            return transformToGeneric(block);
        }

        @Override
        public NodeCost getCost() {
            // Reported as monomorphic from the first call, because the node has exactly one code
            // path and no uninitialized state.
            return NodeCost.MONOMORPHIC;
        }

        /**
         * Returns a fresh node each time. ManagedAccessNode inserts a separate one into each of
         * its three cache holders, so the caches never share a child.
         */
        public static ManagedMemoryOperations.TransformToGenericFallbackNode create() {
            return new TransformToGenericFallbackNodeGen();
        }

        /**
         * Used by UncachedManagedAccessNode for its partial and misaligned cases, which need a
         * fallback node argument but cannot own children.
         */
        public static ManagedMemoryOperations.TransformToGenericFallbackNode getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(ManagedMemoryOperations.TransformToGenericFallbackNode.class)
        @DenyReplace
        private static final class UncachedTransformToGenericFallbackNode extends ManagedMemoryOperations.TransformToGenericFallbackNode {
            @Override
            @CompilerDirectives.TruffleBoundary
            @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
            public ManagedMemoryBlock execute(ManagedMemoryBlock block) {
                // The Truffle boundary on this method keeps the compiler from inlining the call,
                // because this shared instance may be reached from compiled code of any caller.
                return transformToGeneric(block);
            }

            @Override
            public NodeCost getCost() {
                // Megamorphic, in line with the other uncached nodes here, so tools treat it as
                // the fully generic form.
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                // A shared singleton cannot have a parent node. Returning false also lets the lock
                // assertion in prepareForAOT pass without any lock held.
                return false;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            // Only checks that adoptable nodes hold the AST lock, since there is no state or cache
            // to prepare. ManagedAccessNode.prepareForAOT reaches this method through the cast on
            // each of its transform children.
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        }

    }

    /**
     * Cached dispatcher for a single sized access at an offset in a ManagedMemoryBlock. It selects
     * one of seven cases from the alignment of offset and size, from whether the block holds an
     * object at or across that range, and from the isManaged flag.
     */
    @GeneratedBy(ManagedMemoryOperations.ManagedAccess.class)
    @SuppressWarnings("javadoc")
    public static final class ManagedAccessNode extends ManagedMemoryOperations.ManagedAccess implements GenerateAOT.Provider {
        /**
         * Shared uncached counterpart, returned by getUncached() and stateless.
         */
        private static final UncachedManagedAccessNode UNCACHED = new UncachedManagedAccessNode();
        @SuppressWarnings("unused")
        @CompilerDirectives.CompilationFinal private int specializationState;
        /**
         * Holds the two children of the aligned partial case. It stays null until that case is
         * first taken and is cleared again by reset().
         */
        @Child private AlignedPartialCache alignedPartialCache;
        /**
         * Children of the misaligned object case, published together through this single field.
         */
        @Child private MisalignedObjectCache misalignedObjectCache;
        /**
         * Children of the misaligned primitives case, with the same lifetime rules as the other
         * two caches.
         */
        @Child private MisalignedPrimitivesCache misalignedPrimitivesCache;

        /**
         * Instances come only from create(), so every cached node starts with state 0 and no
         * caches.
         */
        private ManagedAccessNode() {
        }

        @Override
        @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
        public boolean execute(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value) {
            // The field is read once into a local, so every check in this call works on the same
            // snapshot even if another thread respecializes the node meanwhile.
            int state = this.specializationState;
            // In the interpreter, a node prepared for AOT always goes through specializeAccess,
            // which resets it first. In compiled code this test is false, so the prepared state is
            // used unchanged.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0 /* prepared for AOT */) {
                return specializeAccess(block, offset, size, isManaged, value);
            } else {
                // The mask leaves out bit 0. A node with no active case skips every check and goes
                // straight to specialization.
                if ((state & 0b11111110) != 0 /* is-active accessPrimitiveAligned(ManagedMemoryBlock, long, int, boolean, Object) || accessPrimitiveMisaligned(ManagedMemoryBlock, long, int, boolean, Object) || accessObjectAligned(ManagedMemoryBlock, long, int, boolean, Object) || accessObjectAlignedLong(ManagedMemoryBlock, long, int, boolean, Object) || accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) || doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) || doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */) {
                    // Checks run in the same order as in specializeAccess, so the first active
                    // case whose guard holds handles the access, just as it would during
                    // specialization.
                    if ((state & 0b10) != 0 /* is-active accessPrimitiveAligned(ManagedMemoryBlock, long, int, boolean, Object) */ && ManagedMemoryOperations.isAligned(offset, size) && !(ManagedMemoryOperations.isObjectAt(block, offset))) {
                        return accessPrimitiveAligned(block, offset, size, isManaged, value);
                    }
                    if ((state & 0b100) != 0 /* is-active accessPrimitiveMisaligned(ManagedMemoryBlock, long, int, boolean, Object) */ && ManagedMemoryOperations.isMisaligned(offset, size) && !(ManagedMemoryOperations.isObjectAt(block, offset))) {
                        return accessPrimitiveMisaligned(block, offset, size, isManaged, value);
                    }
                    // This guard uses !isMisaligned where neighbouring cases use isAligned. It
                    // also requires the whole range to hold objects and isManaged to be false.
                    if ((state & 0b1000) != 0 /* is-active accessObjectAligned(ManagedMemoryBlock, long, int, boolean, Object) */ && !ManagedMemoryOperations.isMisaligned(offset, size) && ManagedMemoryOperations.isObjectRange(block, offset, size)
                                    && !isManaged) {
                        return accessObjectAligned(block, offset, size, isManaged, value);
                    }
                    if ((state & 0b10000) != 0 /* is-active accessObjectAlignedLong(ManagedMemoryBlock, long, int, boolean, Object) */ && ManagedMemoryOperations.isAligned(offset, size) && size == ManagedMemoryOperations.WORD && ManagedMemoryOperations.isObjectAt(block, offset)) {
                        return accessObjectAlignedLong(block, offset, size, isManaged, value);
                    }
                    if ((state & 0b100000) != 0 /* is-active accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */) {
                        // The cache field is read into a local and null-checked, because its state
                        // bit may be seen before the cache is.
                        AlignedPartialCache alignedPartial = this.alignedPartialCache;
                        if (alignedPartial != null && ManagedMemoryOperations.isAligned(offset, size) && size < ManagedMemoryOperations.WORD && ManagedMemoryOperations.isObjectAt(block, offset)) {
                            return accessSingleObjectAlignedPartial(block, offset, size, isManaged, value, alignedPartial.transformNode, alignedPartial.genericUpdateNode);
                        }
                    }
                    if ((state & 0b1000000) != 0 /* is-active doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */) {
                        MisalignedObjectCache misalignedObject = this.misalignedObjectCache;
                        // This case looks only at alignment and the isManaged flag, not at what
                        // the block holds at the offset.
                        if (misalignedObject != null && !ManagedMemoryOperations.isAligned(offset, size) && isManaged) {
                            return doMisalignedObject(block, offset, size, isManaged, value, misalignedObject.transformNode, misalignedObject.genericUpdateNode);
                        }
                    }
                    if ((state & 0b10000000) != 0 /* is-active doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */) {
                        MisalignedPrimitivesCache misalignedPrimitives = this.misalignedPrimitivesCache;
                        // Requires both a misaligned access and a range without objects, so an
                        // access that partly covers an object does not match here.
                        if (misalignedPrimitives != null && !ManagedMemoryOperations.isAligned(offset, size) && !ManagedMemoryOperations.isObjectRange(block, offset, size)) {
                            return doMisalignedPrimitives(block, offset, size, isManaged, value, misalignedPrimitives.transformNode, misalignedPrimitives.genericUpdateNode);
                        }
                    }
                }
            }
            // Reached when no active case matched. Compiled code that assumed the old state is
            // dropped before the state changes.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specializeAccess(block, offset, size, isManaged, value);
        }

        @SuppressWarnings("unused")
        private boolean specializeAccess(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value) {
            int state = this.specializationState;
            // A prepared node has every case bit set, from prepareForAOT. Resetting first means
            // only the cases this node actually sees become active, for example turning 0b11111101
            // back into 0 before the first real call specializes.
            if ((state & 0b1) != 0 /* prepared for AOT */) {
                this.reset();
                state = this.specializationState;
            }
            // The aligned primitive case is chosen only while the misaligned primitive case has
            // never been activated. After the replacement below, aligned primitive accesses fall
            // through to the misaligned case, which accepts them too in the uncached path. This is
            // why the uncached node has no aligned primitive branch.
            if ((state & 0b100) == 0  /* is-not-active accessPrimitiveMisaligned(ManagedMemoryBlock, long, int, boolean, Object) */ && ManagedMemoryOperations.isAligned(offset, size) && !(ManagedMemoryOperations.isObjectAt(block, offset))) {
                this.specializationState = state = state | 0b10 /* add-active accessPrimitiveAligned(ManagedMemoryBlock, long, int, boolean, Object) */;
                return accessPrimitiveAligned(block, offset, size, isManaged, value);
            }
            if (ManagedMemoryOperations.isMisaligned(offset, size) && !(ManagedMemoryOperations.isObjectAt(block, offset))) {
                // Activating the misaligned primitive case clears the aligned primitive bit
                // (0xfffffffd masks out 0b10), so the misaligned case replaces the aligned one.
                // The check above keeps the aligned case from coming back once bit 0b100 is set.
                // For example, a state of 0b10 becomes 0b100, not 0b110.
                this.specializationState = state = state & 0xfffffffd /* remove-active accessPrimitiveAligned(ManagedMemoryBlock, long, int, boolean, Object) */ | 0b100 /* add-active accessPrimitiveMisaligned(ManagedMemoryBlock, long, int, boolean, Object) */;
                return accessPrimitiveMisaligned(block, offset, size, isManaged, value);
            }
            // The object aligned case needs a range fully covered by objects and an access not
            // flagged as managed. A managed, non-misaligned access falls through to the later
            // checks.
            if (!ManagedMemoryOperations.isMisaligned(offset, size) && ManagedMemoryOperations.isObjectRange(block, offset, size) && !isManaged) {
                this.specializationState = state = state | 0b1000 /* add-active accessObjectAligned(ManagedMemoryBlock, long, int, boolean, Object) */;
                return accessObjectAligned(block, offset, size, isManaged, value);
            }
            // A whole word at an aligned offset that holds an object takes this case. Sizes below
            // WORD at the same kind of offset go to the aligned partial case instead.
            if (ManagedMemoryOperations.isAligned(offset, size) && size == ManagedMemoryOperations.WORD && ManagedMemoryOperations.isObjectAt(block, offset)) {
                this.specializationState = state = state | 0b10000 /* add-active accessObjectAlignedLong(ManagedMemoryBlock, long, int, boolean, Object) */;
                return accessObjectAlignedLong(block, offset, size, isManaged, value);
            }
            if (ManagedMemoryOperations.isAligned(offset, size) && size < ManagedMemoryOperations.WORD && ManagedMemoryOperations.isObjectAt(block, offset)) {
                // insert adopts the new holder as a child of this node. The holder in turn adopts
                // its two children, so they become part of the tree before they are used.
                AlignedPartialCache alignedPartial = this.insert(new AlignedPartialCache());
                ManagedMemoryOperations.TransformToGenericFallbackNode transformToGenericFallbackNode = alignedPartial.insert(ManagedMemoryNodes.TransformToGenericFallbackNodeGen.create());
                // The null check runs before the cache field or the state bit is written. If it
                // throws, the node is left as it was, and the next call tries to specialize again.
                Objects.requireNonNull(transformToGenericFallbackNode,
                                "Specialization 'accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'transformToGenericFallbackNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                alignedPartial.transformNode = transformToGenericFallbackNode;
                ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateObjectsNode = alignedPartial.insert(ManagedNodeFactories.WriteNodeFactories.create());
                Objects.requireNonNull(genericUpdateObjectsNode,
                                "Specialization 'accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'genericUpdateObjectsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                alignedPartial.genericUpdateNode = genericUpdateObjectsNode;
                // The fence orders the writes of the holder's children before the write that
                // publishes the holder, so a reader that sees the holder also sees both children
                // set.
                VarHandle.storeStoreFence();
                // The cache is published before its state bit. The fast path still checks the
                // field for null, so a thread that sees the bit early but not the cache falls
                // through to respecialization instead of dereferencing null.
                this.alignedPartialCache = alignedPartial;
                this.specializationState = (state = state | 0b100000 /* add-active accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */);
                // The call uses the holder just built rather than reading the field again, so it
                // cannot see a different cache installed by another thread.
                return accessSingleObjectAlignedPartial(block, offset, size, isManaged, value, alignedPartial.transformNode, alignedPartial.genericUpdateNode);
            }
            // The misaligned object case needs only a misaligned access flagged as managed. It is
            // checked before the misaligned primitives case, so a managed misaligned access always
            // lands here.
            if (!ManagedMemoryOperations.isAligned(offset, size) && isManaged) {
                MisalignedObjectCache misalignedObject = this.insert(new MisalignedObjectCache());
                ManagedMemoryOperations.TransformToGenericFallbackNode transformToGenericFallbackNode = misalignedObject.insert(ManagedMemoryNodes.TransformToGenericFallbackNodeGen.create());
                Objects.requireNonNull(transformToGenericFallbackNode,
                                "Specialization 'doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'transformToGenericFallbackNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                misalignedObject.transformNode = transformToGenericFallbackNode;
                ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateObjectsNode = misalignedObject.insert(ManagedNodeFactories.WriteNodeFactories.create());
                Objects.requireNonNull(genericUpdateObjectsNode,
                                "Specialization 'doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'genericUpdateObjectsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                misalignedObject.genericUpdateNode = genericUpdateObjectsNode;
                VarHandle.storeStoreFence();
                this.misalignedObjectCache = misalignedObject;
                this.specializationState = (state = state | 0b1000000 /* add-active doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */);
                return doMisalignedObject(block, offset, size, isManaged, value, misalignedObject.transformNode, misalignedObject.genericUpdateNode);
            }
            // The last case covers misaligned accesses that touch no object. An access that is
            // both misaligned and overlapping an object while isManaged is false matches none of
            // the guards.
            if (!ManagedMemoryOperations.isAligned(offset, size) && !ManagedMemoryOperations.isObjectRange(block, offset, size)) {
                MisalignedPrimitivesCache misalignedPrimitives = this.insert(new MisalignedPrimitivesCache());
                ManagedMemoryOperations.TransformToGenericFallbackNode transformToGenericFallbackNode = misalignedPrimitives.insert(ManagedMemoryNodes.TransformToGenericFallbackNodeGen.create());
                Objects.requireNonNull(transformToGenericFallbackNode,
                                "Specialization 'doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'transformToGenericFallbackNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                misalignedPrimitives.transformNode = transformToGenericFallbackNode;
                ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateObjectsNode = misalignedPrimitives.insert(ManagedNodeFactories.WriteNodeFactories.create());
                Objects.requireNonNull(genericUpdateObjectsNode,
                                "Specialization 'doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'genericUpdateObjectsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                misalignedPrimitives.genericUpdateNode = genericUpdateObjectsNode;
                VarHandle.storeStoreFence();
                this.misalignedPrimitivesCache = misalignedPrimitives;
                this.specializationState = (state = state | 0b10000000 /* add-active doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */);
                return doMisalignedPrimitives(block, offset, size, isManaged, value, misalignedPrimitives.transformNode, misalignedPrimitives.genericUpdateNode);
            }
            // No guard held. The exception carries the five arguments, with a null array entry per
            // argument because no child node produced them.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null}, block, offset, size, isManaged, value);
        }

        @Override
        public NodeCost getCost() {
            int state = this.specializationState;
            // The AOT bit is masked out, so a node that is prepared but has no case bits counts as
            // uninitialized.
            if ((state & 0b11111110) == 0) {
                return NodeCost.UNINITIALIZED;
            }
            // a single active specialization bit means monomorphic
            if ((state & 0b11111110 & (state & 0b11111110) - 1) == 0) {
                // Example: 0b1000 masked is 0b1000, and 0b1000 & 0b0111 is 0, so the node is
                // monomorphic. For 0b110, 0b110 & 0b101 is 0b100, so it is polymorphic. A prepared
                // node with 0b11111101 has six case bits and is polymorphic.
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Each call makes an uninitialized node for the caller to insert.
         */
        public static ManagedMemoryOperations.ManagedAccess create() {
            return new ManagedAccessNode();
        }

        /**
         * Returns the shared stateless instance for callers without an adoptable parent.
         */
        public static ManagedMemoryOperations.ManagedAccess getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(ManagedMemoryOperations.ManagedAccess.class)
        @DenyReplace
        private static final class UncachedManagedAccessNode extends ManagedMemoryOperations.ManagedAccess {
            @Override
            @CompilerDirectives.TruffleBoundary
            @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
            public boolean execute(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value) {
                // The checks here correspond one to one with state bits 0b100 to 0b10000000, and
                // each guard is written the same way as in specializeAccess.
                if (ManagedMemoryOperations.isMisaligned(offset, size) && !(ManagedMemoryOperations.isObjectAt(block, offset))) {
                    return accessPrimitiveMisaligned(block, offset, size, isManaged, value);
                }
                if (!ManagedMemoryOperations.isMisaligned(offset, size) && ManagedMemoryOperations.isObjectRange(block, offset, size) && !isManaged) {
                    return accessObjectAligned(block, offset, size, isManaged, value);
                }
                if (ManagedMemoryOperations.isAligned(offset, size) && size == ManagedMemoryOperations.WORD && ManagedMemoryOperations.isObjectAt(block, offset)) {
                    return accessObjectAlignedLong(block, offset, size, isManaged, value);
                }
                if (ManagedMemoryOperations.isAligned(offset, size) && size < ManagedMemoryOperations.WORD && ManagedMemoryOperations.isObjectAt(block, offset)) {
                    // Uncached helper nodes are fetched per call through getUncached(), so this
                    // node owns no children.
                    return accessSingleObjectAlignedPartial(block, offset, size, isManaged, value, ManagedMemoryNodes.TransformToGenericFallbackNodeGen.getUncached(), ManagedNodeFactories.WriteNodeFactories.getUncached());
                }
                if (!ManagedMemoryOperations.isAligned(offset, size) && isManaged) {
                    return doMisalignedObject(block, offset, size, isManaged, value, ManagedMemoryNodes.TransformToGenericFallbackNodeGen.getUncached(), ManagedNodeFactories.WriteNodeFactories.getUncached());
                }
                if (!ManagedMemoryOperations.isAligned(offset, size) && !ManagedMemoryOperations.isObjectRange(block, offset, size)) {
                    return doMisalignedPrimitives(block, offset, size, isManaged, value, ManagedMemoryNodes.TransformToGenericFallbackNodeGen.getUncached(), ManagedNodeFactories.WriteNodeFactories.getUncached());
                }
                // Thrown when no guard holds, in the same shape as the cached node's exception.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null}, block, offset, size, isManaged, value);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                // The shared singleton must never be inserted into a tree.
                return false;
            }
        }

        /**
         * Acts only on a node prepared for AOT. A node specialized normally keeps its state and
         * caches, so calling this on it does nothing.
         */
        private void reset() {
            int state = this.specializationState;
            if ((state & 0b1) == 0  /* not prepared for AOT */) {
                return;
            }
            // Clearing the state also clears bit 0, so the reset runs at most once per
            // preparation. Dropping the three caches detaches their children from the tree.
            this.specializationState = state = 0;
            this.alignedPartialCache = null;
            this.misalignedObjectCache = null;
            this.misalignedPrimitivesCache = null;
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            // The lock check applies only to adoptable nodes, so uncached singletons may be
            // prepared without holding it.
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int state = this.specializationState;
            // Preparing twice is a no-op. The AOT bit is set last, so a node whose preparation
            // failed partway is prepared again in full.
            if ((state & 0b1) != 0) /* prepared for AOT */ {
                return;
            }
            // The aligned primitive bit is cleared and the misaligned bit set, following the same
            // replacement that specializeAccess performs.
            state &= 0xfffffffd; /* remove-active accessPrimitiveAligned(ManagedMemoryBlock, long, int, boolean, Object) */
            // The state is written after each step, so cases already set stay visible if a later
            // step throws.
            this.specializationState = state |= 0b100; /* add-active accessPrimitiveMisaligned(ManagedMemoryBlock, long, int, boolean, Object) */
            this.specializationState = state |= 0b1000; /* add-active accessObjectAligned(ManagedMemoryBlock, long, int, boolean, Object) */
            this.specializationState = state |= 0b10000; /* add-active accessObjectAlignedLong(ManagedMemoryBlock, long, int, boolean, Object) */
            AlignedPartialCache alignedPartial = this.insert(new AlignedPartialCache());
            ManagedMemoryOperations.TransformToGenericFallbackNode transformToGenericFallbackNode = alignedPartial.insert(ManagedMemoryNodes.TransformToGenericFallbackNodeGen.create());
            Objects.requireNonNull(transformToGenericFallbackNode,
                            "Specialization 'accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'transformToGenericFallbackNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            alignedPartial.transformNode = transformToGenericFallbackNode;
            ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateObjectsNode = alignedPartial.insert(ManagedNodeFactories.WriteNodeFactories.create());
            Objects.requireNonNull(genericUpdateObjectsNode,
                            "Specialization 'accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'genericUpdateObjectsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            alignedPartial.genericUpdateNode = genericUpdateObjectsNode;
            VarHandle.storeStoreFence();
            this.alignedPartialCache = alignedPartial;
            // The children are prepared only after the cache is published and before its case bit
            // is set. The cast relies on each child implementing GenerateAOT.Provider; the
            // transform child is a TransformToGenericFallbackNodeGen, which does.
            assert NodeUtil.assertRecursion(alignedPartial.transformNode, 1);
            ((GenerateAOT.Provider) alignedPartial.transformNode).prepareForAOT(language, root);
            assert NodeUtil.assertRecursion(alignedPartial.genericUpdateNode, 1);
            ((GenerateAOT.Provider) alignedPartial.genericUpdateNode).prepareForAOT(language, root);
            // The aligned partial bit is set only after both of its children are prepared.
            this.specializationState = state |= 0b100000; /* add-active accessSingleObjectAlignedPartial(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */
            // The misaligned object cache is built with fresh children of its own, separate from
            // those of the aligned partial cache.
            MisalignedObjectCache misalignedObject = this.insert(new MisalignedObjectCache());
            ManagedMemoryOperations.TransformToGenericFallbackNode objectTransformNode = misalignedObject.insert(ManagedMemoryNodes.TransformToGenericFallbackNodeGen.create());
            Objects.requireNonNull(objectTransformNode,
                            "Specialization 'doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'transformToGenericFallbackNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            misalignedObject.transformNode = objectTransformNode;
            ManagedObjectOperations.GenericUpdateObjectsNode objectUpdateNode = misalignedObject.insert(ManagedNodeFactories.WriteNodeFactories.create());
            Objects.requireNonNull(objectUpdateNode,
                            "Specialization 'doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'genericUpdateObjectsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            misalignedObject.genericUpdateNode = objectUpdateNode;
            VarHandle.storeStoreFence();
            this.misalignedObjectCache = misalignedObject;
            assert NodeUtil.assertRecursion(misalignedObject.transformNode, 1);
            ((GenerateAOT.Provider) misalignedObject.transformNode).prepareForAOT(language, root);
            assert NodeUtil.assertRecursion(misalignedObject.genericUpdateNode, 1);
            ((GenerateAOT.Provider) misalignedObject.genericUpdateNode).prepareForAOT(language, root);
            this.specializationState = state |= 0b1000000; /* add-active doMisalignedObject(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */
            // The third holder follows the same steps: insert, fill, fence, publish, prepare the
            // children, then set the bit.
            MisalignedPrimitivesCache misalignedPrimitives = this.insert(new MisalignedPrimitivesCache());
            ManagedMemoryOperations.TransformToGenericFallbackNode primitivesTransformNode = misalignedPrimitives.insert(ManagedMemoryNodes.TransformToGenericFallbackNodeGen.create());
            Objects.requireNonNull(primitivesTransformNode,
                            "Specialization 'doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'transformToGenericFallbackNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            misalignedPrimitives.transformNode = primitivesTransformNode;
            ManagedObjectOperations.GenericUpdateObjectsNode primitivesUpdateNode = misalignedPrimitives.insert(ManagedNodeFactories.WriteNodeFactories.create());
            Objects.requireNonNull(primitivesUpdateNode,
                            "Specialization 'doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode)' cache 'genericUpdateObjectsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            misalignedPrimitives.genericUpdateNode = primitivesUpdateNode;
            VarHandle.storeStoreFence();
            this.misalignedPrimitivesCache = misalignedPrimitives;
            assert NodeUtil.assertRecursion(misalignedPrimitives.transformNode, 1);
            ((GenerateAOT.Provider) misalignedPrimitives.transformNode).prepareForAOT(language, root);
            assert NodeUtil.assertRecursion(misalignedPrimitives.genericUpdateNode, 1);
            ((GenerateAOT.Provider) misalignedPrimitives.genericUpdateNode).prepareForAOT(language, root);
            this.specializationState = state |= 0b10000000; /* add-active doMisalignedPrimitives(ManagedMemoryBlock, long, int, boolean, Object, TransformToGenericFallbackNode, GenericUpdateObjectsNode) */
            // Setting bit 0 in a separate last write means a node counts as prepared only once
            // every case and cache is in place.
            this.specializationState = state | 0b1; /* mark prepared for AOT */
            return;
        }

        @SuppressWarnings("unused")
        @GeneratedBy(ManagedMemoryOperations.ManagedAccess.class)
        @DenyReplace
        private static final class AlignedPartialCache extends Node implements DSLSupport.SpecializationDataNode {
            /**
             * Passed as the fallback argument of accessSingleObjectAlignedPartial. It is set
             * before the holder is published and never changed afterwards.
             */
            @Child ManagedMemoryOperations.TransformToGenericFallbackNode transformNode;
            /**
             * Update node passed to the aligned partial case. It is created from
             * ManagedNodeFactories.WriteNodeFactories.
             */
            @Child ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateNode;

            AlignedPartialCache() {
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

        @SuppressWarnings("unused")
        @GeneratedBy(ManagedMemoryOperations.ManagedAccess.class)
        @DenyReplace
        private static final class MisalignedObjectCache extends Node implements DSLSupport.SpecializationDataNode {
            @Child ManagedMemoryOperations.TransformToGenericFallbackNode transformNode;
            @Child ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateNode;

            MisalignedObjectCache() {
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

        @SuppressWarnings("unused")
        @GeneratedBy(ManagedMemoryOperations.ManagedAccess.class)
        @DenyReplace
        private static final class MisalignedPrimitivesCache extends Node implements DSLSupport.SpecializationDataNode {
            @Child ManagedMemoryOperations.TransformToGenericFallbackNode transformNode;
            @Child ManagedObjectOperations.GenericUpdateObjectsNode genericUpdateNode;

            MisalignedPrimitivesCache() {
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

    }

    @GeneratedBy(ManagedMemoryOperations.ManagedForeignRead.class)
    @SuppressWarnings("javadoc")
    public static final class ManagedForeignReadNode extends ManagedMemoryOperations.ManagedForeignRead implements GenerateAOT.Provider {
        private static final UncachedManagedForeignReadNode UNCACHED = new UncachedManagedForeignReadNode();
        @SuppressWarnings("unused")
        @CompilerDirectives.CompilationFinal private int specializationState;
        /**
         * doFromObject keeps its two children in separate fields rather than a holder, so each is
         * published and null-checked on its own.
         */
        @Child private ManagedTypeConversionNode fromObjectConversionNode;
        /**
         * Second doFromObject child, written after the conversion node in specializeConvert.
         */
        @Child private ManagedToLongNode fromObjectToLongNode;
        /**
         * The only child of doSingleObject, kept in a field of its own and separate from the
         * doFromObject conversion node.
         */
        @Child private ManagedTypeConversionNode singleObjectConversionNode;
        /**
         * doOther's two children, published together through this holder.
         */
        @Child private OtherCache otherCache;

        private ManagedForeignReadNode() {
        }

        @Override
        @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
        public Object convert(ManagedMemoryBlock block, long offset, ForeignToLLVM.ForeignToLLVMType type) {
            // Single snapshot of the state for this call.
            int state = this.specializationState;
            // As in ManagedAccessNode, a prepared node respecializes on its first interpreted
            // call, while compiled code keeps the prepared state.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0 /* prepared for AOT */) {
                return specializeConvert(block, offset, type);
            } else {
                // 0b11110 covers the four case bits and leaves out the AOT bit.
                if ((state & 0b11110) != 0 /* is-active convertMisaligned(ManagedMemoryBlock, long, ForeignToLLVMType) || doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) || doSingleObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode) || doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */) {
                    // This guard repeats the one in specializeConvert so that the cached path and
                    // the specialization path agree on when convertMisaligned applies.
                    if ((state & 0b10) != 0 /* is-active convertMisaligned(ManagedMemoryBlock, long, ForeignToLLVMType) */ && ManagedMemoryOperations.isAligned(offset, type.getSizeInBytes()) && !(ManagedMemoryOperations.isObjectAt(block, offset))
                                    && ManagedMemoryOperations.isMisaligned(offset, type.getSizeInBytes())) {
                        // convertMisaligned uses no cached nodes, so only its state bit is
                        // checked.
                        return convertMisaligned(block, offset, type);
                    }
                    if ((state & 0b100) != 0 /* is-active doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */) {
                        ManagedTypeConversionNode conversionNode = this.fromObjectConversionNode;
                        if (conversionNode != null) {
                            ManagedToLongNode toLongNode = this.fromObjectToLongNode;
                            // The read checks both of the doFromObject children for null, because
                            // they are stored one after the other in specializeConvert.
                            if (toLongNode != null && ManagedMemoryOperations.isObjectAt(block, offset) && ManagedMemoryOperations.isAligned(offset, type.getSizeInBytes())) {
                                return ManagedMemoryOperations.ManagedForeignRead.doFromObject(block, offset, type, conversionNode, toLongNode);
                            }
                        }
                    }
                    if ((state & 0b1000) != 0 /* is-active doSingleObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode) */) {
                        ManagedTypeConversionNode singleConversionNode = this.singleObjectConversionNode;
                        // doSingleObject's guard depends only on the block contents at the offset,
                        // not on the size of the requested type.
                        if (singleConversionNode != null && ManagedMemoryOperations.isSingleObjectAt(block, offset)) {
                            return ManagedMemoryOperations.ManagedForeignRead.doSingleObject(block, offset, type, singleConversionNode);
                        }
                    }
                    if ((state & 0b10000) != 0 /* is-active doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */) {
                        OtherCache other = this.otherCache;
                        // doOther's guard is the negation of doSingleObject's, so together the two
                        // cover every offset. The throw in specializeConvert is reached only if a
                        // guard throws or changes its answer between calls.
                        if (other != null && !ManagedMemoryOperations.isSingleObjectAt(block, offset)) {
                            return ManagedMemoryOperations.ManagedForeignRead.doOther(block, offset, type, other.conversionNode, other.toLongNode);
                        }
                    }
                }
            }
            // No active case matched. Compiled code is invalidated before any new case is added.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specializeConvert(block, offset, type);
        }

        @SuppressWarnings("unused")
        private Object specializeConvert(ManagedMemoryBlock block, long offset, ForeignToLLVM.ForeignToLLVMType type) {
            int state = this.specializationState;
            if ((state & 0b1) != 0 /* prepared for AOT */) {
                // Clears the prepared state so the node specializes only for the cases it really
                // sees.
                this.reset();
                state = this.specializationState;
            }
            // The guard needs an aligned access with no object at the offset that also satisfies
            // isMisaligned. This case creates no children.
            if (ManagedMemoryOperations.isAligned(offset, type.getSizeInBytes()) && !(ManagedMemoryOperations.isObjectAt(block, offset)) && ManagedMemoryOperations.isMisaligned(offset, type.getSizeInBytes())) {
                this.specializationState = state = state | 0b10 /* add-active convertMisaligned(ManagedMemoryBlock, long, ForeignToLLVMType) */;
                return convertMisaligned(block, offset, type);
            }
            if (ManagedMemoryOperations.isObjectAt(block, offset) && ManagedMemoryOperations.isAligned(offset, type.getSizeInBytes())) {
                // The conversion node is inserted, checked and published before the to-long node
                // is created, so the two fields become visible one at a time.
                ManagedTypeConversionNode conversionNode = this.insert(ManagedTypeConversionNodeGen.create());
                Objects.requireNonNull(conversionNode,
                                "Specialization 'doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'conversionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.fromObjectConversionNode = conversionNode;
                // Created and published on its own, after the conversion node. The case bit is set
                // only once both fields are written.
                ManagedToLongNode toLongNode = this.insert(ManagedToLongNodeFactory.create());
                Objects.requireNonNull(toLongNode,
                                "Specialization 'doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'toLongNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.fromObjectToLongNode = toLongNode;
                // The bit follows both publications, but the fast path still null-checks each
                // field on its own.
                this.specializationState = (state = state | 0b100 /* add-active doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */);
                return ManagedMemoryOperations.ManagedForeignRead.doFromObject(block, offset, type, conversionNode, toLongNode);
            }
            if (ManagedMemoryOperations.isSingleObjectAt(block, offset)) {
                // The doSingleObject conversion node is a fresh instance, separate from the one
                // doFromObject may already hold.
                ManagedTypeConversionNode conversionNode = this.insert(ManagedTypeConversionNodeGen.create());
                Objects.requireNonNull(conversionNode,
                                "Specialization 'doSingleObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode)' cache 'conversionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.singleObjectConversionNode = conversionNode;
                this.specializationState = (state = state | 0b1000 /* add-active doSingleObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode) */);
                return ManagedMemoryOperations.ManagedForeignRead.doSingleObject(block, offset, type, conversionNode);
            }
            // Because this guard negates the one above, any call that reaches it takes the doOther
            // case.
            if (!ManagedMemoryOperations.isSingleObjectAt(block, offset)) {
                // Both children are filled in before a single fence and publish, so the fast path
                // needs only to check the holder for null.
                OtherCache other = this.insert(new OtherCache());
                ManagedTypeConversionNode conversionNode = other.insert(ManagedTypeConversionNodeGen.create());
                Objects.requireNonNull(conversionNode,
                                "Specialization 'doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'conversionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                other.conversionNode = conversionNode;
                ManagedToLongNode toLongNode = other.insert(ManagedToLongNodeFactory.create());
                Objects.requireNonNull(toLongNode,
                                "Specialization 'doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'toLongNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                other.toLongNode = toLongNode;
                VarHandle.storeStoreFence();
                this.otherCache = other;
                this.specializationState = (state = state | 0b10000 /* add-active doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */);
                return ManagedMemoryOperations.ManagedForeignRead.doOther(block, offset, type, conversionNode, toLongNode);
            }
            // Thrown with the three arguments and no child nodes if no guard held.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, block, offset, type);
        }

        @Override
        public NodeCost getCost() {
            int state = this.specializationState;
            // Bit 0 is excluded, so the prepared bit alone counts as uninitialized.
            if ((state & 0b11110) == 0) {
                return NodeCost.UNINITIALIZED;
            }
            // a single active specialization bit means monomorphic
            if ((state & 0b11110 & (state & 0b11110) - 1) == 0) {
                // Example: a prepared node with state 0b11111 masks to 0b11110, and 0b11110 &
                // 0b11101 is 0b11100, so it is polymorphic. A node that only ever took doOther has
                // 0b10000 and is monomorphic.
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }

        public static ManagedMemoryOperations.ManagedForeignRead create() {
            return new ManagedForeignReadNode();
        }

        public static ManagedMemoryOperations.ManagedForeignRead getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(ManagedMemoryOperations.ManagedForeignRead.class)
        @DenyReplace
        private static final class UncachedManagedForeignReadNode extends ManagedMemoryOperations.ManagedForeignRead {
            @Override
            @CompilerDirectives.TruffleBoundary
            @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
            public Object convert(ManagedMemoryBlock block, long offset, ForeignToLLVM.ForeignToLLVMType type) {
                if (ManagedMemoryOperations.isAligned(offset, type.getSizeInBytes()) && !(ManagedMemoryOperations.isObjectAt(block, offset)) && ManagedMemoryOperations.isMisaligned(offset, type.getSizeInBytes())) {
                    return convertMisaligned(block, offset, type);
                }
                if (ManagedMemoryOperations.isObjectAt(block, offset) && ManagedMemoryOperations.isAligned(offset, type.getSizeInBytes())) {
                    // Both helpers are fetched through getUncached() on every call, so this node
                    // holds no children.
                    return ManagedMemoryOperations.ManagedForeignRead.doFromObject(block, offset, type, ManagedTypeConversionNodeGen.getUncached(), ManagedToLongNodeFactory.getUncached());
                }
                if (ManagedMemoryOperations.isSingleObjectAt(block, offset)) {
                    return ManagedMemoryOperations.ManagedForeignRead.doSingleObject(block, offset, type, ManagedTypeConversionNodeGen.getUncached());
                }
                if (!ManagedMemoryOperations.isSingleObjectAt(block, offset)) {
                    return ManagedMemoryOperations.ManagedForeignRead.doOther(block, offset, type, ManagedTypeConversionNodeGen.getUncached(), ManagedToLongNodeFactory.getUncached());
                }
                // Same exception shape as the cached node, reached only if no guard holds.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, block, offset, type);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                // Shared instance, never adopted into a tree.
                return false;
            }
        }

        /**
         * No-op unless bit 0 is set. Otherwise it drops every cached child and returns the node to
         * its uninitialized state.
         */
        private void reset() {
            int state = this.specializationState;
            if ((state & 0b1) == 0  /* not prepared for AOT */) {
                return;
            }
            this.specializationState = state = 0;
            this.fromObjectConversionNode = null;
            this.fromObjectToLongNode = null;
            this.singleObjectConversionNode = null;
            this.otherCache = null;
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int state = this.specializationState;
            if ((state & 0b1) != 0) /* prepared for AOT */ {
                return;
            }
            // convertMisaligned needs no children, so its bit is set at once.
            this.specializationState = state |= 0b10; /* add-active convertMisaligned(ManagedMemoryBlock, long, ForeignToLLVMType) */
            ManagedTypeConversionNode conversionNode = this.insert(ManagedTypeConversionNodeGen.create());
            Objects.requireNonNull(conversionNode,
                            "Specialization 'doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'conversionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.fromObjectConversionNode = conversionNode;
            ManagedToLongNode toLongNode = this.insert(ManagedToLongNodeFactory.create());
            Objects.requireNonNull(toLongNode,
                            "Specialization 'doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'toLongNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.fromObjectToLongNode = toLongNode;
            // The cast relies on the conversion and to-long nodes implementing
            // GenerateAOT.Provider. Each child is prepared after it is published and before its
            // case bit is set.
            assert NodeUtil.assertRecursion(this.fromObjectConversionNode, 1);
            ((GenerateAOT.Provider) this.fromObjectConversionNode).prepareForAOT(language, root);
            assert NodeUtil.assertRecursion(this.fromObjectToLongNode, 1);
            ((GenerateAOT.Provider) this.fromObjectToLongNode).prepareForAOT(language, root);
            this.specializationState = state |= 0b100; /* add-active doFromObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */
            // The doSingleObject child is created fresh here rather than reusing the doFromObject
            // conversion node.
            ManagedTypeConversionNode singleConversionNode = this.insert(ManagedTypeConversionNodeGen.create());
            Objects.requireNonNull(singleConversionNode,
                            "Specialization 'doSingleObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode)' cache 'conversionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.singleObjectConversionNode = singleConversionNode;
            assert NodeUtil.assertRecursion(this.singleObjectConversionNode, 1);
            ((GenerateAOT.Provider) this.singleObjectConversionNode).prepareForAOT(language, root);
            this.specializationState = state |= 0b1000; /* add-active doSingleObject(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode) */
            // The doOther holder is filled, fenced and published as in specializeConvert, and then
            // its two children are prepared.
            OtherCache other = this.insert(new OtherCache());
            ManagedTypeConversionNode otherConversionNode = other.insert(ManagedTypeConversionNodeGen.create());
            Objects.requireNonNull(otherConversionNode,
                            "Specialization 'doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'conversionNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            other.conversionNode = otherConversionNode;
            ManagedToLongNode otherToLongNode = other.insert(ManagedToLongNodeFactory.create());
            Objects.requireNonNull(otherToLongNode,
                            "Specialization 'doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode)' cache 'toLongNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            other.toLongNode = otherToLongNode;
            VarHandle.storeStoreFence();
            this.otherCache = other;
            assert NodeUtil.assertRecursion(other.conversionNode, 1);
            ((GenerateAOT.Provider) other.conversionNode).prepareForAOT(language, root);
            assert NodeUtil.assertRecursion(other.toLongNode, 1);
            ((GenerateAOT.Provider) other.toLongNode).prepareForAOT(language, root);
            this.specializationState = state |= 0b10000; /* add-active doOther(ManagedMemoryBlock, long, ForeignToLLVMType, ManagedTypeConversionNode, ManagedToLongNode) */
            // The prepared bit is written last, so a failure partway through leaves the node
            // unprepared and open to another full preparation.
            this.specializationState = state | 0b1; /* mark prepared for AOT */
            return;
        }

        @SuppressWarnings("unused")
        @GeneratedBy(ManagedMemoryOperations.ManagedForeignRead.class)
        @DenyReplace
        private static final class OtherCache extends Node implements DSLSupport.SpecializationDataNode {
            @Child ManagedTypeConversionNode conversionNode;
            @Child ManagedToLongNode toLongNode;

            OtherCache() {
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

    }

    @GeneratedBy(ManagedMemoryOperations.Memmove.class)
    @SuppressWarnings("javadoc")
    public static final class MemmoveNode extends ManagedMemoryOperations.Memmove implements GenerateAOT.Provider {
        private static final UncachedMemmoveNode UNCACHED = new UncachedMemmoveNode();
        @SuppressWarnings("unused")
        @CompilerDirectives.CompilationFinal private int specializationState;
        /**
         * Dispatched read library created with a limit of 1, and inserted as a child.
         */
        @Child private LLVMManagedReadLibrary readNode;
        /**
         * Dispatched write library created with a limit of 3.
         */
        @Child private LLVMManagedWriteLibrary writeNode;
        /**
         * The profiles are plain objects, not nodes, so they are stored without insert and marked
         * compilation-final. All three are passed straight to doMemmove.
         */
        @CompilerDirectives.CompilationFinal private ConditionProfile copyForwardProfile;
        @CompilerDirectives.CompilationFinal private LoopConditionProfile copyForwardLoopProfile;
        @CompilerDirectives.CompilationFinal private LoopConditionProfile copyBackwardLoopProfile;

        private MemmoveNode() {
        }

        @Override
        @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
        void memmove(ManagedMemoryBlock block, long offset, LLVMManagedPointer source, long sourceOffset, long length) {
            // Single snapshot of the state for this call.
            int state = this.specializationState;
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0 /* prepared for AOT */) {
                // A prepared node respecializes on its first interpreted call and then returns
                // without running the fast path.
                this.specializeMemmove(block, offset, source, sourceOffset, length);
                return;
            } else {
                // There is a single case, but all five cached values are checked for null, because
                // each is published separately in specializeMemmove. A partly published state
                // falls through to respecialization.
                if ((state & 0b10) != 0 /* is-active doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile) */) {
                    LLVMManagedReadLibrary read = this.readNode;
                    if (read != null) {
                        LLVMManagedWriteLibrary write = this.writeNode;
                        if (write != null) {
                            ConditionProfile forwardProfile = this.copyForwardProfile;
                            if (forwardProfile != null) {
                                LoopConditionProfile forwardLoopProfile = this.copyForwardLoopProfile;
                                if (forwardLoopProfile != null) {
                                    LoopConditionProfile backwardLoopProfile = this.copyBackwardLoopProfile;
                                    if (backwardLoopProfile != null) {
                                        // Runs only once the case bit and all five cached values
                                        // have been seen.
                                        this.doMemmove(block, offset, source, sourceOffset, length, read, write, forwardProfile, forwardLoopProfile, backwardLoopProfile);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Some value was missing or the case was inactive. Compiled code is dropped and
            // everything is rebuilt.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            this.specializeMemmove(block, offset, source, sourceOffset, length);
        }

        @SuppressWarnings("unused")
        private void specializeMemmove(ManagedMemoryBlock block, long offset, LLVMManagedPointer source, long sourceOffset, long length) {
            int state = this.specializationState;
            if ((state & 0b1) != 0 /* prepared for AOT */) {
                // After a preparation, reset clears the state and the library children before new
                // ones are created below.
                this.reset();
                state = this.specializationState;
            }
            // The read library is published before the write library is created, so a concurrent
            // fast path may find read set and write still null, and it falls through.
            LLVMManagedReadLibrary read = this.insert(ManagedMemoryNodes.readLibraryFactory.createDispatched(1));
            Objects.requireNonNull(read,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.readNode = read;
            LLVMManagedWriteLibrary write = this.insert(ManagedMemoryNodes.writeLibraryFactory.createDispatched(3));
            Objects.requireNonNull(write,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.writeNode = write;
            // Profiles are created fresh here, even though reset only resets the old ones.
            ConditionProfile forwardProfile = ConditionProfile.create();
            Objects.requireNonNull(forwardProfile,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'copyForwardProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyForwardProfile = forwardProfile;
            LoopConditionProfile forwardLoopProfile = LoopConditionProfile.create();
            Objects.requireNonNull(forwardLoopProfile,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'copyForwardLoopProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyForwardLoopProfile = forwardLoopProfile;
            LoopConditionProfile backwardLoopProfile = LoopConditionProfile.create();
            Objects.requireNonNull(backwardLoopProfile,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'copyBackwardLoopProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyBackwardLoopProfile = backwardLoopProfile;
            // The case bit is written after all five fields, so a reader that sees it together
            // with non-null fields has a complete set.
            this.specializationState = (state = state | 0b10 /* add-active doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile) */);
            this.doMemmove(block, offset, source, sourceOffset, length, read, write, forwardProfile, forwardLoopProfile, backwardLoopProfile);
        }

        @Override
        public NodeCost getCost() {
            // With a single case, the node is either uninitialized or monomorphic. The AOT bit has
            // no effect on the answer.
            if ((this.specializationState & 0b10) == 0) {
                return NodeCost.UNINITIALIZED;
            }
            return NodeCost.MONOMORPHIC;
        }

        public static ManagedMemoryOperations.Memmove create() {
            return new MemmoveNode();
        }

        public static ManagedMemoryOperations.Memmove getUncached() {
            return UNCACHED;
        }

        @GeneratedBy(ManagedMemoryOperations.Memmove.class)
        @DenyReplace
        private static final class UncachedMemmoveNode extends ManagedMemoryOperations.Memmove {
            @Override
            @CompilerDirectives.TruffleBoundary
            @SuppressWarnings({"cast", "unused", "unchecked", "static-method"})
            void memmove(ManagedMemoryBlock block, long offset, LLVMManagedPointer source, long sourceOffset, long length) {
                this.doMemmove(block, offset, source, sourceOffset, length, ManagedMemoryNodes.readLibraryFactory.getUncached(),
                                ManagedMemoryNodes.writeLibraryFactory.getUncached(), ConditionProfile.getUncached(), LoopConditionProfile.getUncached(),
                                LoopConditionProfile.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                // Shared instance that is never adopted.
                return false;
            }
        }

        /**
         * Runs only on a prepared node. Bit 0 is set only at the end of prepareForAOT, after all
         * three profile fields are assigned, so the reset() calls below always find them non-null.
         */
        private void reset() {
            int state = this.specializationState;
            if ((state & 0b1) == 0  /* not prepared for AOT */) {
                return;
            }
            // The library children are dropped, while the profile objects are kept but returned to
            // their initial state. specializeMemmove then assigns new profiles.
            this.specializationState = state = 0;
            this.readNode = null;
            this.writeNode = null;
            this.copyForwardProfile.reset();
            this.copyForwardLoopProfile.reset();
            this.copyBackwardLoopProfile.reset();
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int state = this.specializationState;
            if ((state & 0b1) != 0) /* prepared for AOT */ {
                return;
            }
            LLVMManagedReadLibrary read = this.insert(ManagedMemoryNodes.readLibraryFactory.createDispatched(1));
            Objects.requireNonNull(read,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.readNode = read;
            LLVMManagedWriteLibrary write = this.insert(ManagedMemoryNodes.writeLibraryFactory.createDispatched(3));
            Objects.requireNonNull(write,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.writeNode = write;
            ConditionProfile forwardProfile = ConditionProfile.create();
            Objects.requireNonNull(forwardProfile,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'copyForwardProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyForwardProfile = forwardProfile;
            LoopConditionProfile forwardLoopProfile = LoopConditionProfile.create();
            Objects.requireNonNull(forwardLoopProfile,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'copyForwardLoopProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyForwardLoopProfile = forwardLoopProfile;
            LoopConditionProfile backwardLoopProfile = LoopConditionProfile.create();
            Objects.requireNonNull(backwardLoopProfile,
                            "Specialization 'doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile)' cache 'copyBackwardLoopProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.copyBackwardLoopProfile = backwardLoopProfile;
            // Disabled profiles stop recording, so code compiled from the prepared state does not
            // depend on values profiled during preparation.
            this.copyForwardProfile.disable();
            this.copyForwardLoopProfile.disable();
            this.copyBackwardLoopProfile.disable();
            // Unlike the other nodes here, the library children are tested with instanceof before
            // the cast, so a dispatched library that does not implement GenerateAOT.Provider is
            // skipped rather than failing the cast.
            if (this.readNode instanceof GenerateAOT.Provider) {
                assert NodeUtil.assertRecursion(this.readNode, 1);
                ((GenerateAOT.Provider) this.readNode).prepareForAOT(language, root);
            }
            if (this.writeNode instanceof GenerateAOT.Provider) {
                assert NodeUtil.assertRecursion(this.writeNode, 1);
                ((GenerateAOT.Provider) this.writeNode).prepareForAOT(language, root);
            }
            this.specializationState = state |= 0b10; /* add-active doMemmove(ManagedMemoryBlock, long, LLVMManagedPointer, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, ConditionProfile, LoopConditionProfile, LoopConditionProfile) */
            // The prepared bit is written last, as in the other nodes, so an interrupted
            // preparation is repeated in full on the next attempt.
            this.specializationState = state | 0b1; /* mark prepared for AOT */
            return;
        }

    }

}
