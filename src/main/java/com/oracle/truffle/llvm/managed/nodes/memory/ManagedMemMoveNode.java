/*
 * Copies a block of memory between two pointers, each of which may be managed or native, by
 * choosing one of four copy routines from the runtime kinds of source and destination. The bits in
 * flags record which pairs have been seen, and a child node is kept for each pair.
 * executeWithTarget dispatches on those bits and falls back to specialize, which installs the
 * child for a new pair, sets its bit and performs the copy. prepareForAOT installs all four
 * children in advance; the first interpreted call after that drops them through reset and starts
 * specializing again. getCost derives the node cost from how many pair bits are set.
 */
package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeProfiledMemMove;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeProfiledMemMoveNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(AbstractManagedMemMoveNode.class)
public final class ManagedMemMoveNode extends AbstractManagedMemMoveNode implements GenerateAOT.Provider {

    /**
     * Resolved once for the class and shared by every instance; each specialization creates its
     * own dispatched library from it.
     */
    private static final LibraryFactory<ManagedBulkAccessLibrary> bulkLibraryFactory = LibraryFactory.resolve(
                    ManagedBulkAccessLibrary.class);


    /**
     * Bit 1 marks ahead-of-time preparation; bits 2, 4, 8 and 16 mark managed-to-managed,
     * managed-to-native, native-to-managed and native-to-native, and 30 masks those four. Being
     * compilation-final, compiled code treats it as a constant, so any change must first
     * invalidate compiled code.
     */
    @CompilerDirectives.CompilationFinal private int flags;

    /**
     * Child used when both source and destination are managed pointers; set together with bit 2.
     */
    @Node.Child @SuppressWarnings("all") private ManagedBulkAccessLibrary managedToManagedBulk;

    /**
     * Child for a managed source and a native destination; set together with bit 4.
     */
    @Node.Child @SuppressWarnings("all") private ManagedBulkAccessLibrary managedToNativeBulk;

    /**
     * Child for a native source and a managed destination; set together with bit 8.
     */
    @Node.Child @SuppressWarnings("all") private ManagedBulkAccessLibrary nativeToManagedBulk;

    /**
     * Child for native-to-native copies; set together with bit 16.
     */
    @Node.Child @SuppressWarnings("all") private NativeProfiledMemMove nativeMemMove;

    private ManagedMemMoveNode(DataLayout layout) {
        super(layout);
    }

    /**
     * Tests the source kind first and then the destination kind, and uses a pair only if its bit
     * is set and its child is non-null. Any other combination leaves compiled code and
     * re-specializes.
     */
    @Override
    public void executeWithTarget(Object dest, Object source, long length) {
        int state = this.flags;
        // After ahead-of-time preparation, the interpreted path re-specializes so the prepared
        // children are replaced by ones matching real inputs. Compiled code skips this and uses
        // the prepared children.
        if (CompilerDirectives.inInterpreter() && ((state & 1) != 0)) {
            specialize(dest, source, length);
            return;
        }
        {
            // Example: with state 18 (bits 2 and 16), a managed source with a native destination
            // fails the bit 4 test, both blocks are skipped, and control reaches the
            // deoptimization below.
            if ((state & 30) != 0) {
                if (((state & 6) != 0) && (LLVMTypes.isManagedPointer(source))) {
                    LLVMManagedPointer s0_ = LLVMTypes.asManagedPointer(source);
                    if (((state & 2) != 0) && (LLVMTypes.isManagedPointer(dest))) {
                        LLVMManagedPointer d0_ = LLVMTypes.asManagedPointer(dest);
                        ManagedBulkAccessLibrary bulk__ = this.managedToManagedBulk;
                        // The child is read into a local once; if it is null the call falls
                        // through to re-specialization instead of dispatching.
                        if (bulk__ != null) {
                            managedToManagedMemMove(d0_, s0_, length, bulk__);
                            return;
                        }
                    }
                    if (((state & 4) != 0) && (LLVMTypes.isNativePointer(dest))) {
                        LLVMNativePointer d1_ = LLVMTypes.asNativePointer(dest);
                        ManagedBulkAccessLibrary bulk__ = this.managedToNativeBulk;
                        if (bulk__ != null) {
                            managedToNativeMemMove(d1_, s0_, length, bulk__);
                            return;
                        }
                    }
                }
                if (((state & 24) != 0) && (LLVMTypes.isNativePointer(source))) {
                    LLVMNativePointer s1_ = LLVMTypes.asNativePointer(source);
                    if (((state & 8) != 0) && (LLVMTypes.isManagedPointer(dest))) {
                        LLVMManagedPointer d0_ = LLVMTypes.asManagedPointer(dest);
                        ManagedBulkAccessLibrary bulk__ = this.nativeToManagedBulk;
                        if (bulk__ != null) {
                            nativeToManagedMemMove(d0_, s1_, length, bulk__);
                            return;
                        }
                    }
                    if (((state & 16) != 0) && (LLVMTypes.isNativePointer(dest))) {
                        LLVMNativePointer d1_ = LLVMTypes.asNativePointer(dest);
                        NativeProfiledMemMove memMove__ = this.nativeMemMove;
                        if (memMove__ != null) {
                            nativeToNativeMemMove(d1_, s1_, length, memMove__);
                            return;
                        }
                    }
                }
            }
        }
        // Invalidates compiled code before specialize changes flags, so no compiled code keeps a
        // stale constant copy of the bits.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(dest, source, length);
    }


