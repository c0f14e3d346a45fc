package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchangeBase;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * Whole-range operations on a memory block: memset, memmove between blocks and native memory,
 * compare-exchange, size and release.
 */
public abstract class ManagedBulkAccessLibrary extends Library {

    /**
     * Dispatched resolves each call through this factory, one receiver at a time.
     */
    static final LibraryFactory<ManagedBulkAccessLibrary> FACTORY = new Factory();

    /**
     * Copies length bytes of source from sourceOffset to receiver at offset; the ranges may
     * overlap.
     */
    public abstract void memmove(Object receiver, long offset, Object source, long sourceOffset, long length);

    /**
     * Stores value2 at offset if the value there equals value1 (both of one boxed type).
     */
    public abstract CompareExchangeBase.ManagedEqualsOperation compare(Object receiver, long offset, Object value1, Object value2);

    /**
     * By default a receiver is neither foreign nor bulk-copyable unless its own export overrides
     * these methods.
     */
    public boolean isForeign(@SuppressWarnings("unused") Object receiver) {
        return false;
    }

    public boolean isBulkCopyable(@SuppressWarnings("unused") Object receiver) {
        return false;
    }

    public abstract long getSize(Object receiver);

    public abstract void memset(Object receiver, long offset, long length, byte value);

    /**
     * Copies length bytes of receiver from offset to the native memory at pointer.
     */
    public abstract void memmoveToNative(Object receiver, long offset, LLVMNativePointer pointer, long length);

    /**
     * Copies length bytes of the native memory at pointer to receiver at offset.
     */
    public abstract void memmoveFromNative(Object receiver, long offset, LLVMNativePointer pointer, long length);

    /**
     * Frees the receiver; later accesses and a second release are refused.
     */
    public abstract void release(Object receiver);

    private static final class Factory extends LibraryFactory<ManagedBulkAccessLibrary> {

        Factory() {
            super(ManagedBulkAccessLibrary.class);
        }

        @Override
        protected ManagedBulkAccessLibrary createDispatchImpl(int limit) {
            // The cached and uncached dispatch behave the same. The only difference is that the
            // cached one may be adopted into a node tree.
            return new Dispatched(true);
        }

        @Override
        protected ManagedBulkAccessLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    // Looks up the export of each receiver on every call.
    private static final class Dispatched extends ManagedBulkAccessLibrary {

        private final boolean adoptable;

        Dispatched(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            // Any receiver is accepted, because every call below looks up that receiver's own
            // export.
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }

        @Override
        public void memmove(Object receiver, long offset, Object source, long sourceOffset, long length) {
            // getUncached finds the export for this receiver on every call. One instance can
            // therefore serve receivers of mixed types, but nothing is cached between calls.
            FACTORY.getUncached(receiver).memmove(receiver, offset, source, sourceOffset, length);
        }

        @Override
        public CompareExchangeBase.ManagedEqualsOperation compare(Object receiver, long offset, Object value1, Object value2) {
            return FACTORY.getUncached(receiver).compare(receiver, offset, value1, value2);
        }

        @Override
        public boolean isForeign(Object receiver) {
            return FACTORY.getUncached(receiver).isForeign(receiver);
        }

        @Override
        public boolean isBulkCopyable(Object receiver) {
            return FACTORY.getUncached(receiver).isBulkCopyable(receiver);
        }

        @Override
        public long getSize(Object receiver) {
            return FACTORY.getUncached(receiver).getSize(receiver);
        }

        @Override
        public void memset(Object receiver, long offset, long length, byte value) {
            FACTORY.getUncached(receiver).memset(receiver, offset, length, value);
        }

        @Override
        public void memmoveToNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
            FACTORY.getUncached(receiver).memmoveToNative(receiver, offset, pointer, length);
        }

        @Override
        public void memmoveFromNative(Object receiver, long offset, LLVMNativePointer pointer, long length) {
            FACTORY.getUncached(receiver).memmoveFromNative(receiver, offset, pointer, length);
        }

        @Override
        public void release(Object receiver) {
            FACTORY.getUncached(receiver).release(receiver);
        }
    }
}
