// Stand-in for the host's library telling foreign objects from LLVM memory.
package com.oracle.truffle.llvm.runtime.library.internal;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

public abstract class LLVMAsForeignLibrary extends Library {

    static final LibraryFactory<LLVMAsForeignLibrary> FACTORY = new Factory();

    static {
        // A managed pointer is foreign when its object is; objects without an export of their own
        // (no LLVM memory) are foreign.
        LibraryExport.register(LLVMManagedPointer.class, new Export(LLVMManagedPointer.class, new PointerToForeign()));
        LibraryExport.register(Object.class, new Export(Object.class, new Foreign()));
    }

    public abstract boolean isForeign(Object receiver);

    private static final class Factory extends LibraryFactory<LLVMAsForeignLibrary> {

        Factory() {
            super(LLVMAsForeignLibrary.class);
        }

        @Override
        protected LLVMAsForeignLibrary createDispatchImpl(int limit) {
            // The limit is ignored here: each call resolves the receiver's uncached export,
            // whereas a Truffle-generated dispatched library caches the exports of up to limit
            // receiver classes.
            return new Dispatched(true);
        }

        @Override
        protected LLVMAsForeignLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    // Looks up the export of each receiver on every call.
    private static final class Dispatched extends LLVMAsForeignLibrary {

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
        public boolean isForeign(Object receiver) {
            return FACTORY.getUncached(receiver).isForeign(receiver);
        }
    }

    private static final class Export extends LibraryExport<LLVMAsForeignLibrary> {

        private final LLVMAsForeignLibrary library;

        Export(Class<?> receiverClass, LLVMAsForeignLibrary library) {
            super(LLVMAsForeignLibrary.class, receiverClass, receiverClass == Object.class, false, 0);
            this.library = library;
        }

        @Override
        protected Library createCached(Object receiver) {
            return library;
        }

        @Override
        protected Library createUncached(Object receiver) {
            return library;
        }
    }

    private static final class PointerToForeign extends LLVMAsForeignLibrary {

        @Override
        public boolean accepts(Object receiver) {
            return receiver instanceof LLVMManagedPointer;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }

        @Override
        public boolean isForeign(Object receiver) {
            Object object = ((LLVMManagedPointer) receiver).getObject();
            return FACTORY.getUncached(object).isForeign(object);
        }
    }

    private static final class Foreign extends LLVMAsForeignLibrary {

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }

        @Override
        public boolean isForeign(Object receiver) {
            return true;
        }
    }
}
