/*
 * Reads a pointer and an offset from two child expressions and hands the pair to one of the
 * handlers inherited from ManagedIntrinsicNode. Native pointers go to doAsBuffer. Managed pointers
 * go to one of two doManagedPointer overloads, depending on whether LLVMAsForeignLibrary reports
 * them as foreign. Anything else goes to unsupported. The int state_0_ records which of these
 * routes have been seen; executeGeneric picks a fast path from it, and any miss drops into
 * executeAndSpecialize, which inspects the values, sets a route bit and builds the cached helpers
 * that route needs. prepareForAOT presets a small state that the first interpreted call throws
 * away.
 */
package com.oracle.truffle.llvm.managed.nodes.intrinsics.interop;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.runtime.interop.LLVMAsForeignNode;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Specialized node for {@link ManagedIntrinsicNode}: native pointers are accessed as buffers, managed
 * pointers either via their foreign object or via the managed bulk access library.
 */
@GeneratedBy(ManagedIntrinsicNode.class)
public final class ManagedForeignAccessNode extends ManagedIntrinsicNode implements GenerateAOT.Provider {
    /**
     * Atomic accessor for the head of the foreign-pointer cache list, so executeAndSpecialize can
     * publish a new entry with compareAndSet and retry if another thread changed the head first.
     */
    static final InlineSupport.ReferenceField<ManagedPointer0Data> MANAGED_POINTER0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
            "managedPointer0_cache", ManagedPointer0Data.class);
    /**
     * Atomic accessor for the head of the non-foreign cache list, used the same way as
     * MANAGED_POINTER0_CACHE_UPDATER.
     */
    static final InlineSupport.ReferenceField<ManagedPointer2Data> MANAGED_POINTER2_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
            "managedPointer2_cache", ManagedPointer2Data.class);
    /**
     * Resolved once per class; the node uses create(pointer) for cached instances tied to one
     * receiver and getUncached() for the generic fallbacks and for fallbackGuard_.
     */
    private static final LibraryFactory<LLVMAsForeignLibrary> LLVMAS_FOREIGN_LIBRARY_ = LibraryFactory.resolve(LLVMAsForeignLibrary.class);
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<ManagedBulkAccessLibrary> MANAGED_BULK_ACCESS_LIBRARY_ = LibraryFactory.resolve(ManagedBulkAccessLibrary.class);
    /**
     * Produces the pointer operand, either a native or a managed pointer on the routes this node
     * handles.
     */
    @Node.Child
    private LLVMExpressionNode pointerNode_;
    /**
     * Produces the offset; the fast path asks it for a primitive long via executeI64.
     */
    @Node.Child
    private LLVMExpressionNode offsetNode_;
    /**
     * Bit set of active routes: 0x1 AOT preset, 0x2 native buffer, 0x4 cached foreign list, 0x8
     * uncached foreign, 0x10 cached non-foreign list, 0x20 uncached non-foreign, 0x40 unsupported
     * fallback. Masks used below are 0x7e (every route), 0x3e (routes that need a long offset) and
     * 0x3c (managed-pointer routes). It is compilation-final, so every change is preceded by
     * transferToInterpreterAndInvalidate on the compiled paths.
     */
    @CompilerDirectives.CompilationFinal
    private int state_0_;
    /**
     * Head of a linked list of at most three entries, each holding an LLVMAsForeignLibrary created
     * for a foreign managed pointer; it is set to null when the uncached foreign route (0x8) takes
     * over.
     */
    @Node.Child
    private ManagedPointer0Data managedPointer0_cache;
    /**
     * Single entry for the uncached foreign route; it replaces the managedPointer0_cache list.
     */
    @Node.Child
    private ManagedPointer1Data managedPointer1_cache;
    /**
     * Head of a linked list of at most three entries for non-foreign managed pointers; it is set
     * to null when the uncached route (0x20) takes over.
     */
    @Node.Child
    private ManagedPointer2Data managedPointer2_cache;
    /**
     * Single entry for the uncached non-foreign route; it replaces the managedPointer2_cache list.
     */
    @Node.Child
    private ManagedPointer3Data managedPointer3_cache;

    /**
     * Private; instances come from the static create factory, and the flag is passed on to
     * ManagedIntrinsicNode.
     */
    private ManagedForeignAccessNode(boolean flag, LLVMExpressionNode pointerNode, LLVMExpressionNode offsetNode) {
        super(flag);
        this.pointerNode_ = pointerNode;
        this.offsetNode_ = offsetNode;
    }

    /**
     * Returns true only when no non-fallback route would take these values, so unsupported is
     * reached only for inputs such as a non-Long offset. A native pointer counts as claimed while
     * bit 0x2 is still clear, because it will be specialized instead. Any managed pointer with a
     * Long offset is claimed by one of the two foreign checks, so the method returns false for it.
     */
    private boolean fallbackGuard_(int state_0, Object pointerValue, Object offsetValue) {
        if (offsetValue instanceof Long) {
            if ((state_0 & 2) == 0 && LLVMTypes.isNativePointer(pointerValue)) {
                return false;
            }
            if (LLVMTypes.isManagedPointer(pointerValue)) {
                LLVMManagedPointer pointer = LLVMTypes.asManagedPointer(pointerValue);
                if (LLVMAS_FOREIGN_LIBRARY_.getUncached().isForeign(pointer)) {
                    return false;
                }
                LLVMManagedPointer pointer1 = LLVMTypes.asManagedPointer(pointerValue);
                if (!LLVMAS_FOREIGN_LIBRARY_.getUncached().isForeign(pointer1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the long-offset path only while some route is active and the fallback bit 0x40 is
     * clear. For example, a state of 0x06 takes executeGeneric_long0, while 0x00 (nothing seen
     * yet) or 0x42 takes the generic path, which can also handle a boxed or non-long offset.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
        int state_0 = this.state_0_;
        if ((state_0 & 0x40) == 0 && (state_0 & 0x7e) != 0) {
            return executeGeneric_long0(state_0, frame);
        }
        return executeGeneric_generic1(state_0, frame);
    }

    /**
     * Keeps the uncached foreign call out of compiled code; the uncached library stands in for the
     * per-entry foreignsLib_ that the cached route would pass.
     */
    @CompilerDirectives.TruffleBoundary
    private Object managedPointer1Boundary(int state_0, ManagedPointer1Data cache, LLVMManagedPointer pointer, long offset) {
        LLVMAsForeignLibrary uncached = LLVMAS_FOREIGN_LIBRARY_.getUncached();
        return doManagedPointer(pointer, offset, cache.asForeign_, uncached, cache.interop_, cache.exception1_, cache.exception2_, cache.exception3_);
    }

    /**
     * Same split as managedPointer1Boundary, but for the non-foreign route, passing the uncached
     * library as the last argument.
     */
    @CompilerDirectives.TruffleBoundary
    private Object managedPointer3Boundary(int state_0, ManagedPointer3Data cache, LLVMManagedPointer pointer, long offset) {
        LLVMAsForeignLibrary uncached = LLVMAS_FOREIGN_LIBRARY_.getUncached();
        return doManagedPointer(pointer, offset, cache.exception_, cache.managedBulk_, uncached);
    }

    /**
     * Fast path used while the offset has always been a long. ExplodeLoop unrolls the cache-list
     * walks, which is practical because each list holds at most three entries. Checks run in the
     * same order as executeAndSpecialize adds routes, and the first match returns.
     */
    @ExplodeLoop
    private Object executeGeneric_long0(int state, VirtualFrame frame) {
        int state_0 = state;
        Object pointerValue = pointerNode_.executeGeneric(frame);
        long offsetValue;
        try {
            // If the offset child yields something other than a long, compiled code built on that
            // assumption is invalidated and the boxed value is respecialized; a non-Long offset
            // ends at the 0x40 fallback, so later calls take executeGeneric_generic1.
            offsetValue = offsetNode_.executeI64(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(pointerValue, ex.getResult());
        }
        // After prepareForAOT the bits 0x2 and 0x40 are only preset, so the first interpreted call
        // is routed through executeAndSpecialize, which clears the state and rebuilds it from real
        // inputs.
        if (CompilerDirectives.inInterpreter() && (state_0 & 1) != 0) {
            return executeAndSpecialize(pointerValue, offsetValue);
        }
        if ((state_0 & 0x3e) != 0) {
            if ((state_0 & 2) != 0 && LLVMTypes.isNativePointer(pointerValue)) {
                return doAsBuffer(LLVMTypes.asNativePointer(pointerValue), offsetValue);
            }
            if ((state_0 & 0x3c) != 0 && LLVMTypes.isManagedPointer(pointerValue)) {
                LLVMManagedPointer pointer = LLVMTypes.asManagedPointer(pointerValue);
                if ((state_0 & 4) != 0) {
                    // Each entry's library must both accept this pointer and report it as foreign;
                    // a pointer whose library is absent from the list falls through to the later
                    // checks and, if none match, to respecialization.
                    for (ManagedPointer0Data managedPointer0_cache = this.managedPointer0_cache; managedPointer0_cache != null; managedPointer0_cache = managedPointer0_cache.next_) {
                        if (managedPointer0_cache.foreignsLib_.accepts(pointer) && managedPointer0_cache.foreignsLib_.isForeign(pointer)) {
                            return doManagedPointer(pointer, offsetValue, managedPointer0_cache.asForeign_,
                                    managedPointer0_cache.foreignsLib_, managedPointer0_cache.interop_, managedPointer0_cache.exception1_,
                                    managedPointer0_cache.exception2_, managedPointer0_cache.exception3_);
                        }
                    }
                }
                if ((state_0 & 8) != 0) {
                    ManagedPointer1Data managedPointer1_cache = this.managedPointer1_cache;
                    if (managedPointer1_cache != null) {
                        // The uncached library call runs with this node installed as the
                        // encapsulating node, so uncached code can find a calling node; the
                        // previous value is restored in finally even if the call throws.
                        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
                        Node prev = current.set(this);
                        try {
                            // The foreign check happens here, outside the boundary, so a
                            // non-foreign pointer can still reach the 0x10 and 0x20 checks below.
                            if (LLVMAS_FOREIGN_LIBRARY_.getUncached().isForeign(pointer)) {
                                return managedPointer1Boundary(state_0, managedPointer1_cache, pointer, offsetValue);
                            }
                        } finally {
                            current.set(prev);
                        }
                    }
                }
                if ((state_0 & 0x10) != 0) {
                    // Selects an entry whose library accepts the pointer and reports it as not
                    // foreign; these are served through the managed bulk access library rather
                    // than through a foreign object.
                    for (ManagedPointer2Data managedPointer2_cache = this.managedPointer2_cache; managedPointer2_cache != null; managedPointer2_cache = managedPointer2_cache.next_) {
                        if (managedPointer2_cache.foreignsLib_.accepts(pointer) && !managedPointer2_cache.foreignsLib_.isForeign(pointer)) {
                            return doManagedPointer(pointer, offsetValue, managedPointer2_cache.exception_, managedPointer2_cache.managedBulk_,
                                    managedPointer2_cache.foreignsLib_);
                        }
                    }
                }
                if ((state_0 & 0x20) != 0) {
                    ManagedPointer3Data managedPointer3_cache = this.managedPointer3_cache;
                    if (managedPointer3_cache != null) {
                        EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
                        Node prev = current.set(this);
                        try {
                            // Negated check mirrors the 0x8 block above: only pointers that are
                            // not foreign use the uncached bulk-access entry.
                            if (!LLVMAS_FOREIGN_LIBRARY_.getUncached().isForeign(pointer)) {
                                return managedPointer3Boundary(state_0, managedPointer3_cache, pointer, offsetValue);
                            }
                        } finally {
                            current.set(prev);
                        }
                    }
                }
            }
        }
        // No active route matched, for example a managed pointer from a new library while the list
        // still has room, so compiled code is dropped and the node respecializes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(pointerValue, offsetValue);
    }

    /**
     * Twin of managedPointer1Boundary for executeGeneric_generic1, where the offset has been
     * unboxed from a Long.
     */
    @CompilerDirectives.TruffleBoundary
    private Object managedPointer1Boundary0(int state_0, ManagedPointer1Data cache, LLVMManagedPointer pointer, long offset) {
        LLVMAsForeignLibrary uncached = LLVMAS_FOREIGN_LIBRARY_.getUncached();
        return doManagedPointer(pointer, offset, cache.asForeign_, uncached, cache.interop_, cache.exception1_, cache.exception2_, cache.exception3_);
    }

    /**
     * Twin of managedPointer3Boundary for executeGeneric_generic1.
     */
    @CompilerDirectives.TruffleBoundary
    private Object managedPointer3Boundary0(int state_0, ManagedPointer3Data cache, LLVMManagedPointer pointer, long offset) {
        LLVMAsForeignLibrary uncached = LLVMAS_FOREIGN_LIBRARY_.getUncached();
        return doManagedPointer(pointer, offset, cache.exception_, cache.managedBulk_, uncached);
    }

    /**
     * Generic path used before any route exists or once the fallback bit 0x40 is set. It evaluates
     * the offset as an Object, tries the same route checks as executeGeneric_long0 when the offset
     * is a Long, and otherwise tests the fallback guard.
     */
    @ExplodeLoop
    private Object executeGeneric_generic1(int state, VirtualFrame frame) {
        int state_0 = state;
        Object pointerValue = pointerNode_.executeGeneric(frame);
        Object offsetValue = offsetNode_.executeGeneric(frame);
        if (CompilerDirectives.inInterpreter() && (state_0 & 1) != 0) {
            return executeAndSpecialize(pointerValue, offsetValue);
        }
        if ((state_0 & 0x7e) != 0) {
            // The routes other than 0x40 all need a long offset, so the boxed value is checked and
            // unboxed once here.
            if ((state_0 & 0x3e) != 0 && offsetValue instanceof Long) {
                long longValue = (Long) offsetValue;
                if ((state_0 & 2) != 0 && LLVMTypes.isNativePointer(pointerValue)) {
                    return doAsBuffer(LLVMTypes.asNativePointer(pointerValue), longValue);
                }
                if ((state_0 & 0x3c) != 0 && LLVMTypes.isManagedPointer(pointerValue)) {
                    LLVMManagedPointer pointer = LLVMTypes.asManagedPointer(pointerValue);
                    if ((state_0 & 4) != 0) {
                        for (ManagedPointer0Data managedPointer0_cache = this.managedPointer0_cache; managedPointer0_cache != null; managedPointer0_cache = managedPointer0_cache.next_) {
                            if (managedPointer0_cache.foreignsLib_.accepts(pointer) && managedPointer0_cache.foreignsLib_.isForeign(pointer)) {
                                return doManagedPointer(pointer, longValue, managedPointer0_cache.asForeign_,
                                        managedPointer0_cache.foreignsLib_, managedPointer0_cache.interop_, managedPointer0_cache.exception1_,
                                        managedPointer0_cache.exception2_, managedPointer0_cache.exception3_);
                            }
                        }
                    }
                    if ((state_0 & 8) != 0) {
                        ManagedPointer1Data managedPointer1_cache = this.managedPointer1_cache;
                        if (managedPointer1_cache != null) {
                            EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
                            Node prev = current.set(this);
                            try {
                                if (LLVMAS_FOREIGN_LIBRARY_.getUncached().isForeign(pointer)) {
                                    return managedPointer1Boundary0(state_0, managedPointer1_cache, pointer, longValue);
                                }
                            } finally {
                                current.set(prev);
                            }
                        }
                    }
                    if ((state_0 & 0x10) != 0) {
                        for (ManagedPointer2Data managedPointer2_cache = this.managedPointer2_cache; managedPointer2_cache != null; managedPointer2_cache = managedPointer2_cache.next_) {
                            if (managedPointer2_cache.foreignsLib_.accepts(pointer)
                                    && !managedPointer2_cache.foreignsLib_.isForeign(pointer)) {
                                return doManagedPointer(pointer, longValue, managedPointer2_cache.exception_, managedPointer2_cache.managedBulk_,
                                        managedPointer2_cache.foreignsLib_);
                            }
                        }
                    }
                    if ((state_0 & 0x20) != 0) {
                        ManagedPointer3Data managedPointer3_cache = this.managedPointer3_cache;
                        if (managedPointer3_cache != null) {
                            EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
                            Node prev = current.set(this);
                            try {
                                if (!LLVMAS_FOREIGN_LIBRARY_.getUncached().isForeign(pointer)) {
                                    return managedPointer3Boundary0(state_0, managedPointer3_cache, pointer, longValue);
                                }
                            } finally {
                                current.set(prev);
                            }
                        }
                    }
                }
            }
            // Reached when no route matched. With 0x40 set and the guard confirming that no route
            // would claim the values, for example an offset that is an Integer, the call goes to
            // unsupported without respecializing.
            if ((state_0 & 0x40) != 0 && fallbackGuard_(state_0, pointerValue, offsetValue)) {
                return unsupported(pointerValue, offsetValue);
            }
        }
        // State 0, or a value that a not-yet-enabled route would take, ends here and is
        // specialized.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(pointerValue, offsetValue);
    }

    /**
     * Picks the route for the actual values, records its bit in state_0_ and builds the cached
     * helpers the route needs, then performs the operation. Routes are tried in a fixed order:
     * native buffer, cached foreign list, uncached foreign, cached non-foreign list, uncached
     * non-foreign, and finally unsupported.
     */
    private Object executeAndSpecialize(Object pointerValue, Object offsetValue) {
        int state_0 = this.state_0_;
        // An AOT-preset node has its state wiped to 0, so the preset bits 0x2 and 0x40 do not
        // survive the first real call.
        if ((state_0 & 1) != 0) {
            resetAOT_();
            state_0 = this.state_0_;
        }
        if (offsetValue instanceof Long) {
            long longValue = (Long) offsetValue;
            if (LLVMTypes.isNativePointer(pointerValue)) {
                LLVMNativePointer pointer = LLVMTypes.asNativePointer(pointerValue);
                // The native route needs no cached helpers, so setting bit 0x2 is the whole
                // specialization.
                this.state_0_ = state_0 | 2;
                return doAsBuffer(pointer, longValue);
            }
            if (LLVMTypes.isManagedPointer(pointerValue)) {
                LLVMManagedPointer pointer = LLVMTypes.asManagedPointer(pointerValue);
                // Once the uncached foreign route (0x8) is active, no new cached entries are
                // added; foreign pointers go straight to it.
                if ((state_0 & 8) == 0) {
                    while (true) {
                        int count = 0;
                        // Reads the list head with volatile semantics and counts the entries that
                        // do not match; count ends as the list length when nothing matches.
                        ManagedPointer0Data cache = MANAGED_POINTER0_CACHE_UPDATER.getVolatile(this);
                        ManagedPointer0Data original = cache;
                        for (; cache != null && (!cache.foreignsLib_.accepts(pointer) || !cache.foreignsLib_.isForeign(pointer)); cache = cache.next_) {
                            count++;
                        }
                        if (cache == null) {
                            LLVMAsForeignLibrary library = insert(LLVMAS_FOREIGN_LIBRARY_.create(pointer));
                            // A new entry is added only for a foreign pointer while the list holds
                            // fewer than three entries. For example, with three entries count is
                            // 3, cache stays null, the loop breaks, and the uncached route below
                            // takes over.
                            if (library.isForeign(pointer) && count < 3) {
                                // The new entry is prepended, with next_ pointing at the head read
                                // above, and becomes visible only if the compareAndSet below
                                // succeeds.
                                cache = insert(new ManagedPointer0Data(original));
                                cache.asForeign_ = cache.insert(LLVMAsForeignNode.create());
                                // Each cached helper must be non-null; a null here aborts
                                // specialization with a NullPointerException instead of storing an
                                // empty cache.
                                Objects.requireNonNull(cache.insert(library),
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'foreignsLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.foreignsLib_ = library;
                                // A dispatched interop library with its own limit of three
                                // receivers, used inside doManagedPointer on the foreign object.
                                InteropLibrary interop = cache.insert(INTEROP_LIBRARY_.createDispatched(3));
                                Objects.requireNonNull(interop,
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.interop_ = interop;
                                BranchProfile profile = BranchProfile.create();
                                Objects.requireNonNull(profile,
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'exception1' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.exception1_ = profile;
                                BranchProfile profile1 = BranchProfile.create();
                                Objects.requireNonNull(profile1,
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'exception2' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.exception2_ = profile1;
                                BranchProfile profile2 = BranchProfile.create();
                                Objects.requireNonNull(profile2,
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'exception3' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.exception3_ = profile2;
                                // If another thread replaced the head since it was read, the built
                                // entry is dropped and the whole search restarts against the new
                                // list.
                                if (!MANAGED_POINTER0_CACHE_UPDATER.compareAndSet(this, original, cache)) {
                                    continue;
                                }
                                state_0 |= 4;
                                this.state_0_ = state_0;
                            }
                        }
                        // Either an existing matching entry or the newly published one; null means
                        // the pointer was not foreign or the list is full.
                        if (cache != null) {
                            return doManagedPointer(pointer, longValue, cache.asForeign_, cache.foreignsLib_, cache.interop_, cache.exception1_, cache.exception2_, cache.exception3_);
                        }
                        break;
                    }
                }
                EncapsulatingNodeReference current = EncapsulatingNodeReference.getCurrent();
                Node prev = current.set(this);
                try {
                    // Uncached foreign route: taken once the cached list is full, or once 0x8 is
                    // already active.
                    LLVMAsForeignLibrary uncached = LLVMAS_FOREIGN_LIBRARY_.getUncached();
                    if (uncached.isForeign(pointer)) {
                        ManagedPointer1Data cache = insert(new ManagedPointer1Data());
                        cache.asForeign_ = cache.insert(LLVMAsForeignNode.create());
                        InteropLibrary interop = cache.insert(INTEROP_LIBRARY_.createDispatched(3));
                        Objects.requireNonNull(interop,
                                "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.interop_ = interop;
                        BranchProfile profile = BranchProfile.create();
                        Objects.requireNonNull(profile,
                                "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'exception1' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.exception1_ = profile;
                        BranchProfile profile1 = BranchProfile.create();
                        Objects.requireNonNull(profile1,
                                "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'exception2' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.exception2_ = profile1;
                        BranchProfile profile2 = BranchProfile.create();
                        Objects.requireNonNull(profile2,
                                "Specialization 'doManagedPointer(LLVMManagedPointer, long, LLVMAsForeignNode, LLVMAsForeignLibrary, InteropLibrary, BranchProfile, BranchProfile, BranchProfile)' cache 'exception3' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.exception3_ = profile2;
                        // Makes the entry's fields visible to other threads before the entry
                        // itself is published through managedPointer1_cache.
                        VarHandle.storeStoreFence();
                        managedPointer1_cache = cache;
                        // The cached foreign list is discarded together with its bit. The mask
                        // groups as (state_0 & ~4) | 8, so a state of 0x14 becomes 0x18.
                        managedPointer0_cache = null;
                        this.state_0_ = state_0 & ~4 | 8;
                        return doManagedPointer(pointer, longValue, cache.asForeign_, uncached, interop, profile, profile1,
                                profile2);
                    }
                } finally {
                    current.set(prev);
                }
                // Same cached-list logic as above, now for pointers that are not foreign; it is
                // skipped once the uncached non-foreign route (0x20) is active.
                if ((state_0 & 0x20) == 0) {
                    while (true) {
                        int count = 0;
                        ManagedPointer2Data cache = MANAGED_POINTER2_CACHE_UPDATER.getVolatile(this);
                        ManagedPointer2Data original = cache;
                        // An entry matches when its library accepts the pointer and reports it as
                        // not foreign, the inverse of the foreign list's test.
                        for (; cache != null && (!cache.foreignsLib_.accepts(pointer) || cache.foreignsLib_.isForeign(pointer)); cache = cache.next_) {
                            count++;
                        }
                        if (cache == null) {
                            LLVMAsForeignLibrary library = insert(LLVMAS_FOREIGN_LIBRARY_.create(pointer));
                            // Only non-foreign pointers are cached here, again with at most three
                            // entries; a full list falls through to the uncached route below.
                            if (!library.isForeign(pointer) && count < 3) {
                                cache = insert(new ManagedPointer2Data(original));
                                BranchProfile profile = BranchProfile.create();
                                Objects.requireNonNull(profile,
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, BranchProfile, LLVMManagedBulkAccessLibrary, LLVMAsForeignLibrary)' cache 'exception' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.exception_ = profile;
                                ManagedBulkAccessLibrary managedBulk = cache.insert(MANAGED_BULK_ACCESS_LIBRARY_.createDispatched(3));
                                Objects.requireNonNull(managedBulk,
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, BranchProfile, LLVMManagedBulkAccessLibrary, LLVMAsForeignLibrary)' cache 'managedBulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.managedBulk_ = managedBulk;
                                Objects.requireNonNull(cache.insert(library),
                                        "Specialization 'doManagedPointer(LLVMManagedPointer, long, BranchProfile, LLVMManagedBulkAccessLibrary, LLVMAsForeignLibrary)' cache 'foreignsLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                cache.foreignsLib_ = library;
                                // Same lost-race retry as for the foreign list.
                                if (!MANAGED_POINTER2_CACHE_UPDATER.compareAndSet(this, original, cache)) {
                                    continue;
                                }
                                state_0 |= 0x10;
                                this.state_0_ = state_0;
                            }
                        }
                        if (cache != null) {
                            return doManagedPointer(pointer, longValue, cache.exception_, cache.managedBulk_, cache.foreignsLib_);
                        }
                        break;
                    }
                }
                EncapsulatingNodeReference current1 = EncapsulatingNodeReference.getCurrent();
                Node prev1 = current1.set(this);
                try {
                    LLVMAsForeignLibrary uncached = LLVMAS_FOREIGN_LIBRARY_.getUncached();
                    // Any managed pointer reaching this point is not foreign, since foreign ones
                    // returned above, so the uncached bulk-access route is installed.
                    if (!uncached.isForeign(pointer)) {
                        ManagedPointer3Data cache = insert(new ManagedPointer3Data());
                        BranchProfile profile = BranchProfile.create();
                        Objects.requireNonNull(profile,
                                "Specialization 'doManagedPointer(LLVMManagedPointer, long, BranchProfile, LLVMManagedBulkAccessLibrary, LLVMAsForeignLibrary)' cache 'exception' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.exception_ = profile;
                        ManagedBulkAccessLibrary managedBulk = cache.insert(MANAGED_BULK_ACCESS_LIBRARY_.createDispatched(3));
                        Objects.requireNonNull(managedBulk,
                                "Specialization 'doManagedPointer(LLVMManagedPointer, long, BranchProfile, LLVMManagedBulkAccessLibrary, LLVMAsForeignLibrary)' cache 'managedBulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.managedBulk_ = managedBulk;
                        VarHandle.storeStoreFence();
                        managedPointer3_cache = cache;
                        // The cached non-foreign list is discarded with its bit; for example 0x18
                        // becomes 0x28.
                        managedPointer2_cache = null;
                        this.state_0_ = state_0 & ~0x10 | 0x20;
                        return doManagedPointer(pointer, longValue, profile, managedBulk, uncached);
                    }
                } finally {
                    current1.set(prev1);
                }
            }
        }
        // Values of any other shape, such as a non-Long offset or a pointer that is neither native
        // nor managed, enable the fallback and go to unsupported.
        this.state_0_ = state_0 | 0x40;
        return unsupported(pointerValue, offsetValue);
    }

    /**
     * Reports UNINITIALIZED with no route bits, MONOMORPHIC when exactly one route bit is set and
     * each cache list has at most one entry, and POLYMORPHIC otherwise.
     */
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if ((state_0 & 0x7e) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) clears the lowest set bit, so the result is zero only when a single route
        // bit is present. For example, 0x04 & 0x03 is 0, while 0x06 & 0x05 is 0x04.
        if ((state_0 & 0x7e & (state_0 & 0x7e) - 1) == 0) {
            ManagedPointer0Data managedPointer0_cache = this.managedPointer0_cache;
            ManagedPointer2Data managedPointer2_cache = this.managedPointer2_cache;
            if ((managedPointer0_cache == null || managedPointer0_cache.next_ == null)
                    && (managedPointer2_cache == null || managedPointer2_cache.next_ == null)) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Presets only the native-buffer and fallback routes, which need no per-receiver cached
     * helpers, and marks the node with bit 0x1 so a repeated call returns early. The assertion
     * requires the caller to hold the AST lock while an adoptable node is being changed.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        if ((state_0_ & 1) != 0) {
            return;
        }
        state_0_ |= 2;
        state_0_ |= 0x40;
        state_0_ |= 1;
    }

    /**
     * Clears every route and the AOT bit together, leaving the node uninitialized; it does nothing
     * on a node that was not AOT-prepared.
     */
    private void resetAOT_() {
        if ((state_0_ & 1) == 0) {
            return;
        }
        state_0_ = 0;
    }

    /**
     * Factory returning the node as its abstract type.
     */
    public static ManagedIntrinsicNode create(boolean flag, LLVMExpressionNode pointerNode,
            LLVMExpressionNode offsetNode) {
        return new ManagedForeignAccessNode(flag, pointerNode, offsetNode);
    }

    /**
     * One entry in the foreign-pointer cache list, holding the helpers one receiver library needs
     * for the foreign doManagedPointer overload. DenyReplace keeps it from being replaced in the
     * tree, and it reports NodeCost.NONE so getCost on the parent decides the cost.
     */
    @GeneratedBy(ManagedIntrinsicNode.class)
    @DenyReplace
    private static final class ManagedPointer0Data extends Node implements DSLSupport.SpecializationDataNode {
        /**
         * Older entry in the list, or null at the end; new entries are always prepended.
         */
        @Node.Child
        ManagedPointer0Data next_;
        @Node.Child
        LLVMAsForeignNode asForeign_;
        /**
         * Library created for the pointer that caused this entry; accepts() decides whether later
         * pointers can reuse the entry.
         */
        @Node.Child
        LLVMAsForeignLibrary foreignsLib_;
        @Node.Child
        InteropLibrary interop_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception1_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception2_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception3_;

        ManagedPointer0Data(ManagedPointer0Data next_) {
            this.next_ = next_;
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * Helpers for the uncached foreign route; unlike ManagedPointer0Data it holds no library,
     * because the uncached LLVMAsForeignLibrary is fetched at each call.
     */
    @GeneratedBy(ManagedIntrinsicNode.class)
    @DenyReplace
    private static final class ManagedPointer1Data extends Node implements DSLSupport.SpecializationDataNode {
        @Node.Child
        LLVMAsForeignNode asForeign_;
        @Node.Child
        InteropLibrary interop_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception1_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception2_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception3_;

        ManagedPointer1Data() {}

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * One entry in the non-foreign cache list, holding the profile, bulk-access library and
     * receiver library for the bulk-access doManagedPointer overload.
     */
    @GeneratedBy(ManagedIntrinsicNode.class)
    @DenyReplace
    private static final class ManagedPointer2Data extends Node implements DSLSupport.SpecializationDataNode {
        @Node.Child
        ManagedPointer2Data next_;
        @CompilerDirectives.CompilationFinal
        BranchProfile exception_;
        @Node.Child
        ManagedBulkAccessLibrary managedBulk_;
        /**
         * Created for the first pointer of this entry and matched by accepts() plus a false
         * isForeign result.
         */
        @Node.Child
        LLVMAsForeignLibrary foreignsLib_;

        ManagedPointer2Data(ManagedPointer2Data next_) {
            this.next_ = next_;
        }

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

    /**
     * Helpers for the uncached non-foreign route; the receiver library comes from getUncached() at
     * call time.
     */
    @GeneratedBy(ManagedIntrinsicNode.class)
    @DenyReplace
    private static final class ManagedPointer3Data extends Node implements DSLSupport.SpecializationDataNode {
        @CompilerDirectives.CompilationFinal
        BranchProfile exception_;
        @Node.Child
        ManagedBulkAccessLibrary managedBulk_;

        ManagedPointer3Data() {}

        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }
}
