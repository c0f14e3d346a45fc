// Stand-in for the host's interop library, with the messages the plug-in exports; unexported messages answer false or unsupported.
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * Base messages answer false or throw UnsupportedMessageException; toNative does nothing and
 * toDisplayString gives String.valueOf. Dispatched libraries accept any receiver and forward each
 * message to the uncached library that FACTORY finds for it; they are adoptable only when made
 * through createDispatched. A fallback export under Object.class, registered when the class
 * initializes, hands out one shared, non-adoptable Default that keeps the base answers and reports
 * MEGAMORPHIC cost.
 */
public abstract class InteropLibrary extends Library {

    static final LibraryFactory<InteropLibrary> FACTORY = new Factory();

    static {
        // Receivers without an interop export of their own support no message.
        LibraryExport.register(Object.class, new DefaultExport());
    }

    protected InteropLibrary() {
    }

    public boolean isExecutable(Object receiver) {
        return false;
    }

    public boolean isPointer(Object receiver) {
        return false;
    }

    public long asPointer(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean hasNativeAddress(Object receiver) {
        return false;
    }

    public void toNative(Object receiver) {
    }

    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        return String.valueOf(receiver);
    }

    public boolean hasBufferElements(Object receiver) {
        return false;
    }

    public long getBufferSize(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    private static final class Factory extends LibraryFactory<InteropLibrary> {

        Factory() {
            super(InteropLibrary.class);
        }

        @Override
        protected InteropLibrary createDispatchImpl(int limit) {
            return new Dispatched(true);
        }

        @Override
        protected InteropLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    private static final class Dispatched extends InteropLibrary {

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
        public boolean isExecutable(Object receiver) {
            return FACTORY.getUncached(receiver).isExecutable(receiver);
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
        public boolean hasNativeAddress(Object receiver) {
            return FACTORY.getUncached(receiver).hasNativeAddress(receiver);
        }

        @Override
        public void toNative(Object receiver) {
            FACTORY.getUncached(receiver).toNative(receiver);
        }

        @Override
        public Object toDisplayString(Object receiver, boolean allowSideEffects) {
            return FACTORY.getUncached(receiver).toDisplayString(receiver, allowSideEffects);
        }

        @Override
        public boolean hasBufferElements(Object receiver) {
            return FACTORY.getUncached(receiver).hasBufferElements(receiver);
        }

        @Override
        public long getBufferSize(Object receiver) throws UnsupportedMessageException {
            return FACTORY.getUncached(receiver).getBufferSize(receiver);
        }
    }

    private static final class DefaultExport extends LibraryExport<InteropLibrary> {

        private static final Default DEFAULT = new Default();

        DefaultExport() {
            super(InteropLibrary.class, Object.class, true, false, 0);
        }

        @Override
        protected Library createCached(Object receiver) {
            return DEFAULT;
        }

        @Override
        protected Library createUncached(Object receiver) {
            return DEFAULT;
        }
    }

    private static final class Default extends InteropLibrary {

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean isAdoptable() {
            return false;
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }
    }
}
