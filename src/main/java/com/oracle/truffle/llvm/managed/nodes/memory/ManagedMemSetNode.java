/*
 * Fills length bytes with one value at an address that may be a native or a managed pointer.
 * doNative or doManaged is chosen from the pointer's runtime kind. Bit 2 of flags records the
 * native case with its NativeMemSetNode child, and bit 4 records the managed case with its bulk
 * access library. executeWithTarget dispatches on these bits and otherwise calls specialize, which
 * installs the child, sets the bit and does the fill. prepareForAOT installs both children in
 * advance, and the first interpreted call afterwards drops them through reset.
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
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeMemSetNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeMemSetNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(AbstractManagedMemSetNode.class)
public final class ManagedMemSetNode extends AbstractManagedMemSetNode implements GenerateAOT.Provider {

    private static final LibraryFactory<ManagedBulkAccessLibrary> bulkLibraryFactory = LibraryFactory.resolve(
                    ManagedBulkAccessLibrary.class);


    /**
     * Bit 1 marks ahead-of-time preparation, bit 2 the native case and bit 4 the managed case; 6
     * masks the two cases. Being compilation-final, any change must be preceded by invalidation of
     * compiled code.
     */
    @CompilerDirectives.CompilationFinal private int flags;

    /**
     * Child for native addresses; stored before bit 2 is set.
     */
    @Node.Child @SuppressWarnings("all") private NativeMemSetNode memSetNode;

    /**
     * Child for managed addresses; stored before bit 4 is set.
     */
    @Node.Child @SuppressWarnings("all") private ManagedBulkAccessLibrary managedBulk;

    private ManagedMemSetNode() {
    }

    /**
     * The native case is tested before the managed one. An address of a kind whose bit is clear,
     * or whose child is null, leads to deoptimization and re-specialization.
     */
    @Override
    public void executeWithTarget(Object addr, byte val, long length) {
        int state = this.flags;
        // In the interpreter, a node prepared ahead of time re-specializes so real inputs replace
        // the prepared children.
        if (CompilerDirectives.inInterpreter() && ((state & 1) != 0)) {
            specialize(addr, val, length);
            return;
        }
        {
            if ((state & 6) != 0) {
                if (((state & 2) != 0) && (LLVMTypes.isNativePointer(addr))) {
                    LLVMNativePointer a0_ = LLVMTypes.asNativePointer(addr);
                    NativeMemSetNode set__ = this.memSetNode;
                    if (set__ != null) {
                        doNative(a0_, val, length, set__);
                        return;
                    }
                }
                if (((state & 4) != 0) && (LLVMTypes.isManagedPointer(addr))) {
                    LLVMManagedPointer a1_ = LLVMTypes.asManagedPointer(addr);
                    ManagedBulkAccessLibrary bulk__ = this.managedBulk;
                    if (bulk__ != null) {
                        doManaged(a1_, val, length, bulk__);
                        return;
                    }
                }
            }
        }
        // Invalidation must come before specialize changes flags, so no compiled code keeps stale
        // bits.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(addr, val, length);
    }

    @SuppressWarnings("unused")
    private void specialize(Object addr, byte val, long length) {
        int state = this.flags;
        // State prepared ahead of time is dropped before specializing at runtime.
        if ((state & 1) != 0) {
            reset();
            state = this.flags;
        }
        if (LLVMTypes.isNativePointer(addr)) {
            LLVMNativePointer a0_ = LLVMTypes.asNativePointer(addr);
            NativeMemSetNode set__ = this.insert(NativeMemSetNodeGen.create());
            Objects.requireNonNull(set__, "Specialization 'doNative(LLVMNativePointer, byte, long, NativeMemSetNode)' cache 'memSet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Orders the initialization of the child node before its publication in the field.
            VarHandle.storeStoreFence();
            this.memSetNode = set__;
            this.flags = state = state | 2;
            doNative(a0_, val, length, set__);
            return;
        }
        if (LLVMTypes.isManagedPointer(addr)) {
            LLVMManagedPointer a1_ = LLVMTypes.asManagedPointer(addr);
            // The managed case uses a dispatched bulk library with a limit of 3 cached receivers,
            // adopted through insert.
            ManagedBulkAccessLibrary bulk__ = this.insert(bulkLibraryFactory.createDispatched(3));
            Objects.requireNonNull(bulk__, "Specialization 'doManaged(LLVMManagedPointer, byte, long, LLVMManagedBulkAccessLibrary)' cache 'bulkLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.managedBulk = bulk__;
            this.flags = state = state | 4;
            doManaged(a1_, val, length, bulk__);
            return;
        }
        // Reached for an address that is neither a native nor a managed pointer; the fill is not
        // performed.
        throw new UnsupportedSpecializationException(this, new Node[]{
                        null, null, null}, new Object[]{addr, val, length});
    }

    /**
     * With state 6 the masked bits give 6 & 5 = 4, not zero, so the cost is POLYMORPHIC; state 2
     * or 4 alone is MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = this.flags;
        if ((state & 6) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state & 6) & ((state & 6) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Installs both children and sets bits 2 and 4, so compiled code can run before real inputs
     * are seen.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // The AST lock must be held while the node is adoptable, because children are inserted
        // without invalidation.
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        if ((flags & 1) != 0) {
            // already prepared AOT
            return;
        }
        NativeMemSetNode memSet = this.insert(NativeMemSetNodeGen.create());
        Objects.requireNonNull(memSet, "Specialization 'doNative(LLVMNativePointer, byte, long, NativeMemSetNode)' cache 'memSet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.memSetNode = memSet;
        // The native child is cast to GenerateAOT.Provider without a check and prepared
        // recursively, one level deep.
        assert NodeUtil.assertRecursion(memSetNode, 1);
        ((GenerateAOT.Provider) memSetNode).prepareForAOT(language, root);
        flags |= 2;
        ManagedBulkAccessLibrary bulk = this.insert(bulkLibraryFactory.createDispatched(3));
        Objects.requireNonNull(bulk,
                        "Specialization 'doManaged(LLVMManagedPointer, byte, long, LLVMManagedBulkAccessLibrary)' cache 'bulkLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.managedBulk = bulk;
        // The bulk library is prepared only when it implements GenerateAOT.Provider.
        if (managedBulk instanceof GenerateAOT.Provider provider) {
            assert NodeUtil.assertRecursion(managedBulk, 1);
            provider.prepareForAOT(language, root);
        }
        flags |= 4;
        // Setting bit 1 last means the early return above happens only after full preparation.
        flags |= 1;
    }

    /**
     * Runs only when the ahead-of-time bit is set; it clears all flags and both children so
     * specialize starts from nothing.
     */
    @SuppressWarnings("all")
    private void reset() {
        if ((this.flags & 1) == 0) {
            // not prepared for AOT, nothing to reset
            return;
        }
        this.flags = 0;
        this.memSetNode = null;
        this.managedBulk = null;
    }

    public static AbstractManagedMemSetNode create() {
        return new ManagedMemSetNode();
    }

}
