// Stand-in for the host's library for writing typed values to managed memory.
package com.oracle.truffle.llvm.runtime.library.internal;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class LLVMManagedWriteLibrary extends Library {

    static final LibraryFactory<LLVMManagedWriteLibrary> FACTORY = new Factory();

    public abstract boolean isWritable(Object receiver);

    public abstract void writeI8(Object receiver, long offset, byte value);

    public abstract void writeI16(Object receiver, long offset, short value);

    public abstract void writeI32(Object receiver, long offset, int value);

    public abstract void writeI64(Object receiver, long offset, long value);

    public abstract void writeGenericI64(Object receiver, long offset, Object value);

    public abstract void writeFloat(Object receiver, long offset, float value);

    public abstract void writeDouble(Object receiver, long offset, double value);

    public abstract void writePointer(Object receiver, long offset, LLVMPointer value);

    private static final class Factory extends LibraryFactory<LLVMManagedWriteLibrary> {

        Factory() {
            super(LLVMManagedWriteLibrary.class);
        }

        @Override
        protected LLVMManagedWriteLibrary createDispatchImpl(int limit) {
            // The limit is ignored here: each call resolves the receiver's uncached export,
            // whereas a Truffle-generated dispatched library caches the exports of up to limit
            // receiver classes.
            return new Dispatched(true);
        }

        @Override
        protected LLVMManagedWriteLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    // Looks up the export of each receiver on every call.
    private static final class Dispatched extends LLVMManagedWriteLibrary {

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
        public boolean isWritable(Object receiver) {
            return FACTORY.getUncached(receiver).isWritable(receiver);
        }

        @Override
        public void writeI8(Object receiver, long offset, byte value) {
            FACTORY.getUncached(receiver).writeI8(receiver, offset, value);
        }

        @Override
        public void writeI16(Object receiver, long offset, short value) {
            FACTORY.getUncached(receiver).writeI16(receiver, offset, value);
        }

        @Override
        public void writeI32(Object receiver, long offset, int value) {
            FACTORY.getUncached(receiver).writeI32(receiver, offset, value);
        }

        @Override
        public void writeI64(Object receiver, long offset, long value) {
            FACTORY.getUncached(receiver).writeI64(receiver, offset, value);
        }

        @Override
        public void writeGenericI64(Object receiver, long offset, Object value) {
            FACTORY.getUncached(receiver).writeGenericI64(receiver, offset, value);
        }

        @Override
        public void writeFloat(Object receiver, long offset, float value) {
            FACTORY.getUncached(receiver).writeFloat(receiver, offset, value);
        }

        @Override
        public void writeDouble(Object receiver, long offset, double value) {
            FACTORY.getUncached(receiver).writeDouble(receiver, offset, value);
        }

        @Override
        public void writePointer(Object receiver, long offset, LLVMPointer value) {
            FACTORY.getUncached(receiver).writePointer(receiver, offset, value);
        }
    }
}
