// Stand-in for the host's dynamic dispatch library: names the class whose exports serve a receiver.
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.NodeCost;

/**
 * Dispatched libraries accept any receiver and forward dispatch and cast to the uncached library
 * found for it. The fallback export under Object.class answers null from dispatch and returns the
 * receiver unchanged from cast, so LibraryFactory then looks up exports under the receiver's own
 * class.
 */
public abstract class DynamicDispatchLibrary extends Library {

    static final LibraryFactory<DynamicDispatchLibrary> FACTORY = new Factory();

    static {
        // Receivers without an export of their own do not dispatch.
        LibraryExport.register(Object.class, new DefaultExport());
    }

    protected DynamicDispatchLibrary() {
    }

    // The class to look up exports under instead of the receiver's class, or null for none.
    public abstract Class<?> dispatch(Object receiver);

    public abstract Object cast(Object receiver);

    private static final class Factory extends LibraryFactory<DynamicDispatchLibrary> {

        Factory() {
            super(DynamicDispatchLibrary.class);
        }

        @Override
        protected DynamicDispatchLibrary createDispatchImpl(int limit) {
            return new Dispatched(true);
        }

        @Override
        protected DynamicDispatchLibrary createUncachedDispatch() {
            return new Dispatched(false);
        }
    }

    private static final class Dispatched extends DynamicDispatchLibrary {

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
        public Class<?> dispatch(Object receiver) {
            return FACTORY.getUncached(receiver).dispatch(receiver);
        }

        @Override
        public Object cast(Object receiver) {
            return FACTORY.getUncached(receiver).cast(receiver);
        }
    }

    private static final class DefaultExport extends LibraryExport<DynamicDispatchLibrary> {

        private static final Default DEFAULT = new Default();

        DefaultExport() {
            super(DynamicDispatchLibrary.class, Object.class, true, false, 0);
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

    private static final class Default extends DynamicDispatchLibrary {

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

        @Override
        public Class<?> dispatch(Object receiver) {
            return null;
        }

        @Override
        public Object cast(Object receiver) {
            return receiver;
        }
    }
}
