// Stand-in for the host's library for turning values into native pointers.
package com.oracle.truffle.llvm.runtime.library.internal;

import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public abstract class LLVMNativeLibrary extends Library {

    static final LibraryFactory<LLVMNativeLibrary> FACTORY = new Factory();

    public abstract boolean isPointer(Object receiver);

    public abstract long asPointer(Object receiver) throws UnsupportedMessageException;

    public abstract LLVMNativePointer toNativePointer(Object receiver);

    private static final class Factory extends LibraryFactory<LLVMNativeLibrary> {

        Factory() {
            super(LLVMNativeLibrary.class);
        }

        @Override
        protected LLVMNativeLibrary createDispatchImpl(int limit) {
            // The limit is ignored: each call resolves the uncached export, unlike Truffle's
            // generated dispatch, which caches up to limit exports.
            return new Dispatched(true);
        }

        @Override
        protected LLVMNativeLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    // Looks up the export of each receiver on every call.
    private static final class Dispatched extends LLVMNativeLibrary {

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
        public boolean isPointer(Object receiver) {
            return FACTORY.getUncached(receiver).isPointer(receiver);
        }

        @Override
        public long asPointer(Object receiver) throws UnsupportedMessageException {
            return FACTORY.getUncached(receiver).asPointer(receiver);
        }

        @Override
        public LLVMNativePointer toNativePointer(Object receiver) {
            return FACTORY.getUncached(receiver).toNativePointer(receiver);
        }
    }
}
