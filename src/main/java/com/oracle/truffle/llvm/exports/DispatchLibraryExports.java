/*
 * Routes Truffle's DynamicDispatchLibrary calls on ManagedMemoryBlock receivers to the class that
 * each block's dispatch() returns. The static initializer at the end registers one
 * DispatchLibraryExport for ManagedMemoryBlock, and ManagedMemoryBlock's own static initializer
 * passes this class to ClassUtil.initializeClass. The export hands out one of two shared library
 * instances, one cached and one uncached. Both accept only ManagedMemoryBlock receivers, cast to
 * that type and forward dispatch to the block, so the block's storage state decides which
 * implementation class serves the later library messages.
 */
package com.oracle.truffle.llvm.exports;

// CheckStyle: stop
@com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.exports.ManagedMemoryBlock.class)
final class DispatchLibraryExports {

    /**
     * Never instantiated; the class is used only for its static registration.
     */
    private DispatchLibraryExports() {
    }

    @com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.exports.ManagedMemoryBlock.class)
    private static final class DispatchLibraryExport extends com.oracle.truffle.api.library.LibraryExport<com.oracle.truffle.api.library.DynamicDispatchLibrary> {

        private DispatchLibraryExport() {
            // Binds this export to DynamicDispatchLibrary and to ManagedMemoryBlock as the
            // receiver class.
            super(com.oracle.truffle.api.library.DynamicDispatchLibrary.class, com.oracle.truffle.llvm.exports.ManagedMemoryBlock.class, false, false, 0);
        }

        /**
         * Every block gets the same UNCACHED instance, because the library keeps no per-receiver
         * state.
         */
        protected com.oracle.truffle.api.library.DynamicDispatchLibrary getUncached(java.lang.Object receiver) {
            assert receiver instanceof com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
            return DispatchLibraryExport.UNCACHED;
        }

        protected com.oracle.truffle.api.library.DynamicDispatchLibrary getCached(java.lang.Object receiver) {
            // The assertion also admits a LibraryExport receiver, but either way the shared CACHED
            // instance is returned.
            assert receiver instanceof com.oracle.truffle.llvm.exports.ManagedMemoryBlock || receiver instanceof com.oracle.truffle.api.library.LibraryExport<?>;
            return DispatchLibraryExport.CACHED;
        }

        /**
         * Delegates to getCached, so no new library object is built for each call site.
         */
        @Override
        protected com.oracle.truffle.api.library.Library createCached(java.lang.Object receiver) {
            return getCached(receiver);
        }

        @Override
        protected com.oracle.truffle.api.library.Library createUncached(java.lang.Object receiver) {
            return getUncached(receiver);
        }

        /**
         * One shared instance, created when the export class is initialized; it has no fields,
         * which is what lets it be shared.
         */
        private static final com.oracle.truffle.llvm.exports.DispatchLibraryExports.DispatchLibraryExport.UncachedDispatchLibrary UNCACHED = new com.oracle.truffle.llvm.exports.DispatchLibraryExports.DispatchLibraryExport.UncachedDispatchLibrary();

        private static final com.oracle.truffle.llvm.exports.DispatchLibraryExports.DispatchLibraryExport.CachedDispatchLibrary CACHED = new com.oracle.truffle.llvm.exports.DispatchLibraryExports.DispatchLibraryExport.CachedDispatchLibrary();

        /**
         * Uncached variant: each method that touches the receiver is a TruffleBoundary, so
         * compiled code calls it rather than inlining it, and it reports its cost as MEGAMORPHIC.
         */
        @com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.exports.ManagedMemoryBlock.class)
        @com.oracle.truffle.api.nodes.DenyReplace
        private static final class UncachedDispatchLibrary extends com.oracle.truffle.api.library.DynamicDispatchLibrary {

            protected UncachedDispatchLibrary() {
            }

            @Override
            @com.oracle.truffle.api.CompilerDirectives.TruffleBoundary
            public boolean accepts(java.lang.Object receiver) {
                return receiver instanceof com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
            }

            @Override
            @com.oracle.truffle.api.CompilerDirectives.TruffleBoundary
            public java.lang.Object cast(java.lang.Object receiver) {
                return (com.oracle.truffle.llvm.exports.ManagedMemoryBlock) receiver;
            }

            /**
             * Returns false because this single instance serves every caller, so it must not be
             * adopted as a child of any one AST.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public com.oracle.truffle.api.nodes.NodeCost getCost() {
                return com.oracle.truffle.api.nodes.NodeCost.MEGAMORPHIC;
            }

            @Override
            @com.oracle.truffle.api.CompilerDirectives.TruffleBoundary
            public java.lang.Class<?> dispatch(java.lang.Object arg0Value) {
                // The assertion catches callers that skipped accepts. The block then picks the
                // target class itself, for example NativeMemoryBlock for a block whose longs array
                // is null.
                assert accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.exports.ManagedMemoryBlock receiver_ = (com.oracle.truffle.llvm.exports.ManagedMemoryBlock) arg0Value;
                return receiver_.dispatch();
            }

        }

        /**
         * Same acceptance and dispatch logic as the uncached variant but without boundaries, so
         * partial evaluation can inline the block's dispatch call.
         */
        @com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.exports.ManagedMemoryBlock.class)
        private static final class CachedDispatchLibrary extends com.oracle.truffle.api.library.DynamicDispatchLibrary {

            protected CachedDispatchLibrary() {
            }

            @Override
            public java.lang.Object cast(java.lang.Object receiver) {
                return (com.oracle.truffle.llvm.exports.ManagedMemoryBlock) receiver;
            }

            @Override
            public boolean accepts(java.lang.Object receiver) {
                return receiver instanceof com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public java.lang.Class<?> dispatch(java.lang.Object arg0Value) {
                assert accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.exports.ManagedMemoryBlock receiver_ = (com.oracle.truffle.llvm.exports.ManagedMemoryBlock) arg0Value;
                return receiver_.dispatch();
            }

        }

    }

    static {
        // Runs once, when the class is initialized, and ties the export to ManagedMemoryBlock so
        // that dispatch lookups for blocks find it.
        com.oracle.truffle.api.library.LibraryExport.register(com.oracle.truffle.llvm.exports.ManagedMemoryBlock.class, new com.oracle.truffle.llvm.exports.DispatchLibraryExports.DispatchLibraryExport());
    }
}
// CheckStyle: resume
