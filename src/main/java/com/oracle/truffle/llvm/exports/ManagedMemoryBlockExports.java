/*
 * Makes ManagedMemoryBlock objects answer six Truffle libraries: native pointer conversion, typed
 * reads, typed writes, bulk operations, foreign-ness and interop. A static initializer registers
 * one LibraryExport per library. Each export creates one of two library nodes. A cached node
 * specializes on first use by setting bits in an int state and lazily inserting child nodes; an
 * uncached one re-evaluates the same guards on every call behind a TruffleBoundary, using uncached
 * helpers. Messages confirm that the receiver dispatches to ManagedMemoryAccess, cast it to
 * ManagedMemoryBlock and delegate to static methods of ManagedMemoryAccess and
 * ManagedPointerSupport.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.api.profiles.LoopConditionProfile;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMToPointerNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMToPointerNodeGen;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMAddressEqualsNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMAddressEqualsNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;

/**
 * Holder for the library factories shared by every export below and for the registration of those
 * exports; it has no instance state, and the private constructor keeps it from being instantiated.
 */
@GeneratedBy(ManagedMemoryAccess.class)
final class ManagedMemoryBlockExports {

    /**
     * Resolved once when the class initializes. Every cached and uncached library below uses it to
     * ask which export class a receiver dispatches to, and accepts() compares that answer with
     * ManagedMemoryAccess.class.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> dynamicDispatchFactory = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Source of dispatched write libraries: the fallback in CachedManagedWrite.writeDispatched and
     * the write children of compare, memset and memmoveFromNative. In uncached paths its
     * getUncached() instance is used instead.
     */
    private static final LibraryFactory<LLVMManagedWriteLibrary> managedWriteFactory = LibraryFactory.resolve(LLVMManagedWriteLibrary.class);
    /**
     * Used by memmove to ask whether the source object is foreign; that single answer decides
     * between the foreign copy path and the local copy path.
     */
    private static final LibraryFactory<LLVMAsForeignLibrary> foreignAsFactory = LibraryFactory.resolve(LLVMAsForeignLibrary.class);
    /**
     * Supplies the bulk access library handed to the foreign memmove path as its target library.
     */
    private static final LibraryFactory<ManagedBulkAccessLibrary> bulkAccessFactory = LibraryFactory.resolve(ManagedBulkAccessLibrary.class);
    /**
     * Supplies the read libraries used by compare and by memmoveToNative.
     */
    private static final LibraryFactory<LLVMManagedReadLibrary> managedReadFactory = LibraryFactory.resolve(LLVMManagedReadLibrary.class);

    static {
        // Registers the six exports against ManagedMemoryAccess, the class that the dispatch
        // library must report for a receiver before any of these exports accepts it. Registration
        // runs once, during static initialization of this class.
        LibraryExport.register(ManagedMemoryAccess.class, new NativeLibraryExport(), new ManagedReadExport(), new ManagedWriteExport(), new BulkAccessExport(), new AsForeignExport(), new InteropExport());
    }

    private ManagedMemoryBlockExports() {
    }

    /**
     * Export of LLVMNativeLibrary for ManagedMemoryBlock. The library system calls createCached or
     * createUncached, and both only forward to the typed factory methods, which assert the
     * receiver class before building a node.
     */
    @GeneratedBy(ManagedMemoryAccess.class)
    private static final class NativeLibraryExport extends LibraryExport<LLVMNativeLibrary> {

