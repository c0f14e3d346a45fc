// Stand-in for the host's library telling foreign objects from LLVM memory.
package com.oracle.truffle.llvm.runtime.library.internal;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

public abstract class LLVMAsForeignLibrary extends Library {

    static final LibraryFactory<LLVMAsForeignLibrary> FACTORY = new Factory();

    public abstract boolean isForeign(Object receiver);

    private static final class Factory extends LibraryFactory<LLVMAsForeignLibrary> {

        Factory() {
            super(LLVMAsForeignLibrary.class);
        }

        @Override
        protected LLVMAsForeignLibrary createDispatchImpl(int limit) {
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
}
