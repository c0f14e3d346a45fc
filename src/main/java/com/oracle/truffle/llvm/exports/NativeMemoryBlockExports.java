/*
 * Connects ManagedMemoryBlock receivers whose dynamic dispatch names NativeMemoryBlock to that
 * class's static message implementations for six libraries: native pointer, managed read, managed
 * write, bulk access, as-foreign and interop. The static initializer registers one LibraryExport
 * per library. Each export builds either a cached library, which adopts its child nodes and
 * reports itself monomorphic, or an uncached one, which runs every message behind a boundary and
 * cannot be adopted. Each message asserts that the receiver is accepted, casts it to
 * ManagedMemoryBlock and forwards it to a NativeMemoryBlock method, often under another name.
 * Helper nodes are created lazily in the cached variants and taken from their uncached factories
 * otherwise.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeProfiledMemMove;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeProfiledMemMoveNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The exports of NativeMemoryBlock's messages for blocks that dispatch to it. Messages it does not
 * export keep the library's default.
 */
@GeneratedBy(NativeMemoryBlock.class)
final class NativeMemoryBlockExports {

    /**
     * Resolved once and shared by all six exports. It gives the DynamicDispatchLibrary that names
     * the class a receiver's messages go to: adopted through create in the cached variants, and
     * taken from getUncached in the uncached ones.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> dynamicDispatchFactory = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Resolved once for the bulk library that memmove uses on its source, which can be any
     * receiver and not only a block that dispatches here.
     */
    private static final LibraryFactory<ManagedBulkAccessLibrary> bulkAccessFactory = LibraryFactory.resolve(ManagedBulkAccessLibrary.class);

    static {
        // Registration runs when this class is initialized and binds all six exports to
        // NativeMemoryBlock as the dispatch key. Libraries created for a receiver that dispatches
        // to NativeMemoryBlock find these implementations only through this call.
        LibraryExport.register(NativeMemoryBlock.class, new NativeLibraryExport(), new ManagedReadExport(), new ManagedWriteExport(), new BulkAccessExport(), new AsForeignExport(), new InteropExport());
    }

    private NativeMemoryBlockExports() {
    }

    @GeneratedBy(NativeMemoryBlock.class)
    private static final class NativeLibraryExport extends LibraryExport<LLVMNativeLibrary> {