        private NativeLibraryExport() {
            super(LLVMNativeLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        /**
         * The assert states the precondition that only ManagedMemoryBlock receivers reach this
         * factory; with assertions disabled, a wrong receiver would instead fail later at the cast
         * inside a message.
         */
        protected LLVMNativeLibrary createUncachedNative(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedNativeLibrary(receiver);
        }

        protected LLVMNativeLibrary createCachedNative(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedNativeLibrary(receiver);
        }

        @Override
        protected Library createCached(Object receiver) {
            return createCachedNative(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            return createUncachedNative(receiver);
        }

        /**
         * Adoptable form of the native library. It carries no specialization state, so it always
         * reports MONOMORPHIC, and each message forwards straight to ManagedPointerSupport or
         * ManagedMemoryAccess.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        private static final class CachedNativeLibrary extends LLVMNativeLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected CachedNativeLibrary(Object receiver) {
                // insert adopts the dispatch library as a child of this node, so it becomes part
                // of the caller's tree; the uncached form keeps a non-adopted instance instead.
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                // Acceptance needs two things: the dispatch library must accept the receiver, and
                // its dispatch target must be exactly ManagedMemoryAccess.class. A receiver that
                // fails either test makes the caller use another library, so under the library
                // protocol the casts below see only ManagedMemoryBlock.
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Pointer status is decided by ManagedPointerSupport from the block alone; the
                // assert above is active only with assertions enabled, so without it a wrong
                // receiver surfaces as a ClassCastException here.
                return ManagedPointerSupport.isPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // May throw UnsupportedMessageException from ManagedPointerSupport.asPointer; the
                // exception passes through unchanged to the caller of the library message.
                return ManagedPointerSupport.asPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public LLVMNativePointer toNativePointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Unlike isPointer and asPointer, the conversion goes through ManagedMemoryAccess
                // and also receives this library node next to the block.
                return ManagedMemoryAccess.toNativePointer((ManagedMemoryBlock) receiver, this);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Shared, non-adoptable form of the native library. DenyReplace forbids rewriting it,
         * isAdoptable returns false, and each message runs behind a TruffleBoundary so compiled
         * callers call it rather than inline it; MEGAMORPHIC reflects that it makes no assumption
         * about its receiver.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        @DenyReplace
        private static final class UncachedNativeLibrary extends LLVMNativeLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedNativeLibrary(Object receiver) {
                // getUncached returns a dispatch library that is not inserted as a child,
                // consistent with this node never being adopted.
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                // Same two-part acceptance test as the cached form, evaluated behind a boundary
                // because the uncached dispatch library is not specialized.
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedPointerSupport.isPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedPointerSupport.asPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public LLVMNativePointer toNativePointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedMemoryAccess.toNativePointer((ManagedMemoryBlock) receiver, this);
            }
        }
    }

    /**
     * Export of LLVMManagedReadLibrary for ManagedMemoryBlock. The cached reader specializes each
     * read width on whether the access lies inside the block; the uncached reader evaluates the
     * same guards on every call.
     */
    @GeneratedBy(ManagedMemoryAccess.class)
    private static final class ManagedReadExport extends LibraryExport<LLVMManagedReadLibrary> {

        private ManagedReadExport() {
            super(LLVMManagedReadLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        protected LLVMManagedReadLibrary createUncachedRead(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedManagedRead(receiver);
        }

        protected LLVMManagedReadLibrary createCachedRead(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedManagedRead(receiver);
        }

        /**
         * createCached and createUncached are the hooks the library system calls; they only
         * forward to the typed factory methods above so the assertion on the receiver class runs
         * in both cases.
         */
        @Override
        protected Library createCached(Object receiver) {
            return createCachedRead(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            return createUncachedRead(receiver);
        }

        /**
         * Cached reader. specializationState packs two bits per read width: bits 0 and 1 for I8, 2
         * and 3 for I16, 4 and 5 for I32, 6 and 7 for I64, 8 and 9 for float, 10 and 11 for
         * double. The lower bit of each pair enables the in-bounds path and the higher one the
         * out-of-bounds path. Pointer reads use three bits, 12 to 14. The out-of-bounds paths of
         * all widths share one readNode child.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        private static final class CachedManagedRead extends LLVMManagedReadLibrary {

            @Child private DynamicDispatchLibrary dispatch;
            /**
             * CompilationFinal lets compiled code treat these bits as constants; each change
             * happens only after transferToInterpreterAndInvalidate, which discards compiled code
             * that was built on the old value.
             */
            @CompilationFinal private int specializationState;
            /**
             * Shared by the out-of-bounds path of every read width and by the pointer fallback.
             * Whichever slow path needs it first creates it, the others reuse it, and once set it
             * is never replaced.
             */
            @Child private ManagedMemoryOperations.ManagedForeignRead readNode;
            /**
             * Child used only by the pointer fallback, where it works together with readNode.
             */
            @Child private LLVMToPointerNode toPointerNode;

            protected CachedManagedRead(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public byte readI8(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Cached libraries must be adopted into a tree before they run; this assertion
                // fails when the node is called without having been inserted, which matters
                // because the slow paths insert children under it.
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // The field is read once into a local, so every check in this call sees the same
                // bits even if a slow path on another thread changes the field meanwhile.
                int state = this.specializationState;
                // Testing both I8 bits at once sends an uninitialized node straight to the slow
                // path. For example, with state 0b01 only in-bounds reads have been seen: an
                // out-of-bounds offset fails the first branch, finds bit 0b10 clear, and falls
                // through to respecialize.
                if ((state & 0b11) != 0) {
                    if ((state & 0b1) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I8_SIZE)) {
                        return ManagedMemoryAccess.ByteRead.read(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    // The null test on readNode covers a thread that sees the state bit before the
                    // child reference; in that case the call drops to the slow path instead of
                    // using a missing child.
                    if ((state & 0b10) != 0 && (read = this.readNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I8_SIZE)) {
                        return ManagedMemoryAccess.ByteRead.readOther(receiver0, offset, read);
                    }
                }
                // Reached when no enabled path matches. Leaving compiled code and invalidating it
                // first means the slow path can change state and children without compiled code
                // still relying on the old values.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readI8Slow(receiver0, offset);
            }

            /**
             * Tries the paths in declaration order: in bounds first, then out of bounds. The two
             * guards negate the same isInBounds call, so the final throw is reached only if that
             * call gives different answers between the two tests.
             */
            private byte readI8Slow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I8_SIZE)) {
                        // OR-ing the bit keeps any path enabled before. A node that sees both
                        // in-bounds and out-of-bounds offsets ends with 0b11, and getCost then
                        // reports POLYMORPHIC.
                        this.specializationState = state = state | 0b1;
                        return ManagedMemoryAccess.ByteRead.read(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I8_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                // The foreign read child is created only the first time any read
                                // width goes out of bounds; later widths find it in readNode and
                                // skip this block.
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    // The check guards the rule that a shared cache may never be
                                    // null, because null in readNode marks the uninitialized state
                                    // that every path tests for.
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        // The field is tested again so that a child created by an earlier call is
                        // kept; the fence makes the new child's initialization visible before
                        // other threads can read the reference.
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        // Set only after readNode is stored, so a thread that sees bit 0b10 and a
                        // non-null readNode always finds a fully built child.
                        this.specializationState = state = state | 0b10;
                        return ManagedMemoryAccess.ByteRead.readOther(receiver, offset, read);
                    }
                }
                // The null entries mean no argument came from a child node; the exception reports
                // receiver and offset as the values no path accepted.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            /**
             * Only the two I8 bits count. Example: 0b01 or 0b10 leaves one bit, x & (x - 1) is 0,
             * so MONOMORPHIC; 0b11 gives 0b11 & 0b10 = 0b10, which is not 0, so POLYMORPHIC; 0
             * means UNINITIALIZED. The bits of the other read widths and of pointer reads never
             * change the result.
             */
            @Override
            public NodeCost getCost() {
                int state = this.specializationState;
                if ((state & 0b11) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if (((state & 0b11) & ((state & 0b11) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }

            @Override
            public short readI16(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                // Uses 0b100 for in-bounds and 0b1000 for out-of-bounds, the I8 pair shifted up
                // two places, so 16-bit reads specialize independently of 8-bit ones; isInBounds
                // checks I16_SIZE bytes from offset.
                if ((state & 0b1100) != 0) {
                    if ((state & 0b100) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I16_SIZE)) {
                        return ManagedMemoryAccess.ShortRead.read(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    if ((state & 0b1000) != 0 && (read = this.readNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I16_SIZE)) {
                        return ManagedMemoryAccess.ShortRead.readOther(receiver0, offset, read);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readI16Slow(receiver0, offset);
            }

            /**
             * Same order and sharing as readI8Slow. If an 8-bit read already created readNode,
             * this method reuses it and only adds bit 0b1000.
             */
            private short readI16Slow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I16_SIZE)) {
                        this.specializationState = state = state | 0b100;
                        return ManagedMemoryAccess.ShortRead.read(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I16_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        this.specializationState = state = state | 0b1000;
                        return ManagedMemoryAccess.ShortRead.readOther(receiver, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            public int readI32(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                // Bits 0b10000 and 0b100000 belong to 32-bit reads; the span checked for bounds is
                // I32_SIZE bytes starting at offset.
                if ((state & 0b110000) != 0) {
                    if ((state & 0b10000) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I32_SIZE)) {
                        return ManagedMemoryAccess.IntRead.read(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    if ((state & 0b100000) != 0 && (read = this.readNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I32_SIZE)) {
                        return ManagedMemoryAccess.IntRead.readOther(receiver0, offset, read);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readI32Slow(receiver0, offset);
            }

            /**
             * Mirrors the narrower slow paths: an in-bounds span sets 0b10000, an out-of-bounds
             * span ensures the shared readNode exists and sets 0b100000.
             */
            private int readI32Slow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I32_SIZE)) {
                        this.specializationState = state = state | 0b10000;
                        return ManagedMemoryAccess.IntRead.read(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I32_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        this.specializationState = state = state | 0b100000;
                        return ManagedMemoryAccess.IntRead.readOther(receiver, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            /**
             * Declared to return Object, passing through whatever ManagedMemoryAccess.LongRead
             * produces; bits 0b1000000 and 0b10000000 select its in-bounds and out-of-bounds
             * paths.
             */
            @Override
            public Object readGenericI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                if ((state & 0b11000000) != 0) {
                    if ((state & 0b1000000) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I64_SIZE)) {
                        return ManagedMemoryAccess.LongRead.read(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    if ((state & 0b10000000) != 0 && (read = this.readNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I64_SIZE)) {
                        return ManagedMemoryAccess.LongRead.readOther(receiver0, offset, read);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readI64Slow(receiver0, offset);
            }

            /**
             * Named readI64Slow but serves readGenericI64. It checks I64_SIZE bytes from offset
             * and sets bit 6 or bit 7.
             */
            private Object readI64Slow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I64_SIZE)) {
                        this.specializationState = state = state | 0b1000000;
                        return ManagedMemoryAccess.LongRead.read(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.I64_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        this.specializationState = state = state | 0b10000000;
                        return ManagedMemoryAccess.LongRead.readOther(receiver, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            public float readFloat(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                // Float reads use bits 8 and 9 (0b100000000 and 0b1000000000) with FLOAT_SIZE as
                // the span; the value is returned as a primitive float.
                if ((state & 0b1100000000) != 0) {
                    if ((state & 0b100000000) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.FLOAT_SIZE)) {
                        return ManagedMemoryAccess.FloatRead.read(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    if ((state & 0b1000000000) != 0 && (read = this.readNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.FLOAT_SIZE)) {
                        return ManagedMemoryAccess.FloatRead.readOther(receiver0, offset, read);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readFloatSlow(receiver0, offset);
            }

            /**
             * Specializes float reads like the integer ones; the shared readNode may already exist
             * from any other width's out-of-bounds read.
             */
            private float readFloatSlow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.FLOAT_SIZE)) {
                        this.specializationState = state = state | 0b100000000;
                        return ManagedMemoryAccess.FloatRead.read(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.FLOAT_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        this.specializationState = state = state | 0b1000000000;
                        return ManagedMemoryAccess.FloatRead.readOther(receiver, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            public double readDouble(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                // Double reads use bits 10 and 11; DOUBLE_SIZE bytes from offset decide which path
                // applies.
                if ((state & 0b110000000000) != 0) {
                    if ((state & 0b10000000000) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.DOUBLE_SIZE)) {
                        return ManagedMemoryAccess.DoubleRead.read(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    if ((state & 0b100000000000) != 0 && (read = this.readNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.DOUBLE_SIZE)) {
                        return ManagedMemoryAccess.DoubleRead.readOther(receiver0, offset, read);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readDoubleSlow(receiver0, offset);
            }

            /**
             * Same two-step specialization for doubles: bit 0b10000000000 in bounds, bit
             * 0b100000000000 otherwise, the latter reusing readNode.
             */
            private double readDoubleSlow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.DOUBLE_SIZE)) {
                        this.specializationState = state = state | 0b10000000000;
                        return ManagedMemoryAccess.DoubleRead.read(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.DOUBLE_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        this.specializationState = state = state | 0b100000000000;
                        return ManagedMemoryAccess.DoubleRead.readOther(receiver, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            /**
             * Pointer reads have three paths, on bits 12, 13 and 14: a native read when the span
             * is in bounds, a managed read when isManagedPointer holds at the offset, and a
             * fallback through readNode and toPointerNode when neither holds.
             */
            @Override
            public LLVMPointer readPointer(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                // The mask 0b111000000000000 tests all three pointer bits at once; with none set
                // the call goes straight to the slow path.
                if ((state & 0b111000000000000) != 0) {
                    if ((state & 0b1000000000000) != 0 && ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.POINTER_SIZE)) {
                        return ManagedMemoryAccess.PointerRead.readPointerNative(receiver0, offset);
                    }
                    // In this fast path the managed branch is tested only after the native one,
                    // and is taken only when bit 13 is set, whatever isInBounds says for this
                    // call.
                    if ((state & 0b10000000000000) != 0 && ManagedMemoryAccess.isManagedPointer(receiver0, offset)) {
                        return ManagedMemoryAccess.PointerRead.readPointerManaged(receiver0, offset);
                    }
                    ManagedMemoryOperations.ManagedForeignRead read;
                    LLVMToPointerNode toPointer;
                    // The fallback requires both children and the negation of both other guards,
                    // so it never serves an offset that one of the first two paths could take.
                    if ((state & 0b100000000000000) != 0 && (read = this.readNode) != null && (toPointer = this.toPointerNode) != null && !ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.POINTER_SIZE) && !ManagedMemoryAccess.isManagedPointer(receiver0, offset)) {
                        return ManagedMemoryAccess.PointerRead.read(receiver0, offset, read, toPointer);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return readPointerSlow(receiver0, offset);
            }

            /**
             * Tries the three paths in order: in bounds, managed pointer, then the fallback. The
             * fallback guard is the conjunction of both negations, so the throw is reached only if
             * the two guard calls answer differently between tests.
             */
            private LLVMPointer readPointerSlow(ManagedMemoryBlock receiver, long offset) {
                int state = this.specializationState;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.POINTER_SIZE)) {
                        this.specializationState = state = state | 0b1000000000000;
                        return ManagedMemoryAccess.PointerRead.readPointerNative(receiver, offset);
                    }
                }
                {
                    if (ManagedMemoryAccess.isManagedPointer(receiver, offset)) {
                        this.specializationState = state = state | 0b10000000000000;
                        return ManagedMemoryAccess.PointerRead.readPointerManaged(receiver, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver, offset, MemoryAccessBase.POINTER_SIZE) && !ManagedMemoryAccess.isManagedPointer(receiver, offset)) {
                        ManagedMemoryOperations.ManagedForeignRead read = this.readNode;
                        if (read == null) {
                            {
                                read = this.insert(ManagedMemoryNodes.ManagedForeignReadNode.create());
                                if (read == null) {
                                    throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode, LLVMToPointerNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.readNode == null) {
                            VarHandle.storeStoreFence();
                            this.readNode = read;
                        }
                        // Unlike readNode, this child belongs to the pointer fallback alone. It is
                        // checked for null and published with a fence before bit 0b100000000000000
                        // lets the fast path read toPointerNode.
                        LLVMToPointerNode toPointer = this.insert(LLVMToPointerNodeGen.create());
                        Objects.requireNonNull(toPointer, "Specialization 'doOther(ManagedMemoryBlock, long, OptimizedFallbackReadNode, LLVMToPointerNode)' cache 'toPointer' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.toPointerNode = toPointer;
                        this.specializationState = state = state | 0b100000000000000;
                        return ManagedMemoryAccess.PointerRead.read(receiver, offset, read, toPointer);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            public boolean isReadable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Readability depends only on whether the block is accessible, not on any offset,
                // so no state bit is involved.
                return ManagedMemoryAccess.isAccessible(receiver0);
            }

        }

        /**
         * Uncached reader. Every call re-evaluates the guards in the same order as the cached slow
         * paths and takes uncached helper nodes instead of stored children, so it keeps no state
         * between calls.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        @DenyReplace
        private static final class UncachedManagedRead extends LLVMManagedReadLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedManagedRead(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public byte readI8(Object receiver, long offset) {
                // Unlike the cached reader there is no assertAdopted here, since this node is
                // never adopted.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I8_SIZE)) {
                        return ManagedMemoryAccess.ByteRead.read(receiver0, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I8_SIZE)) {
                        // The uncached foreign read helper takes the place of the cached readNode
                        // child, so each out-of-bounds read uses the same helper instance without
                        // creating children.
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        return ManagedMemoryAccess.ByteRead.readOther(receiver0, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public short readI16(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I16_SIZE)) {
                        // In-bounds 16-bit reads go straight to ShortRead.read; the out-of-bounds
                        // branch below uses the uncached foreign reader.
                        return ManagedMemoryAccess.ShortRead.read(receiver0, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I16_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        return ManagedMemoryAccess.ShortRead.readOther(receiver0, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public int readI32(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I32_SIZE)) {
                        // Same two guards as the cached readI32, evaluated anew on every call.
                        return ManagedMemoryAccess.IntRead.read(receiver0, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I32_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        return ManagedMemoryAccess.IntRead.readOther(receiver0, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public Object readGenericI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I64_SIZE)) {
                        // The in-bounds guard uses I64_SIZE, so a span of eight bytes must lie
                        // inside the block for the direct read.
                        return ManagedMemoryAccess.LongRead.read(receiver0, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.I64_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        return ManagedMemoryAccess.LongRead.readOther(receiver0, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public float readFloat(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.FLOAT_SIZE)) {
                        // Float reads follow the same in-bounds or foreign-read split with
                        // FLOAT_SIZE as the span.
                        return ManagedMemoryAccess.FloatRead.read(receiver0, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.FLOAT_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        return ManagedMemoryAccess.FloatRead.readOther(receiver0, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public double readDouble(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.DOUBLE_SIZE)) {
                        // Double reads follow the same split with DOUBLE_SIZE as the span.
                        return ManagedMemoryAccess.DoubleRead.read(receiver0, offset);
                    }
                }
                {
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.DOUBLE_SIZE)) {
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        return ManagedMemoryAccess.DoubleRead.readOther(receiver0, offset, read);
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public LLVMPointer readPointer(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    // Native read first, exactly as in the cached slow path, so an in-bounds
                    // offset never reaches the managed check.
                    if (ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.POINTER_SIZE)) {
                        return ManagedMemoryAccess.PointerRead.readPointerNative(receiver0, offset);
                    }
                }
                {
                    if (ManagedMemoryAccess.isManagedPointer(receiver0, offset)) {
                        return ManagedMemoryAccess.PointerRead.readPointerManaged(receiver0, offset);
                    }
                }
                {
                    // Both the foreign reader and the pointer converter are the uncached
                    // instances; nothing is inserted because this node cannot adopt children.
                    if (!ManagedMemoryAccess.isInBounds(receiver0, offset, MemoryAccessBase.POINTER_SIZE) && !ManagedMemoryAccess.isManagedPointer(receiver0, offset)) {
                        ManagedMemoryOperations.ManagedForeignRead read = ManagedMemoryNodes.ManagedForeignReadNode.getUncached();
                        LLVMToPointerNode toPointer = LLVMToPointerNodeGen.getUncached();
                        return ManagedMemoryAccess.PointerRead.read(receiver0, offset, read, toPointer);
                    }
                }
                // As in the cached reader, reached only if the guard calls answer differently
                // between tests.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{receiver, offset});
            }

            @Override
            @TruffleBoundary
            public boolean isReadable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Same accessibility test as the cached isReadable, behind a boundary.
                return ManagedMemoryAccess.isAccessible(receiver0);
            }

        }
    }

    /**
     * Export of LLVMManagedWriteLibrary for ManagedMemoryBlock. Each typed write has one
     * specialization, except writeGenericI64, which distinguishes Long values from LLVMPointer
     * values.
     */
    @GeneratedBy(ManagedMemoryAccess.class)
    private static final class ManagedWriteExport extends LibraryExport<LLVMManagedWriteLibrary> {

        private ManagedWriteExport() {
            super(LLVMManagedWriteLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        protected LLVMManagedWriteLibrary createUncachedWrite(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedManagedWrite(receiver);
        }

        protected LLVMManagedWriteLibrary createCachedWrite(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedManagedWrite(receiver);
        }

        @Override
        protected Library createCached(Object receiver) {
            return createCachedWrite(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            return createUncachedWrite(receiver);
        }

        /**
         * Cached writer. State bits: 0b1 and 0b10 for the Long and LLVMPointer cases of
         * writeGenericI64, then one bit each for I8 (0b100), I16 (0b1000), I32 (0b10000), I64
         * (0b100000), float (0b1000000), double (0b10000000) and pointer (0b100000000). All writes
         * share updateNode; the two pointer paths also share nativeProfile.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        private static final class CachedManagedWrite extends LLVMManagedWriteLibrary {

            @Child private DynamicDispatchLibrary dispatch;
            /**
             * Holds the dispatched library that handles receivers this export does not accept. It
             * is null until the first such call.
             */
            @Child private LLVMManagedWriteLibrary writeDispatchNode;
            @CompilationFinal private int specializationState;
            /**
             * Shared ManagedAccess child passed to every ManagedMemoryAccess write; whichever
             * write specializes first creates it, and later writes only set their own bit.
             */
            @Child private ManagedMemoryOperations.ManagedAccess updateNode;
            /**
             * ConditionProfile shared by writePointer and the pointer case of writeGenericI64. It
             * is CompilationFinal, not a child, because a profile is not a node.
             */
            @CompilationFinal private ConditionProfile nativeProfile;

            protected CachedManagedWrite(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            // Dispatched write library used for receivers this export does not accept.
            private LLVMManagedWriteLibrary writeDispatched(Object receiver) {
                LLVMManagedWriteLibrary writeNode = this.writeDispatchNode;
                if (writeNode == null) {
                    // Invalidation comes before the child is inserted, so compiled code that saw
                    // the field as null is discarded. createDispatched(1) makes a dispatched write
                    // library that caches one receiver type before going generic.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.writeDispatchNode = writeNode = this.insert(managedWriteFactory.createDispatched(1));
                }
                return writeNode;
            }

            @Override
            public void writeGenericI64(Object receiver, long offset, Object value) {
                // The assertion inlines the accepts condition; the if below still calls accepts,
                // and any receiver that fails goes to the dispatched write library instead of the
                // cast.
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    int state = this.specializationState;
                    // Example: after only Long values the state is 0b01. An LLVMPointer value then
                    // skips the first branch, finds 0b10 clear and respecializes, leaving 0b11 so
                    // both value types stay on the fast path.
                    if ((state & 0b11) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects;
                        if ((state & 0b1) != 0 && value instanceof Long) {
                            long value1 = (long) value;
                            {
                                updateObjects = this.updateNode;
                                if (updateObjects != null) {
                                    // Long values go to doLong with the shared updater; if
                                    // updateNode is still null the call falls through to the slow
                                    // path.
                                    ManagedMemoryAccess.WriteGenericI64.doLong(receiver0, offset, value1, updateObjects);
                                    return;
                                }
                            }
                        }
                        LLVMPointer pointer;
                        ConditionProfile nativeProfile;
                        if ((state & 0b10) != 0 && value instanceof LLVMPointer) {
                            pointer = (LLVMPointer) value;
                            nativeProfile = this.nativeProfile;
                            if (nativeProfile != null) {
                                {
                                    updateObjects = this.updateNode;
                                    if (updateObjects != null) {
                                        // Pointer values need both the shared profile and the
                                        // updater; either one missing sends the call to the slow
                                        // path.
                                        ManagedMemoryAccess.WriteGenericI64.doNativePointer(receiver0, offset, pointer, nativeProfile, updateObjects);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeGenericI64Slow(receiver0, offset, value);
                    return;
                }
                {
                    // A receiver that this export does not accept is written through the
                    // dispatched library, which chooses the export matching that receiver.
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeGenericI64(receiver, offset, value);
                }
            }

            /**
             * Checks Long before LLVMPointer. A value of any other type, including null since
             * instanceof is false for null, ends in UnsupportedSpecializationException with
             * receiver, offset and value.
             */
            private void writeGenericI64Slow(ManagedMemoryBlock receiver, long offset, Object value) {
                int state = this.specializationState;
                {
                    long value1;
                    ManagedMemoryOperations.ManagedAccess updateObjects;
                    if (value instanceof Long) {
                        value1 = (long) value;
                        updateObjects = this.updateNode;
                        if (updateObjects == null) {
                            {
                                // Reused if any other write has already created the updater;
                                // otherwise created here and inserted under this node.
                                updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                                if (updateObjects == null) {
                                    throw new IllegalStateException("Specialization 'doLong(ManagedMemoryBlock, long, long, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.updateNode == null) {
                            VarHandle.storeStoreFence();
                            this.updateNode = updateObjects;
                        }
                        this.specializationState = state = state | 0b1;
                        ManagedMemoryAccess.WriteGenericI64.doLong(receiver, offset, value1, updateObjects);
                        return;
                    }
                }
                {
                    LLVMPointer pointer;
                    ConditionProfile nativeProfile;
                    if (value instanceof LLVMPointer) {
                        pointer = (LLVMPointer) value;
                        nativeProfile = this.nativeProfile;
                        // Created only if no pointer write has made the profile yet; writePointer
                        // may already have done so, and then the same profile is reused.
                        if (nativeProfile == null) {
                            {
                                nativeProfile = ConditionProfile.create();
                                if (nativeProfile == null) {
                                    throw new IllegalStateException("Specialization 'doNativePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, OptimizedUpdateObjectsNode)' contains a shared cache with name 'isNative' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        // The fence publishes the profile before other threads can see the field;
                        // the updater is handled the same way below before the state bit is set.
                        if (this.nativeProfile == null) {
                            VarHandle.storeStoreFence();
                            this.nativeProfile = nativeProfile;
                        }
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects == null) {
                            {
                                updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                                if (updateObjects == null) {
                                    throw new IllegalStateException("Specialization 'doNativePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                        }
                        if (this.updateNode == null) {
                            VarHandle.storeStoreFence();
                            this.updateNode = updateObjects;
                        }
                        // Set last, after both shared caches are published, so the fast path finds
                        // non-null profile and updater once it sees bit 0b10.
                        this.specializationState = state = state | 0b10;
                        ManagedMemoryAccess.WriteGenericI64.doNativePointer(receiver, offset, pointer, nativeProfile, updateObjects);
                        return;
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, new Object[]{receiver, offset, value});
            }

            /**
             * Only the two writeGenericI64 bits count; the single-path typed writes never change
             * the reported cost.
             */
            @Override
            public NodeCost getCost() {
                int state = this.specializationState;
                if ((state & 0b11) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if (((state & 0b11) & ((state & 0b11) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }

            /**
             * Writability, like readability, depends only on the block being accessible;
             * unaccepted receivers are asked through the dispatched library.
             */
            @Override
            public boolean isWritable(Object receiver) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    return ManagedMemoryAccess.isAccessible(receiver0);
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    return writeNode.isWritable(receiver);
                }
            }

            /**
             * One specialization, bit 0b100, which also needs updateNode. The byte goes to
             * ManagedMemoryAccess.doWrite without a bounds test here, so how the offset is handled
             * is up to that method.
             */
            @Override
            public void writeI8(Object receiver, long offset, byte value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b100) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects != null) {
                            ManagedMemoryAccess.doWrite(receiver0, offset, value, updateObjects);
                            return;
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeI8Slow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeI8(receiver, offset, value);
                }
            }

            /**
             * No guard to choose, so it always specializes: it creates or reuses updateNode, sets
             * bit 0b100 and writes; no UnsupportedSpecializationException is possible.
             */
            private void writeI8Slow(ManagedMemoryBlock receiver, long offset, byte value) {
                int state = this.specializationState;
                {
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writeI8(ManagedMemoryBlock, long, byte, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b100;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, updateObjects);
                }
            }

            /**
             * 16-bit writes use bit 0b1000 and the same shared updater as every other write.
             */
            @Override
            public void writeI16(Object receiver, long offset, short value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b1000) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects != null) {
                            ManagedMemoryAccess.doWrite(receiver0, offset, value, updateObjects);
                            return;
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeI16Slow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeI16(receiver, offset, value);
                }
            }

            /**
             * Creates the updater only if no other write created it, then enables bit 0b1000 and
             * performs the write.
             */
            private void writeI16Slow(ManagedMemoryBlock receiver, long offset, short value) {
                int state = this.specializationState;
                {
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writeI16(ManagedMemoryBlock, long, short, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b1000;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, updateObjects);
                }
            }

            /**
             * 32-bit writes use bit 0b10000.
             */
            @Override
            public void writeI32(Object receiver, long offset, int value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b10000) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects != null) {
                            ManagedMemoryAccess.doWrite(receiver0, offset, value, updateObjects);
                            return;
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeI32Slow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeI32(receiver, offset, value);
                }
            }

            /**
             * Same lazy creation of the shared updater, followed by bit 0b10000 and the write.
             */
            private void writeI32Slow(ManagedMemoryBlock receiver, long offset, int value) {
                int state = this.specializationState;
                {
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writeI32(ManagedMemoryBlock, long, int, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b10000;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, updateObjects);
                }
            }

            /**
             * Typed 64-bit writes use bit 0b100000, separate from the two writeGenericI64 bits
             * even though both end in 64-bit stores.
             */
            @Override
            public void writeI64(Object receiver, long offset, long value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b100000) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects != null) {
                            ManagedMemoryAccess.doWrite(receiver0, offset, value, updateObjects);
                            return;
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeI64Slow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeI64(receiver, offset, value);
                }
            }

            /**
             * Enables bit 0b100000 after making sure the shared updater exists.
             */
            private void writeI64Slow(ManagedMemoryBlock receiver, long offset, long value) {
                int state = this.specializationState;
                {
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writeI64(ManagedMemoryBlock, long, long, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b100000;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, updateObjects);
                }
            }

            /**
             * Float writes use bit 0b1000000.
             */
            @Override
            public void writeFloat(Object receiver, long offset, float value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b1000000) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects != null) {
                            ManagedMemoryAccess.doWrite(receiver0, offset, value, updateObjects);
                            return;
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeFloatSlow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeFloat(receiver, offset, value);
                }
            }

            /**
             * Enables bit 0b1000000 after making sure the shared updater exists.
             */
            private void writeFloatSlow(ManagedMemoryBlock receiver, long offset, float value) {
                int state = this.specializationState;
                {
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writeFloat(ManagedMemoryBlock, long, float, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b1000000;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, updateObjects);
                }
            }

            /**
             * Double writes use bit 0b10000000.
             */
            @Override
            public void writeDouble(Object receiver, long offset, double value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b10000000) != 0) {
                        ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                        if (updateObjects != null) {
                            ManagedMemoryAccess.doWrite(receiver0, offset, value, updateObjects);
                            return;
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writeDoubleSlow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writeDouble(receiver, offset, value);
                }
            }

            /**
             * Enables bit 0b10000000 after making sure the shared updater exists.
             */
            private void writeDoubleSlow(ManagedMemoryBlock receiver, long offset, double value) {
                int state = this.specializationState;
                {
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writeDouble(ManagedMemoryBlock, long, double, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b10000000;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, updateObjects);
                }
            }

            /**
             * Pointer writes use bit 0b100000000 and need both nativeProfile and updateNode; if
             * either is still null, as a thread racing a slow path may see, the call goes to the
             * slow path.
             */
            @Override
            public void writePointer(Object receiver, long offset, LLVMPointer value) {
                assert this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0;
                if (accepts(receiver)) {
                    assert assertAdopted(this);
                    receiver0 = (ManagedMemoryBlock) receiver;
                    if ((this.specializationState & 0b100000000) != 0) {
                        ConditionProfile nativeProfile = this.nativeProfile;
                        if (nativeProfile != null) {
                            ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                            if (updateObjects != null) {
                                ManagedMemoryAccess.doWrite(receiver0, offset, value, nativeProfile, updateObjects);
                                return;
                            }
                        }
                    }
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    writePointerSlow(receiver0, offset, value);
                    return;
                }
                {
                    LLVMManagedWriteLibrary writeNode = writeDispatched(receiver);
                    writeNode.writePointer(receiver, offset, value);
                }
            }

            /**
             * Ensures the profile first, then the updater, reusing each if writeGenericI64 already
             * created it, and sets bit 0b100000000 only after both are published.
             */
            private void writePointerSlow(ManagedMemoryBlock receiver, long offset, LLVMPointer value) {
                int state = this.specializationState;
                {
                    ConditionProfile nativeProfile = this.nativeProfile;
                    if (nativeProfile == null) {
                        {
                            nativeProfile = ConditionProfile.create();
                            if (nativeProfile == null) {
                                throw new IllegalStateException("Specialization 'writePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, OptimizedUpdateObjectsNode)' contains a shared cache with name 'isNative' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.nativeProfile == null) {
                        VarHandle.storeStoreFence();
                        this.nativeProfile = nativeProfile;
                    }
                    ManagedMemoryOperations.ManagedAccess updateObjects = this.updateNode;
                    if (updateObjects == null) {
                        {
                            updateObjects = this.insert(ManagedMemoryNodes.ManagedAccessNode.create());
                            if (updateObjects == null) {
                                throw new IllegalStateException("Specialization 'writePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, OptimizedUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                    }
                    if (this.updateNode == null) {
                        VarHandle.storeStoreFence();
                        this.updateNode = updateObjects;
                    }
                    this.specializationState = state = state | 0b100000000;
                    ManagedMemoryAccess.doWrite(receiver, offset, value, nativeProfile, updateObjects);
                }
            }

        }

        /**
         * Uncached writer. It has no dispatched fallback: a receiver that is not accepted fails
         * the assertion or, with assertions disabled, the cast.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        @DenyReplace
        private static final class UncachedManagedWrite extends LLVMManagedWriteLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedManagedWrite(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public void writeGenericI64(Object receiver, long offset, Object value) {
                // Same value-type order as the cached slow path: Long first, then LLVMPointer,
                // otherwise an exception.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    long value1;
                    if (value instanceof Long) {
                        value1 = (long) value;
                        // The uncached ManagedAccess helper replaces the cached updateNode on
                        // every call.
                        ManagedMemoryAccess.WriteGenericI64.doLong(receiver0, offset, value1, ManagedMemoryNodes.ManagedAccessNode.getUncached());
                        return;
                    }
                }
                {
                    LLVMPointer pointer;
                    if (value instanceof LLVMPointer) {
                        pointer = (LLVMPointer) value;
                        // ConditionProfile.getUncached gives a profile that gathers no data,
                        // matching a node that keeps no state.
                        ManagedMemoryAccess.WriteGenericI64.doNativePointer(receiver0, offset, pointer, ConditionProfile.getUncached(), ManagedMemoryNodes.ManagedAccessNode.getUncached());
                        return;
                    }
                }
                // A value that is neither Long nor LLVMPointer, or is null, matches no case and is
                // reported here with all three arguments.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, new Object[]{receiver, offset, value});
            }

            @Override
            @TruffleBoundary
            public boolean isWritable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Same accessibility check as the cached isWritable, but an unaccepted receiver is
                // not redirected.
                return ManagedMemoryAccess.isAccessible(receiver0);
            }

            @Override
            @TruffleBoundary
            public void writeI8(Object receiver, long offset, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Every typed write below follows this shape: cast, then doWrite with the uncached
                // updater and no state.
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public void writeI16(Object receiver, long offset, short value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public void writeI32(Object receiver, long offset, int value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public void writeI64(Object receiver, long offset, long value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public void writeFloat(Object receiver, long offset, float value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public void writeDouble(Object receiver, long offset, double value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public void writePointer(Object receiver, long offset, LLVMPointer value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Pointer writes add the uncached profile, as writeGenericI64 does for its pointer
                // case.
                ManagedMemoryAccess.doWrite(receiver0, offset, value, ConditionProfile.getUncached(), ManagedMemoryNodes.ManagedAccessNode.getUncached());
            }

        }
    }

    /**
     * Export of ManagedBulkAccessLibrary for ManagedMemoryBlock: memmove between blocks or from
     * foreign sources, typed compare, memset, copies to and from native memory, size and release.
     */
    @GeneratedBy(ManagedMemoryAccess.class)
    private static final class BulkAccessExport extends LibraryExport<ManagedBulkAccessLibrary> {

        private BulkAccessExport() {
            super(ManagedBulkAccessLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        protected ManagedBulkAccessLibrary createUncachedBulk(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedBulkAccess(receiver);
        }

        protected ManagedBulkAccessLibrary createCachedBulk(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedBulkAccess(receiver);
        }

        @Override
        protected Library createCached(Object receiver) {
            return createCachedBulk(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            return createUncachedBulk(receiver);
        }

        /**
         * Cached bulk library. State bits: 0b1 foreign memmove, 0b10 local memmove, 0b100 to
         * 0b1000000 compare for byte, short, int, long and pointer, 0b10000000 memset, 0b100000000
         * memmoveToNative, 0b1000000000 memmoveFromNative. Paths that need several children keep
         * them in one wrapper node, so a single field store publishes all of them together.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        private static final class CachedBulkAccess extends ManagedBulkAccessLibrary {

            @Child private DynamicDispatchLibrary dispatch;
            @CompilationFinal private int specializationState;
            /**
             * Shared by the long and pointer compare paths. Whichever specializes first creates
             * it, inserted under its own access wrapper rather than under this node.
             */
            @Child private LLVMAddressEqualsNode.Operation addressEqualsNode;
            @Child private ForeignCopyNode foreignCopyNode;
            @Child private LocalCopyNode localCopyNode;
            @Child private ByteAccessNode byteAccessNode;
            @Child private ShortAccessNode shortAccessNode;
            @Child private IntAccessNode intAccessNode;
            @Child private LongAccessNode longAccessNode;
            @Child private PointerAccessNode pointerAccessNode;
            /**
             * Write library of the memset path, paired with memsetProfile; both must be set for
             * the fast path.
             */
            @Child private LLVMManagedWriteLibrary memsetWrite;
            @CompilationFinal private LoopConditionProfile memsetProfile;
            /**
             * Read library and profile of memmoveToNative; both are created together in its slow
             * path.
             */
            @Child private LLVMManagedReadLibrary memmoveReadNative;
            @CompilationFinal private LoopConditionProfile memmoveReadProfile;
            /**
             * Write library and profile of memmoveFromNative, created together in its slow path.
             */
            @Child private LLVMManagedWriteLibrary memmoveWriteNative;
            @CompilationFinal private LoopConditionProfile memmoveWriteProfile;

            protected CachedBulkAccess(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            /**
             * The path depends on whether source is foreign, as decided by the cached foreignLib.
             * The two guards negate each other, so once both bits are set every source takes one
             * of the fast paths.
             */
            @Override
            public void memmove(Object receiver, long offset, Object source, long sourceOffset, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                if ((state & 0b11) != 0) {
                    ForeignCopyNode copy;
                    // The wrapper field is read before its child, so a thread that sees the bit
                    // but not yet the wrapper falls through to the slow path.
                    if ((state & 0b1) != 0 && (copy = this.foreignCopyNode) != null && copy.foreignLib.isForeign(source)) {
                        ManagedMemoryAccess.Memmove.doForeign(receiver0, offset, source, sourceOffset, length, copy.foreignLib, copy.targetLib);
                        return;
                    }
                    LocalCopyNode copy1;
                    if ((state & 0b10) != 0 && (copy1 = this.localCopyNode) != null && !copy1.foreignLib.isForeign(source)) {
                        ManagedMemoryAccess.Memmove.doLocal(receiver0, offset, source, sourceOffset, length, copy1.foreignLib, copy1.memmoveManaged);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                memmoveSlow(receiver0, offset, source, sourceOffset, length);
            }

            private void memmoveSlow(ManagedMemoryBlock receiver, long offset, Object source, long sourceOffset, long length) {
                int state = this.specializationState;
                {
                    // A dispatched foreign library with a limit of three receiver types is created
                    // first to test the source. It is inserted under this node for the test, then
                    // adopted by the wrapper below.
                    LLVMAsForeignLibrary foreignLib1 = this.insert(foreignAsFactory.createDispatched(3));
                    if (foreignLib1.isForeign(source)) {
                        // The wrapper gathers the foreign test library and the target bulk library
                        // so that one assignment to foreignCopyNode makes both visible.
                        ForeignCopyNode copy = this.insert(new ForeignCopyNode());
                        LLVMAsForeignLibrary foreignLib = copy.insert(foreignLib1);
                        Objects.requireNonNull(foreignLib, "Specialization 'memmoveForeign(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, LLVMManagedBulkAccessLibrary)' cache 'foreignLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        copy.foreignLib = foreignLib;
                        ManagedBulkAccessLibrary targetLib = copy.insert(bulkAccessFactory.createDispatched(3));
                        Objects.requireNonNull(targetLib, "Specialization 'memmoveForeign(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, LLVMManagedBulkAccessLibrary)' cache 'targetLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        copy.targetLib = targetLib;
                        // Publishes the wrapper with both children set before foreignCopyNode is
                        // stored, then bit 0b1 enables the fast path.
                        VarHandle.storeStoreFence();
                        this.foreignCopyNode = copy;
                        this.specializationState = state = state | 0b1;
                        ManagedMemoryAccess.Memmove.doForeign(receiver, offset, source, sourceOffset, length, foreignLib1, targetLib);
                        return;
                    }
                }
                {
                    // The local branch creates its own test library rather than reusing the one
                    // from the foreign branch.
                    LLVMAsForeignLibrary foreignLib1 = this.insert(foreignAsFactory.createDispatched(3));
                    if (!foreignLib1.isForeign(source)) {
                        LocalCopyNode copy = this.insert(new LocalCopyNode());
                        LLVMAsForeignLibrary foreignLib = copy.insert(foreignLib1);
                        Objects.requireNonNull(foreignLib, "Specialization 'memmoveLocal(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, MemmoveManaged)' cache 'foreignLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        copy.foreignLib = foreignLib;
                        // The local path copies through a Memmove node, kept in the wrapper next
                        // to the test library.
                        ManagedMemoryOperations.Memmove memmoveManaged = copy.insert(ManagedMemoryNodes.MemmoveNode.create());
                        Objects.requireNonNull(memmoveManaged, "Specialization 'memmoveLocal(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, MemmoveManaged)' cache 'memmoveManaged' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        copy.memmoveManaged = memmoveManaged;
                        // Same publication order as the foreign path: children, fence, wrapper
                        // field, then bit 0b10.
                        VarHandle.storeStoreFence();
                        this.localCopyNode = copy;
                        this.specializationState = state = state | 0b10;
                        ManagedMemoryAccess.Memmove.doLocal(receiver, offset, source, sourceOffset, length, foreignLib1, memmoveManaged);
                        return;
                    }
                }
                // Reached only if the two isForeign calls give different answers for the same
                // source.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null}, new Object[]{receiver, offset, source, sourceOffset, length});
            }

            /**
             * Only the two memmove bits count, so compare, memset and the native copies leave the
             * reported cost unchanged.
             */
            @Override
            public NodeCost getCost() {
                int state = this.specializationState;
                if ((state & 0b11) == 0) {
                    return NodeCost.UNINITIALIZED;
                } else if (((state & 0b11) & ((state & 0b11) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }

            /**
             * Selects a path by the boxed types of value1 and value2, which must both be Byte,
             * Short, Integer, Long or LLVMPointer. Mixed pairs such as Byte with Short match
             * nothing. Byte, short and int compare with a read and a write library; long and
             * pointer also use the shared addressEqualsNode.
             */
            @Override
            public CompareExchangeBase.ManagedEqualsOperation compare(Object receiver, long offset, Object value1, Object value2) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                int state = this.specializationState;
                // 0b1111100 covers the five compare bits, 2 to 6; with none set, the slow path
                // chooses and creates the matching wrapper.
                if ((state & 0b1111100) != 0) {
                    ByteAccessNode node;
                    if ((state & 0b100) != 0 && value1 instanceof Byte) {
                        byte value11 = (byte) value1;
                        if (value2 instanceof Byte) {
                            byte value21 = (byte) value2;
                            node = this.byteAccessNode;
                            if (node != null) {
                                return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value11, value21, node.readNode, node.writeNode);
                            }
                        }
                    }
                    ShortAccessNode node1;
                    if ((state & 0b1000) != 0 && value1 instanceof Short) {
                        short value12 = (short) value1;
                        if (value2 instanceof Short) {
                            short value22 = (short) value2;
                            node1 = this.shortAccessNode;
                            if (node1 != null) {
                                return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value12, value22, node1.readNode, node1.writeNode);
                            }
                        }
                    }
                    IntAccessNode node2;
                    if ((state & 0b10000) != 0 && value1 instanceof Integer) {
                        int value13 = (int) value1;
                        if (value2 instanceof Integer) {
                            int value23 = (int) value2;
                            node2 = this.intAccessNode;
                            if (node2 != null) {
                                return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value13, value23, node2.readNode, node2.writeNode);
                            }
                        }
                    }
                    LongAccessNode node3;
                    if ((state & 0b100000) != 0 && value1 instanceof Long) {
                        long value14 = (long) value1;
                        if (value2 instanceof Long) {
                            long value24 = (long) value2;
                            node3 = this.longAccessNode;
                            if (node3 != null) {
                                LLVMAddressEqualsNode.Operation operation;
                                // The long path needs both its wrapper and the shared equality
                                // node; a missing one sends the call to the slow path.
                                if ((operation = this.addressEqualsNode) != null) {
                                    return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value14, value24, node3.readNode, node3.writeNode, operation);
                                }
                            }
                        }
                    }
                    LLVMPointer value15;
                    LLVMPointer value25;
                    PointerAccessNode node4;
                    if ((state & 0b1000000) != 0 && value1 instanceof LLVMPointer) {
                        value15 = (LLVMPointer) value1;
                        if (value2 instanceof LLVMPointer) {
                            value25 = (LLVMPointer) value2;
                            node4 = this.pointerAccessNode;
                            if (node4 != null) {
                                LLVMAddressEqualsNode.Operation operation;
                                if ((operation = this.addressEqualsNode) != null) {
                                    return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value15, value25, node4.readNode, node4.writeNode, operation);
                                }
                            }
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return doManagedSlow(receiver0, offset, value1, value2);
            }

            /**
             * Checks types in the order byte, short, int, long, pointer. Each case creates its
             * wrapper with dispatched read and write libraries of limit one, publishes it, and
             * only then sets its bit.
             */
            private CompareExchangeBase.ManagedEqualsOperation doManagedSlow(ManagedMemoryBlock receiver, long offset, Object value1, Object value2) {
                int state = this.specializationState;
                {
                    byte value11;
                    byte value21;
                    if (value1 instanceof Byte) {
                        value11 = (byte) value1;
                        if (value2 instanceof Byte) {
                            value21 = (byte) value2;
                            ByteAccessNode node = this.insert(new ByteAccessNode());
                            LLVMManagedReadLibrary read = node.insert(managedReadFactory.createDispatched(1));
                            Objects.requireNonNull(read, "Specialization 'doManaged(ManagedMemoryBlock, long, byte, byte, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.readNode = read;
                            LLVMManagedWriteLibrary write = node.insert(managedWriteFactory.createDispatched(1));
                            Objects.requireNonNull(write, "Specialization 'doManaged(ManagedMemoryBlock, long, byte, byte, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.writeNode = write;
                            VarHandle.storeStoreFence();
                            this.byteAccessNode = node;
                            this.specializationState = state = state | 0b100;
                            // The same read and write children just stored in the wrapper are
                            // passed on, so this first call and later fast-path calls use the same
                            // libraries.
                            return ManagedMemoryAccess.Compare.doManaged(receiver, offset, value11, value21, read, write);
                        }
                    }
                }
                {
                    short value12;
                    short value22;
                    if (value1 instanceof Short) {
                        value12 = (short) value1;
                        if (value2 instanceof Short) {
                            value22 = (short) value2;
                            ShortAccessNode node = this.insert(new ShortAccessNode());
                            LLVMManagedReadLibrary read = node.insert(managedReadFactory.createDispatched(1));
                            Objects.requireNonNull(read, "Specialization 'doManaged(ManagedMemoryBlock, long, short, short, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.readNode = read;
                            LLVMManagedWriteLibrary write = node.insert(managedWriteFactory.createDispatched(1));
                            Objects.requireNonNull(write, "Specialization 'doManaged(ManagedMemoryBlock, long, short, short, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.writeNode = write;
                            VarHandle.storeStoreFence();
                            this.shortAccessNode = node;
                            this.specializationState = state = state | 0b1000;
                            return ManagedMemoryAccess.Compare.doManaged(receiver, offset, value12, value22, read, write);
                        }
                    }
                }
                {
                    int value13;
                    int value23;
                    if (value1 instanceof Integer) {
                        value13 = (int) value1;
                        if (value2 instanceof Integer) {
                            value23 = (int) value2;
                            IntAccessNode node = this.insert(new IntAccessNode());
                            LLVMManagedReadLibrary read = node.insert(managedReadFactory.createDispatched(1));
                            Objects.requireNonNull(read, "Specialization 'doManaged(ManagedMemoryBlock, long, int, int, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.readNode = read;
                            LLVMManagedWriteLibrary write = node.insert(managedWriteFactory.createDispatched(1));
                            Objects.requireNonNull(write, "Specialization 'doManaged(ManagedMemoryBlock, long, int, int, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.writeNode = write;
                            VarHandle.storeStoreFence();
                            this.intAccessNode = node;
                            this.specializationState = state = state | 0b10000;
                            return ManagedMemoryAccess.Compare.doManaged(receiver, offset, value13, value23, read, write);
                        }
                    }
                }
                {
                    long value14;
                    long value24;
                    if (value1 instanceof Long) {
                        value14 = (long) value1;
                        if (value2 instanceof Long) {
                            value24 = (long) value2;
                            LongAccessNode node = this.insert(new LongAccessNode());
                            LLVMManagedReadLibrary read = node.insert(managedReadFactory.createDispatched(1));
                            Objects.requireNonNull(read, "Specialization 'doManaged(ManagedMemoryBlock, long, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.readNode = read;
                            LLVMManagedWriteLibrary write = node.insert(managedWriteFactory.createDispatched(1));
                            Objects.requireNonNull(write, "Specialization 'doManaged(ManagedMemoryBlock, long, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.writeNode = write;
                            // Reuses the equality node if the pointer compare already made one; a
                            // new one is inserted under the long wrapper, not under this library
                            // node.
                            LLVMAddressEqualsNode.Operation addressEquals = this.addressEqualsNode;
                            if (addressEquals == null) {
                                addressEquals = node.insert(LLVMAddressEqualsNodeGen.OperationNodeGen.create());
                                if (addressEquals == null) {
                                    throw new IllegalStateException("Specialization 'doManaged(ManagedMemoryBlock, long, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' contains a shared cache with name 'eqNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                            // No fence precedes this store. The fence right after also orders it
                            // before the wrapper and state stores, and the fast path checks both
                            // fields for null anyway.
                            if (this.addressEqualsNode == null) {
                                this.addressEqualsNode = addressEquals;
                            }
                            VarHandle.storeStoreFence();
                            this.longAccessNode = node;
                            this.specializationState = state = state | 0b100000;
                            return ManagedMemoryAccess.Compare.doManaged(receiver, offset, value14, value24, read, write, addressEquals);
                        }
                    }
                }
                {
                    LLVMPointer value15;
                    LLVMPointer value25;
                    if (value1 instanceof LLVMPointer) {
                        value15 = (LLVMPointer) value1;
                        if (value2 instanceof LLVMPointer) {
                            value25 = (LLVMPointer) value2;
                            // Same construction as the long case; whichever of the two runs first
                            // supplies addressEqualsNode for the other.
                            PointerAccessNode node = this.insert(new PointerAccessNode());
                            LLVMManagedReadLibrary read = node.insert(managedReadFactory.createDispatched(1));
                            Objects.requireNonNull(read, "Specialization 'doManaged(ManagedMemoryBlock, long, LLVMPointer, LLVMPointer, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.readNode = read;
                            LLVMManagedWriteLibrary write = node.insert(managedWriteFactory.createDispatched(1));
                            Objects.requireNonNull(write, "Specialization 'doManaged(ManagedMemoryBlock, long, LLVMPointer, LLVMPointer, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            node.writeNode = write;
                            LLVMAddressEqualsNode.Operation addressEquals = this.addressEqualsNode;
                            if (addressEquals == null) {
                                addressEquals = node.insert(LLVMAddressEqualsNodeGen.OperationNodeGen.create());
                                if (addressEquals == null) {
                                    throw new IllegalStateException("Specialization 'doManaged(ManagedMemoryBlock, long, LLVMPointer, LLVMPointer, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' contains a shared cache with name 'eqNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                            if (this.addressEqualsNode == null) {
                                this.addressEqualsNode = addressEquals;
                            }
                            VarHandle.storeStoreFence();
                            this.pointerAccessNode = node;
                            this.specializationState = state = state | 0b1000000;
                            return ManagedMemoryAccess.Compare.doManaged(receiver, offset, value15, value25, read, write, addressEquals);
                        }
                    }
                }
                // Reached for mismatched or unsupported value types, and for null values, since
                // instanceof rejects null.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, new Object[]{receiver, offset, value1, value2});
            }

            @Override
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Foreign status comes from the block itself through ManagedMemoryAccess, with no
                // state or children.
                return ManagedMemoryAccess.isForeign(receiver0);
            }

            @Override
            public boolean isBulkCopyable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Whether the block allows bulk copying is decided by ManagedMemoryAccess from the
                // block alone.
                return ManagedMemoryAccess.isBulkCopyable(receiver0);
            }

            @Override
            public long getSize(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // The size comes from ManagedMemoryAccess; nothing here checks it against offsets
                // or lengths.
                return ManagedMemoryAccess.getSize(receiver0);
            }

            /**
             * One specialization on bit 0b10000000, needing both the write library and the loop
             * profile; either being null sends the call to the slow path.
             */
            @Override
            public void memset(Object receiver, long offset, long length, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                LLVMManagedWriteLibrary write;
                LoopConditionProfile profile;
                if ((this.specializationState & 0b10000000) != 0 && (write = this.memsetWrite) != null && (profile = this.memsetProfile) != null) {
                    ManagedMemoryAccess.memset(receiver0, offset, length, value, write, profile);
                    return;
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                memsetSlow(receiver0, offset, length, value);
            }

            /**
             * No guard, so it always specializes: it creates the dispatched write library and the
             * loop profile, publishes each behind a fence, sets the bit and runs the memset.
             */
            private void memsetSlow(ManagedMemoryBlock receiver, long offset, long length, byte value) {
                int state = this.specializationState;
                {
                    // Limit one: the write library caches a single receiver type before it turns
                    // generic.
                    LLVMManagedWriteLibrary write = this.insert(managedWriteFactory.createDispatched(1));
                    Objects.requireNonNull(write, "Specialization 'memset(ManagedMemoryBlock, long, long, byte, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.memsetWrite = write;
                    LoopConditionProfile profile = LoopConditionProfile.create();
                    Objects.requireNonNull(profile, "Specialization 'memset(ManagedMemoryBlock, long, long, byte, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'profile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.memsetProfile = profile;
                    this.specializationState = state = state | 0b10000000;
                    ManagedMemoryAccess.memset(receiver, offset, length, value, write, profile);
                }
            }

            /**
             * Same shape as memset, on bit 0b100000000 with a read library, since copying to
             * native memory reads from the block.
             */
            @Override
            public void memmoveToNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                LLVMManagedReadLibrary read;
                LoopConditionProfile profile;
                if ((this.specializationState & 0b100000000) != 0 && (read = this.memmoveReadNative) != null && (profile = this.memmoveReadProfile) != null) {
                    ManagedMemoryAccess.memmoveToNative(receiver0, offset, pointer, length, read, profile);
                    return;
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                memmoveToNativeSlow(receiver0, offset, pointer, length);
            }

            /**
             * Creates and publishes the read library and its loop profile, then enables bit
             * 0b100000000.
             */
            private void memmoveToNativeSlow(ManagedMemoryBlock receiver, long offset, LLVMNativePointer pointer, long length) {
                int state = this.specializationState;
                {
                    LLVMManagedReadLibrary read = this.insert(managedReadFactory.createDispatched(1));
                    Objects.requireNonNull(read, "Specialization 'memmoveToNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedReadLibrary, LoopConditionProfile)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.memmoveReadNative = read;
                    LoopConditionProfile profile = LoopConditionProfile.create();
                    Objects.requireNonNull(profile, "Specialization 'memmoveToNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedReadLibrary, LoopConditionProfile)' cache 'profile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.memmoveReadProfile = profile;
                    this.specializationState = state = state | 0b100000000;
                    ManagedMemoryAccess.memmoveToNative(receiver, offset, pointer, length, read, profile);
                }
            }

            /**
             * Copying from native memory writes into the block, so this path holds a write
             * library, on bit 0b1000000000.
             */
            @Override
            public void memmoveFromNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                LLVMManagedWriteLibrary write;
                LoopConditionProfile profile;
                if ((this.specializationState & 0b1000000000) != 0 && (write = this.memmoveWriteNative) != null && (profile = this.memmoveWriteProfile) != null) {
                    ManagedMemoryAccess.memmoveFromNative(receiver0, offset, pointer, length, write, profile);
                    return;
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                memmoveFromNativeSlow(receiver0, offset, pointer, length);
            }

            private void memmoveFromNativeSlow(ManagedMemoryBlock receiver, long offset, LLVMNativePointer pointer, long length) {
                int state = this.specializationState;
                {
                    // Uses a limit of three for the write library, unlike the limit of one in
                    // memset and memmoveToNative.
                    LLVMManagedWriteLibrary write = this.insert(managedWriteFactory.createDispatched(3));
                    Objects.requireNonNull(write, "Specialization 'memmoveFromNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.memmoveWriteNative = write;
                    LoopConditionProfile profile = LoopConditionProfile.create();
                    Objects.requireNonNull(profile, "Specialization 'memmoveFromNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'profile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.memmoveWriteProfile = profile;
                    this.specializationState = state = state | 0b1000000000;
                    ManagedMemoryAccess.memmoveFromNative(receiver, offset, pointer, length, write, profile);
                }
            }

            @Override
            public void release(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted(this);
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                // Release keeps no state and delegates straight to ManagedMemoryAccess.
                ManagedMemoryAccess.release(receiver0);
            }

            /**
             * Holds the two children of the foreign memmove path. DenyReplace keeps it from being
             * rewritten, and NodeCost.NONE keeps it out of cost reports as a node of its own.
             */
            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class ForeignCopyNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMAsForeignLibrary foreignLib;
                @Child ManagedBulkAccessLibrary targetLib;

                ForeignCopyNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            /**
             * Holds the foreign test library and the Memmove node of the local copy path.
             */
            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class LocalCopyNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMAsForeignLibrary foreignLib;
                @Child ManagedMemoryOperations.Memmove memmoveManaged;

                LocalCopyNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            /**
             * Holds the read and write libraries of the byte compare. The short, int, long and
             * pointer wrappers below have the same shape, one per compare width.
             */
            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class ByteAccessNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMManagedReadLibrary readNode;
                @Child LLVMManagedWriteLibrary writeNode;

                ByteAccessNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class ShortAccessNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMManagedReadLibrary readNode;
                @Child LLVMManagedWriteLibrary writeNode;

                ShortAccessNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class IntAccessNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMManagedReadLibrary readNode;
                @Child LLVMManagedWriteLibrary writeNode;

                IntAccessNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            /**
             * The long wrapper holds only read and write; the equality node it adopts stays in the
             * outer addressEqualsNode field.
             */
            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class LongAccessNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMManagedReadLibrary readNode;
                @Child LLVMManagedWriteLibrary writeNode;

                LongAccessNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(ManagedMemoryAccess.class)
            @DenyReplace
            private static final class PointerAccessNode extends Node implements DSLSupport.SpecializationDataNode {

                @Child LLVMManagedReadLibrary readNode;
                @Child LLVMManagedWriteLibrary writeNode;

                PointerAccessNode() {
                }

                @Override
                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }
        }

        /**
         * Uncached bulk library. Each call re-evaluates the same guards as the cached slow paths
         * with uncached libraries, helpers and profiles, and keeps nothing between calls.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        @DenyReplace
        private static final class UncachedBulkAccess extends ManagedBulkAccessLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedBulkAccess(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public void memmove(Object receiver, long offset, Object source, long sourceOffset, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    // The uncached foreign library is fetched for the test and again to pass on,
                    // and the local branch tests again, so a source goes through up to two
                    // isForeign calls.
                    if (foreignAsFactory.getUncached().isForeign(source)) {
                        LLVMAsForeignLibrary foreignLib = foreignAsFactory.getUncached();
                        ManagedBulkAccessLibrary targetLib = bulkAccessFactory.getUncached();
                        ManagedMemoryAccess.Memmove.doForeign(receiver0, offset, source, sourceOffset, length, foreignLib, targetLib);
                        return;
                    }
                }
                {
                    if (!foreignAsFactory.getUncached().isForeign(source)) {
                        LLVMAsForeignLibrary foreignLib = foreignAsFactory.getUncached();
                        ManagedMemoryOperations.Memmove memmoveManaged = ManagedMemoryNodes.MemmoveNode.getUncached();
                        ManagedMemoryAccess.Memmove.doLocal(receiver0, offset, source, sourceOffset, length, foreignLib, memmoveManaged);
                        return;
                    }
                }
                // Reached only if the two isForeign calls disagree for the same source.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null}, new Object[]{receiver, offset, source, sourceOffset, length});
            }

            /**
             * Same type order as the cached doManagedSlow; mismatched, unsupported or null values
             * fall through to the exception.
             */
            @Override
            @TruffleBoundary
            public CompareExchangeBase.ManagedEqualsOperation compare(Object receiver, long offset, Object value1, Object value2) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    byte value11;
                    byte value21;
                    if (value1 instanceof Byte) {
                        value11 = (byte) value1;
                        if (value2 instanceof Byte) {
                            value21 = (byte) value2;
                            LLVMManagedReadLibrary read = managedReadFactory.getUncached();
                            LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                            return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value11, value21, read, write);
                        }
                    }
                }
                {
                    short value12;
                    short value22;
                    if (value1 instanceof Short) {
                        value12 = (short) value1;
                        if (value2 instanceof Short) {
                            value22 = (short) value2;
                            LLVMManagedReadLibrary read = managedReadFactory.getUncached();
                            LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                            return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value12, value22, read, write);
                        }
                    }
                }
                {
                    int value13;
                    int value23;
                    if (value1 instanceof Integer) {
                        value13 = (int) value1;
                        if (value2 instanceof Integer) {
                            value23 = (int) value2;
                            LLVMManagedReadLibrary read = managedReadFactory.getUncached();
                            LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                            return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value13, value23, read, write);
                        }
                    }
                }
                {
                    long value14;
                    long value24;
                    if (value1 instanceof Long) {
                        value14 = (long) value1;
                        if (value2 instanceof Long) {
                            value24 = (long) value2;
                            LLVMManagedReadLibrary read = managedReadFactory.getUncached();
                            LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                            // The long and pointer cases take the uncached equality operation in
                            // place of the shared addressEqualsNode.
                            LLVMAddressEqualsNode.Operation addressEquals = LLVMAddressEqualsNodeGen.OperationNodeGen.getUncached();
                            return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value14, value24, read, write, addressEquals);
                        }
                    }
                }
                {
                    LLVMPointer value15;
                    LLVMPointer value25;
                    if (value1 instanceof LLVMPointer) {
                        value15 = (LLVMPointer) value1;
                        if (value2 instanceof LLVMPointer) {
                            value25 = (LLVMPointer) value2;
                            LLVMManagedReadLibrary read = managedReadFactory.getUncached();
                            LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                            LLVMAddressEqualsNode.Operation addressEquals = LLVMAddressEqualsNodeGen.OperationNodeGen.getUncached();
                            return ManagedMemoryAccess.Compare.doManaged(receiver0, offset, value15, value25, read, write, addressEquals);
                        }
                    }
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, new Object[]{receiver, offset, value1, value2});
            }

            @Override
            @TruffleBoundary
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                return ManagedMemoryAccess.isForeign(receiver0);
            }

            @Override
            @TruffleBoundary
            public boolean isBulkCopyable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                return ManagedMemoryAccess.isBulkCopyable(receiver0);
            }

            @Override
            @TruffleBoundary
            public long getSize(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                return ManagedMemoryAccess.getSize(receiver0);
            }

            @Override
            @TruffleBoundary
            public void memset(Object receiver, long offset, long length, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    // The uncached write library and loop profile take the place of memsetWrite
                    // and memsetProfile.
                    LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                    LoopConditionProfile profile = LoopConditionProfile.getUncached();
                    ManagedMemoryAccess.memset(receiver0, offset, length, value, write, profile);
                }
            }

            @Override
            @TruffleBoundary
            public void memmoveToNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    // Uses the uncached read library and a profile that gathers nothing, in place
                    // of the cached children.
                    LLVMManagedReadLibrary read = managedReadFactory.getUncached();
                    LoopConditionProfile profile = LoopConditionProfile.getUncached();
                    ManagedMemoryAccess.memmoveToNative(receiver0, offset, pointer, length, read, profile);
                }
            }

            @Override
            @TruffleBoundary
            public void memmoveFromNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                {
                    // Uses the uncached write library for copies into the block.
                    LLVMManagedWriteLibrary write = managedWriteFactory.getUncached();
                    LoopConditionProfile profile = LoopConditionProfile.getUncached();
                    ManagedMemoryAccess.memmoveFromNative(receiver0, offset, pointer, length, write, profile);
                }
            }

            @Override
            @TruffleBoundary
            public void release(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                ManagedMemoryAccess.release(receiver0);
            }

        }
    }

    /**
     * Export of LLVMAsForeignLibrary for ManagedMemoryBlock; its only message asks
     * ManagedMemoryAccess whether the block is foreign.
     */
    @GeneratedBy(ManagedMemoryAccess.class)
    private static final class AsForeignExport extends LibraryExport<LLVMAsForeignLibrary> {

        private AsForeignExport() {
            super(LLVMAsForeignLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        protected LLVMAsForeignLibrary createUncachedForeign(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedAsForeign(receiver);
        }

        protected LLVMAsForeignLibrary createCachedForeign(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedAsForeign(receiver);
        }

        @Override
        protected Library createCached(Object receiver) {
            return createCachedForeign(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            return createUncachedForeign(receiver);
        }

        /**
         * Cached form with no specialization state; apart from the dispatch child it forwards
         * straight to ManagedMemoryAccess.isForeign.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        private static final class CachedAsForeign extends LLVMAsForeignLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected CachedAsForeign(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                return ManagedMemoryAccess.isForeign(receiver0);
            }

        }

        /**
         * Uncached form; like the other uncached libraries it is not adoptable and runs its
         * message behind a boundary.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        @DenyReplace
        private static final class UncachedAsForeign extends LLVMAsForeignLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedAsForeign(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ManagedMemoryBlock receiver0 = (ManagedMemoryBlock) receiver;
                return ManagedMemoryAccess.isForeign(receiver0);
            }

        }
    }

    /**
     * Export of InteropLibrary for ManagedMemoryBlock, giving interop clients the pointer view of
     * a block through isPointer, asPointer and toNative, plus a display string.
     */
    @GeneratedBy(ManagedMemoryAccess.class)
    private static final class InteropExport extends LibraryExport<InteropLibrary> {

        private InteropExport() {
            super(InteropLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        protected InteropLibrary createUncachedInterop(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedInterop(receiver);
        }

        protected InteropLibrary createCachedInterop(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedInterop(receiver);
        }

        @Override
        protected Library createCached(Object receiver) {
            return createCachedInterop(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            return createUncachedInterop(receiver);
        }

        /**
         * Stateless cached interop library; pointer messages use the same ManagedPointerSupport
         * calls as the native export, so both libraries agree on a block's pointer status.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        private static final class CachedInterop extends InteropLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected CachedInterop(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedPointerSupport.isPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // UnsupportedMessageException from ManagedPointerSupport passes through to the
                // interop caller.
                return ManagedPointerSupport.asPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // allowSideEffects is handed to ManagedPointerSupport unchanged.
                return ManagedPointerSupport.toDisplayString((ManagedMemoryBlock) receiver, allowSideEffects);
            }

            @Override
            public void toNative(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Passes this library node to ManagedMemoryAccess.toNative, as the native export
                // does for toNativePointer.
                ManagedMemoryAccess.toNative((ManagedMemoryBlock) receiver, this);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Uncached interop library; every message repeats the cached behaviour behind a
         * TruffleBoundary with a non-adopted dispatch library.
         */
        @GeneratedBy(ManagedMemoryAccess.class)
        @DenyReplace
        private static final class UncachedInterop extends InteropLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedInterop(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == ManagedMemoryAccess.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedPointerSupport.isPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedPointerSupport.asPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ManagedPointerSupport.toDisplayString((ManagedMemoryBlock) receiver, allowSideEffects);
            }

            @Override
            @TruffleBoundary
            public void toNative(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Same conversion as the cached toNative, with this uncached node passed as the
                // second argument.
                ManagedMemoryAccess.toNative((ManagedMemoryBlock) receiver, this);
            }

        }
    }
}
