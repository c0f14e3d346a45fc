// Stand-in for the host's library for reading typed values from managed memory.
package com.oracle.truffle.llvm.runtime.library.internal;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class LLVMManagedReadLibrary extends Library {

    static final LibraryFactory<LLVMManagedReadLibrary> FACTORY = new Factory();

    public abstract boolean isReadable(Object receiver);

    public abstract byte readI8(Object receiver, long offset);

    public abstract short readI16(Object receiver, long offset);

    public abstract int readI32(Object receiver, long offset);

    // An i64 read of a word that holds a pointer gives the pointer's native address.
    public long readI64(Object receiver, long offset) {
        Object value = readGenericI64(receiver, offset);
        return value instanceof LLVMNativePointer ? ((LLVMNativePointer) value).asNative() : (long) value;
    }

    public abstract Object readGenericI64(Object receiver, long offset);

    public abstract float readFloat(Object receiver, long offset);

    public abstract double readDouble(Object receiver, long offset);

    public abstract LLVMPointer readPointer(Object receiver, long offset);

    private static final class Factory extends LibraryFactory<LLVMManagedReadLibrary> {

        Factory() {
            super(LLVMManagedReadLibrary.class);
        }

        @Override
        protected LLVMManagedReadLibrary createDispatchImpl(int limit) {
            // The limit is ignored here: each call resolves the receiver's uncached export,
            // whereas a Truffle-generated dispatched library caches the exports of up to limit
            // receiver classes.
            return new Dispatched(true);
        }

        @Override
        protected LLVMManagedReadLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    // Looks up the export of each receiver on every call.
    private static final class Dispatched extends LLVMManagedReadLibrary {

        private final boolean adoptable;

        Dispatched(boolean adoptable) {
            this.adoptable = adoptable;
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }

        @Override
        public boolean isReadable(Object receiver) {
            return FACTORY.getUncached(receiver).isReadable(receiver);
        }

        @Override
        public byte readI8(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readI8(receiver, offset);
        }

        @Override
        public short readI16(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readI16(receiver, offset);
        }

        @Override
        public int readI32(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readI32(receiver, offset);
        }

        @Override
        public Object readGenericI64(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readGenericI64(receiver, offset);
        }

        @Override
        public float readFloat(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readFloat(receiver, offset);
        }

        @Override
        public double readDouble(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readDouble(receiver, offset);
        }

        @Override
        public LLVMPointer readPointer(Object receiver, long offset) {
            return FACTORY.getUncached(receiver).readPointer(receiver, offset);
        }
    }
}