    /**
     * Bits are only added, so a node that meets several pointer pairs keeps every earlier case and
     * becomes polymorphic.
     */
    private void specialize(Object dest, Object source, long length) {
        int state = this.flags;
        // State prepared ahead of time is dropped before specializing at runtime.
        if ((state & 1) != 0) {
            reset();
            state = this.flags;
        }
        if (LLVMTypes.isManagedPointer(source)) {
            LLVMManagedPointer s0_ = LLVMTypes.asManagedPointer(source);
            if (LLVMTypes.isManagedPointer(dest)) {
                LLVMManagedPointer d0_ = LLVMTypes.asManagedPointer(dest);
                // insert adopts the new library as a child of this node. It is created with a
                // dispatch limit of 3 cached receivers.
                ManagedBulkAccessLibrary bulk__ = this.insert(bulkLibraryFactory.createDispatched(3));
                Objects.requireNonNull(bulk__, "Specialization 'managedToManagedMemMove(LLVMManagedPointer, LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Orders the initialization of the new child before the store that publishes it,
                // so another thread that reads the field sees a fully built child.
                VarHandle.storeStoreFence();
                this.managedToManagedBulk = bulk__;
                // The bit is set only after the child field is stored; the fast path also checks
                // for null, so a bit without its child is never dispatched.
                this.flags = state = state | 2;
                managedToManagedMemMove(d0_, s0_, length, bulk__);
                return;
            }
            if (LLVMTypes.isNativePointer(dest)) {
                LLVMNativePointer d1_ = LLVMTypes.asNativePointer(dest);
                ManagedBulkAccessLibrary bulk__ = this.insert(bulkLibraryFactory.createDispatched(3));
                Objects.requireNonNull(bulk__, "Specialization 'managedToNativeMemMove(LLVMNativePointer, LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.managedToNativeBulk = bulk__;
                this.flags = state = state | 4;
                managedToNativeMemMove(d1_, s0_, length, bulk__);
                return;
            }
        }
        if (LLVMTypes.isNativePointer(source)) {
            LLVMNativePointer s1_ = LLVMTypes.asNativePointer(source);
            if (LLVMTypes.isManagedPointer(dest)) {
                LLVMManagedPointer d0_ = LLVMTypes.asManagedPointer(dest);
                ManagedBulkAccessLibrary bulk__ = this.insert(bulkLibraryFactory.createDispatched(3));
                Objects.requireNonNull(bulk__, "Specialization 'nativeToManagedMemMove(LLVMManagedPointer, LLVMNativePointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.nativeToManagedBulk = bulk__;
                this.flags = state = state | 8;
                nativeToManagedMemMove(d0_, s1_, length, bulk__);
                return;
            }
            if (LLVMTypes.isNativePointer(dest)) {
                LLVMNativePointer d1_ = LLVMTypes.asNativePointer(dest);
                // Native-to-native copies use a NativeProfiledMemMove node in place of a bulk
                // access library.
                NativeProfiledMemMove memMove__ = this.insert(NativeProfiledMemMoveNodeGen.create());
                Objects.requireNonNull(memMove__, "Specialization 'nativeToNativeMemMove(LLVMNativePointer, LLVMNativePointer, long, NativeProfiledMemMove)' cache 'memMove' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.nativeMemMove = memMove__;
                this.flags = state = state | 16;
                nativeToNativeMemMove(d1_, s1_, length, memMove__);
                return;
            }
        }
        // Reached when either operand is neither a managed nor a native pointer. The node array is
        // all null because the operands do not come from child nodes.
        throw new UnsupportedSpecializationException(this, new Node[]{
                        null, null, null}, new Object[]{dest, source, length});
    }

    /**
     * A set of pair bits is a single bit exactly when x & (x - 1) is zero. For example, state 10
     * (bits 2 and 8) gives 10 & 9 = 8, so the cost is POLYMORPHIC, while state 2 gives 2 & 1 = 0,
     * so it is MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = this.flags;
        if ((state & 30) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state & 30) & ((state & 30) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Installs all four children in advance and sets every pair bit, so compiled code can run
     * before any input has been seen.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // The AST lock must be held whenever the node can be adopted, because the children are
        // inserted here without compiled-code invalidation.
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        if ((flags & 1) != 0) {
            // already prepared AOT
            return;
        }
        ManagedBulkAccessLibrary bulk = this.insert(bulkLibraryFactory.createDispatched(3));
        Objects.requireNonNull(bulk,
                        "Specialization 'managedToManagedMemMove(LLVMManagedPointer, LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.managedToManagedBulk = bulk;
        // The libraries are prepared in turn only if they implement GenerateAOT.Provider, and
        // assertRecursion limits the check to one level of recursion.
        if (managedToManagedBulk instanceof GenerateAOT.Provider provider) {
            assert NodeUtil.assertRecursion(managedToManagedBulk, 1);
            provider.prepareForAOT(language, root);
        }
        flags |= 2;
        ManagedBulkAccessLibrary bulk2 = this.insert(bulkLibraryFactory.createDispatched(3));
        Objects.requireNonNull(bulk2,
                        "Specialization 'managedToNativeMemMove(LLVMNativePointer, LLVMManagedPointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.managedToNativeBulk = bulk2;
        if (managedToNativeBulk instanceof GenerateAOT.Provider provider) {
            assert NodeUtil.assertRecursion(managedToNativeBulk, 1);
            provider.prepareForAOT(language, root);
        }
        flags |= 4;
        ManagedBulkAccessLibrary bulk3 = this.insert(bulkLibraryFactory.createDispatched(3));
        Objects.requireNonNull(bulk3,
                        "Specialization 'nativeToManagedMemMove(LLVMManagedPointer, LLVMNativePointer, long, LLVMManagedBulkAccessLibrary)' cache 'bulk' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.nativeToManagedBulk = bulk3;
        if (nativeToManagedBulk instanceof GenerateAOT.Provider provider) {
            assert NodeUtil.assertRecursion(nativeToManagedBulk, 1);
            provider.prepareForAOT(language, root);
        }
        flags |= 8;
        NativeProfiledMemMove memMove = this.insert(NativeProfiledMemMoveNodeGen.create());
        Objects.requireNonNull(memMove,
                        "Specialization 'nativeToNativeMemMove(LLVMNativePointer, LLVMNativePointer, long, NativeProfiledMemMove)' cache 'memMove' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.nativeMemMove = memMove;
        // Unlike the libraries, the native copy node is cast to GenerateAOT.Provider without a
        // check, so it must implement that interface.
        assert NodeUtil.assertRecursion(nativeMemMove, 1);
        ((GenerateAOT.Provider) nativeMemMove).prepareForAOT(language, root);
        flags |= 16;
        // Bit 1 is set last, so the early return above only triggers after every child has been
        // installed.
        flags |= 1;
    }

    /**
     * Clears all bits and children, but only when the ahead-of-time bit is set; otherwise it
     * leaves the node unchanged.
     */
    @SuppressWarnings("all")
    private void reset() {
        if ((this.flags & 1) == 0) {
            // not prepared for AOT, nothing to reset
            return;
        }
        this.flags = 0;
        this.managedToManagedBulk = null;
        this.managedToNativeBulk = null;
        this.nativeToManagedBulk = null;
        this.nativeMemMove = null;
    }

    /**
     * The layout is only passed on to the superclass constructor.
     */
    public static AbstractManagedMemMoveNode create(DataLayout layout) {
        return new ManagedMemMoveNode(layout);
    }

}