        private NativeLibraryExport() {
            // The receiver class is ManagedMemoryBlock, the type that every message casts to.
            // NativeMemoryBlock is only the dispatch target that accepts compares against. The
            // other five exports use the same arguments and differ only in the library type.
            super(LLVMNativeLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            // createCached and createUncached expect a block receiver; the assertion checks this
            // only when assertions are enabled.
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedNativeLibrary(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedNativeLibrary(receiver);
        }

        @GeneratedBy(NativeMemoryBlock.class)
        private static final class CachedNativeLibrary extends LLVMNativeLibrary {

            /**
             * Adopted through insert, so it belongs to this library's tree and can specialize on
             * the receivers it sees.
             */
            @Child private DynamicDispatchLibrary dispatch;

            protected CachedNativeLibrary(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                // A receiver is accepted only when the dispatch library accepts it and names
                // NativeMemoryBlock as its target. A block that dispatches to some other class is
                // rejected here, even though the cast in the messages would succeed for it.
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public boolean isPointer(Object receiver) {
                // This restates the library contract: the caller must have checked accepts first.
                // With assertions off, a wrong receiver reaches the cast unchecked and fails there
                // with ClassCastException if it is not a block.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // isPointer maps to isNativePointer, so the answer comes entirely from
                // NativeMemoryBlock's view of this block.
                return NativeMemoryBlock.isNativePointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public long asPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This library adds no check of its own; what a block that is not a native pointer
                // gives here is up to NativeMemoryBlock.asPointer.
                return NativeMemoryBlock.asPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public LLVMNativePointer toNativePointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.toNativePointer((ManagedMemoryBlock) receiver);
            }

            @Override
            public NodeCost getCost() {
                // The cost is only reported to tooling: cached variants in this class report
                // monomorphic, and uncached ones report megamorphic.
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(NativeMemoryBlock.class)
        @DenyReplace
        private static final class UncachedNativeLibrary extends LLVMNativeLibrary {

            /**
             * Although marked as a child, it holds the uncached dispatch library and is never
             * inserted, because this library is never adopted itself.
             */
            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedNativeLibrary(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            /**
             * Every uncached method runs behind a TruffleBoundary, so compiled callers make an
             * ordinary call instead of inlining the dispatch and the static implementation.
             */
            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false keeps this instance out of any node tree, which its boundary
                // methods and unadopted dispatch field depend on.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @TruffleBoundary
            public boolean isPointer(Object receiver) {
                // The forwarding is the same as in the cached variant; when a message is added or
                // renamed, the two variants must be changed together.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.isNativePointer((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public long asPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.asPointer((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public LLVMNativePointer toNativePointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.toNativePointer((ManagedMemoryBlock) receiver);
            }
        }
    }

    @GeneratedBy(NativeMemoryBlock.class)
    private static final class ManagedReadExport extends LibraryExport<LLVMManagedReadLibrary> {

        private ManagedReadExport() {
            super(LLVMManagedReadLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedManagedRead(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedManagedRead(receiver);
        }

        @GeneratedBy(NativeMemoryBlock.class)
        private static final class CachedManagedRead extends LLVMManagedReadLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            /**
             * Only the dispatch library is created up front; the read messages need no helper
             * nodes.
             */
            protected CachedManagedRead(Object receiver) {
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public byte readI8(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Each read passes this library as the last argument, so the static implementation
                // receives the very library instance the message came through, cached or uncached.
                return NativeMemoryBlock.readI8((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public short readI16(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readI16((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public int readI32(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readI32((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public long readI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // readI64 yields a primitive long, while readGenericI64 below returns an Object.
                // The Object return leaves room for a value that is not a plain long, which
                // memmove relies on so that whole words keep a stored pointer's object.
                return NativeMemoryBlock.readI64((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public Object readGenericI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Renamed here: readGenericI64 is implemented by NativeMemoryBlock.readLong and
                // not by readI64.
                return NativeMemoryBlock.readLong((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public float readFloat(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readFloat((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public double readDouble(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readDouble((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public LLVMPointer readPointer(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readPointer((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            public boolean isReadable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Readability maps to isAccessible, the same check that isWritable uses in the
                // write export, so for a given block state the two answers agree.
                return NativeMemoryBlock.isAccessible((ManagedMemoryBlock) receiver);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(NativeMemoryBlock.class)
        @DenyReplace
        private static final class UncachedManagedRead extends LLVMManagedReadLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedManagedRead(Object receiver) {
                // The uncached dispatch library is taken as it is, with no insert, matching this
                // library's own refusal to be adopted.
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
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
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This mirrors the cached readI8, with the same library-as-last-argument rule.
                return NativeMemoryBlock.readI8((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public short readI16(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readI16((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public int readI32(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readI32((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public long readI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readI64((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public Object readGenericI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The renaming is the same as in the cached variant: readGenericI64 goes to
                // readLong.
                return NativeMemoryBlock.readLong((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public float readFloat(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readFloat((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public double readDouble(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readDouble((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public LLVMPointer readPointer(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.readPointer((ManagedMemoryBlock) receiver, offset, this);
            }

            @Override
            @TruffleBoundary
            public boolean isReadable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The same isAccessible check as the cached variant, so cached and uncached
                // readability agree.
                return NativeMemoryBlock.isAccessible((ManagedMemoryBlock) receiver);
            }
        }
    }

    @GeneratedBy(NativeMemoryBlock.class)
    private static final class ManagedWriteExport extends LibraryExport<LLVMManagedWriteLibrary> {

        private ManagedWriteExport() {
            super(LLVMManagedWriteLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedManagedWrite(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedManagedWrite(receiver);
        }

        @GeneratedBy(NativeMemoryBlock.class)
        private static final class CachedManagedWrite extends LLVMManagedWriteLibrary {

            @Child private DynamicDispatchLibrary dispatch;
            /**
             * Shared by writeGenericI64 and writePointer; created on first use.
             */
            @Child private ManagedToLongNode toLongNode;

            protected CachedManagedWrite(Object receiver) {
                // Only the dispatch library is created here. toLongNode waits for the first
                // generic or pointer write, so a library that only sees primitive writes never
                // allocates it.
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public void writeI8(Object receiver, long offset, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Primitive writes need no conversion node, and they pass only this library to the
                // static implementation.
                NativeMemoryBlock.writeI8((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            public void writeI16(Object receiver, long offset, short value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeI16((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            public void writeI32(Object receiver, long offset, int value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeI32((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            public void writeI64(Object receiver, long offset, long value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeI64((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            public void writeFloat(Object receiver, long offset, float value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeFloat((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            public void writeDouble(Object receiver, long offset, double value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeDouble((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            public void writeGenericI64(Object receiver, long offset, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // writeGenericI64 maps to writeObjectAsI64. Because the value arrives as an Object
                // rather than a long, the static method also receives the conversion node that
                // turns such a value into a long.
                NativeMemoryBlock.writeObjectAsI64((ManagedMemoryBlock) receiver, offset, value, toLong(), this);
            }

            @Override
            public void writePointer(Object receiver, long offset, LLVMPointer value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // writePointer uses the same lazily created conversion node as writeGenericI64, so
                // one node serves both messages.
                NativeMemoryBlock.writePointer((ManagedMemoryBlock) receiver, offset, value, toLong(), this);
            }

            @Override
            public boolean isWritable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Writability uses the same isAccessible check as readability in the read export.
                return NativeMemoryBlock.isAccessible((ManagedMemoryBlock) receiver);
            }

            private ManagedToLongNode toLong() {
                // The field is read once into a local, so the null check and the return see the
                // same node.
                ManagedToLongNode node = this.toLongNode;
                if (node == null) {
                    // The tree is about to change, so compiled code that assumed the field was
                    // null is discarded first, and this first call finishes in the interpreter.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // insert adopts the new node under this library before it is stored, so the
                    // node has a parent by the time the static write runs it.
                    this.toLongNode = node = insert(ManagedToLongNodeFactory.create());
                }
                return node;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(NativeMemoryBlock.class)
        @DenyReplace
        private static final class UncachedManagedWrite extends LLVMManagedWriteLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedManagedWrite(Object receiver) {
                // The uncached variant keeps no conversion-node field; each message that needs one
                // fetches it from the uncached factory.
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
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
            public void writeI8(Object receiver, long offset, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This mirrors the cached writeI8; primitive writes take no helper node in either
                // variant.
                NativeMemoryBlock.writeI8((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            @TruffleBoundary
            public void writeI16(Object receiver, long offset, short value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeI16((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            @TruffleBoundary
            public void writeI32(Object receiver, long offset, int value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeI32((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            @TruffleBoundary
            public void writeI64(Object receiver, long offset, long value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeI64((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            @TruffleBoundary
            public void writeFloat(Object receiver, long offset, float value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeFloat((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            @TruffleBoundary
            public void writeDouble(Object receiver, long offset, double value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.writeDouble((ManagedMemoryBlock) receiver, offset, value, this);
            }

            @Override
            @TruffleBoundary
            public void writeGenericI64(Object receiver, long offset, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // With no field to cache a conversion node, each uncached generic write passes the
                // shared uncached ManagedToLongNode instead.
                NativeMemoryBlock.writeObjectAsI64((ManagedMemoryBlock) receiver, offset, value, ManagedToLongNodeFactory.getUncached(), this);
            }

            @Override
            @TruffleBoundary
            public void writePointer(Object receiver, long offset, LLVMPointer value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This takes the same uncached conversion node as writeGenericI64 in this variant.
                NativeMemoryBlock.writePointer((ManagedMemoryBlock) receiver, offset, value, ManagedToLongNodeFactory.getUncached(), this);
            }

            @Override
            @TruffleBoundary
            public boolean isWritable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The same isAccessible check as the cached variant.
                return NativeMemoryBlock.isAccessible((ManagedMemoryBlock) receiver);
            }
        }
    }

    @GeneratedBy(NativeMemoryBlock.class)
    private static final class BulkAccessExport extends LibraryExport<ManagedBulkAccessLibrary> {

        private BulkAccessExport() {
            super(ManagedBulkAccessLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedBulkAccess(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedBulkAccess(receiver);
        }

        @GeneratedBy(NativeMemoryBlock.class)
        private static final class CachedBulkAccess extends ManagedBulkAccessLibrary {

            @Child private DynamicDispatchLibrary dispatch;
            /**
             * Shared by memmoveFromNative and memmoveToNative; created on first use, as is the
             * compare-exchange node.
             */
            @Child private NativeProfiledMemMove memMoveNode;
            /**
             * Made on first use of compare and used by no other message.
             */
            @Child private CompareExchangeBase.NativeCompareExchangeNode compareExchangeNode;
            /**
             * The bulk library of memmove's source, which copies itself into this block.
             */
            @Child private ManagedBulkAccessLibrary sourceBulkNode;

            protected CachedBulkAccess(Object receiver) {
                // As in the other exports, only dispatch is created here. The three helper nodes
                // are made on first use by memMove, sourceBulk and compareExchange.
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public void memmove(Object receiver, long offset, Object source, long sourceOffset, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // memmove maps to copyFromManaged, with this block as the destination. The source
                // goes in with its own bulk library, so the copy is read through whatever receiver
                // the source is.
                NativeMemoryBlock.copyFromManaged((ManagedMemoryBlock) receiver, offset, source, sourceOffset, length, sourceBulk());
            }

            @Override
            public CompareExchangeBase.ManagedEqualsOperation compare(Object receiver, long offset, Object value1, Object value2) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // compare maps to accessAt, which receives both values and the lazily created
                // compare-exchange node; the ManagedEqualsOperation it returns goes back to the
                // caller unchanged.
                return NativeMemoryBlock.accessAt((ManagedMemoryBlock) receiver, offset, value1, value2, compareExchange());
            }

            @Override
            public long getSize(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // getSize maps to getLength, computed for the block by NativeMemoryBlock.
                return NativeMemoryBlock.getLength((ManagedMemoryBlock) receiver);
            }

            @Override
            public void memset(Object receiver, long offset, long length, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // memset maps to fillMemory, which receives this bulk library and no helper node.
                NativeMemoryBlock.fillMemory((ManagedMemoryBlock) receiver, offset, length, value, this);
            }

            @Override
            public void memmoveToNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Both native copies share one NativeProfiledMemMove node, so whatever that node
                // profiles covers copies in either direction from this library.
                NativeMemoryBlock.copyToNative((ManagedMemoryBlock) receiver, offset, pointer, length, memMove());
            }

            @Override
            public void memmoveFromNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // copyFromNative copies from a native pointer into this block; copyToNative above
                // copies the other way, with the same node.
                NativeMemoryBlock.copyFromNative((ManagedMemoryBlock) receiver, offset, pointer, length, memMove());
            }

            @Override
            public void release(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // release maps to free2 and passes this library; what freeing does to the block is
                // decided in NativeMemoryBlock.
                NativeMemoryBlock.free2((ManagedMemoryBlock) receiver, this);
            }

            private NativeProfiledMemMove memMove() {
                NativeProfiledMemMove node = this.memMoveNode;
                if (node == null) {
                    // Invalidate before changing the tree, as in the other lazy getters, so no
                    // compiled code keeps a view of the field as null.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.memMoveNode = node = insert(NativeProfiledMemMoveNodeGen.create());
                }
                return node;
            }

            private ManagedBulkAccessLibrary sourceBulk() {
                ManagedBulkAccessLibrary library = this.sourceBulkNode;
                if (library == null) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // createDispatched(3) makes a library that dispatches on each call's receiver
                    // and caches up to three kinds of source before going generic. The limit is
                    // needed because one memmove site can see sources of different kinds, unlike
                    // the dispatch field, which is bound to this block.
                    this.sourceBulkNode = library = insert(bulkAccessFactory.createDispatched(3));
                }
                return library;
            }

            private CompareExchangeBase.NativeCompareExchangeNode compareExchange() {
                CompareExchangeBase.NativeCompareExchangeNode node = this.compareExchangeNode;
                if (node == null) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // The uncached variant instead takes the compare-exchange node from
                    // getUncached on each call.
                    this.compareExchangeNode = node = insert(CompareExchangeBase.NativeCompareExchangeNode.create());
                }
                return node;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(NativeMemoryBlock.class)
        @DenyReplace
        private static final class UncachedBulkAccess extends ManagedBulkAccessLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedBulkAccess(Object receiver) {
                // The uncached bulk library keeps no helper fields; every helper below comes from
                // an uncached factory on each call.
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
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
                // The uncached memmove uses the dispatched uncached bulk library, which looks up
                // the source's implementation on every call instead of caching up to three kinds.
                NativeMemoryBlock.copyFromManaged((ManagedMemoryBlock) receiver, offset, source, sourceOffset, length, bulkAccessFactory.getUncached());
            }

            @Override
            @TruffleBoundary
            public CompareExchangeBase.ManagedEqualsOperation compare(Object receiver, long offset, Object value1, Object value2) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This takes the uncached compare-exchange node in place of the lazily created
                // child of the cached variant.
                return NativeMemoryBlock.accessAt((ManagedMemoryBlock) receiver, offset, value1, value2, CompareExchangeBase.NativeCompareExchangeNode.getUncached());
            }

            @Override
            @TruffleBoundary
            public long getSize(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.getLength((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public void memset(Object receiver, long offset, long length, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // fillMemory receives this uncached library, just as the cached call receives its
                // own library.
                NativeMemoryBlock.fillMemory((ManagedMemoryBlock) receiver, offset, length, value, this);
            }

            @Override
            @TruffleBoundary
            public void memmoveToNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Both uncached native copies take the uncached NativeProfiledMemMove node.
                NativeMemoryBlock.copyToNative((ManagedMemoryBlock) receiver, offset, pointer, length, NativeProfiledMemMoveNodeGen.getUncached());
            }

            @Override
            @TruffleBoundary
            public void memmoveFromNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                NativeMemoryBlock.copyFromNative((ManagedMemoryBlock) receiver, offset, pointer, length, NativeProfiledMemMoveNodeGen.getUncached());
            }

            @Override
            @TruffleBoundary
            public void release(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This matches the cached release: free2 receives this library.
                NativeMemoryBlock.free2((ManagedMemoryBlock) receiver, this);
            }
        }
    }

    @GeneratedBy(NativeMemoryBlock.class)
    private static final class AsForeignExport extends LibraryExport<LLVMAsForeignLibrary> {

        private AsForeignExport() {
            super(LLVMAsForeignLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedAsForeign(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedAsForeign(receiver);
        }

        @GeneratedBy(NativeMemoryBlock.class)
        private static final class CachedAsForeign extends LLVMAsForeignLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected CachedAsForeign(Object receiver) {
                // No message here needs a helper node, so the dispatch library is the only child.
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Not exported by NativeMemoryBlock: the library default, a block is not foreign.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(NativeMemoryBlock.class)
        @DenyReplace
        private static final class UncachedAsForeign extends LLVMAsForeignLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedAsForeign(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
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
                // This must match the cached isForeign: every accepted receiver answers false.
                return false;
            }
        }
    }

    @GeneratedBy(NativeMemoryBlock.class)
    private static final class InteropExport extends LibraryExport<InteropLibrary> {

        private InteropExport() {
            super(InteropLibrary.class, ManagedMemoryBlock.class, false, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new CachedInterop(receiver);
        }

        @Override
        protected Library createUncached(Object receiver) {
            assert receiver instanceof ManagedMemoryBlock;
            return new UncachedInterop(receiver);
        }

        @GeneratedBy(NativeMemoryBlock.class)
        private static final class CachedInterop extends InteropLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected CachedInterop(Object receiver) {
                // Only dispatch is created up front; the three interop messages below need no
                // helper nodes.
                this.dispatch = insert(dynamicDispatchFactory.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
            }

            @Override
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // isExecutable is answered by NativeMemoryBlock for the block; this library only
                // checks acceptance and casts.
                return NativeMemoryBlock.isExecutable((ManagedMemoryBlock) receiver);
            }

            @Override
            public boolean hasNativeAddress(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // hasNativeAddress is forwarded under the same name; every other interop message
                // not listed in this class falls to the library default.
                return NativeMemoryBlock.hasNativeAddress((ManagedMemoryBlock) receiver);
            }

            @Override
            public void toNative(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // toNative maps to prepare. It returns nothing, so any effect on the block, and
                // any failure, comes from NativeMemoryBlock.prepare.
                NativeMemoryBlock.prepare((ManagedMemoryBlock) receiver);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(NativeMemoryBlock.class)
        @DenyReplace
        private static final class UncachedInterop extends InteropLibrary {

            @Child private DynamicDispatchLibrary dispatch;

            protected UncachedInterop(Object receiver) {
                this.dispatch = dynamicDispatchFactory.getUncached(receiver);
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                return this.dispatch.accepts(receiver) && this.dispatch.dispatch(receiver) == NativeMemoryBlock.class;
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
            public boolean isExecutable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This mirrors the cached isExecutable behind a boundary.
                return NativeMemoryBlock.isExecutable((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public boolean hasNativeAddress(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return NativeMemoryBlock.hasNativeAddress((ManagedMemoryBlock) receiver);
            }

            @Override
            @TruffleBoundary
            public void toNative(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // This mirrors the cached toNative; the interop answers of the two variants must
                // stay the same.
                NativeMemoryBlock.prepare((ManagedMemoryBlock) receiver);
            }
        }
    }
}
