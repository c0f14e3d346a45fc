/*
 * Builds the cached and the uncached ManagedToLongNode. Both test the value in the same order: a
 * boxed Long, then a native pointer, then a managed pointer. Any other value throws
 * UnsupportedSpecializationException. Both pass managed pointers to ManagedToLongNode.doManaged
 * together with an LLVMNativeLibrary. The cached node makes that library as a child on its first
 * managed pointer. The uncached singleton takes the library's uncached instance on every call.
 */
package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

@GeneratedBy(ManagedToLongNode.class)
public final class ManagedToLongNodeFactory {

    /**
     * Resolved once and shared by both variants.
     */
    private static final LibraryFactory<LLVMNativeLibrary> nativeLibraryFactory = LibraryFactory.resolve(LLVMNativeLibrary.class);

    private ManagedToLongNodeFactory() {
    }

    public static ManagedToLongNode create() {
        return new ManagedToLongNodeGen();
    }

    /**
     * Returns one shared instance that is never adopted, so it is not inserted into a node tree.
     */
    public static ManagedToLongNode getUncached() {
        return ManagedToLongNodeGen.UNCACHED;
    }

    @GeneratedBy(ManagedToLongNode.class)
    static final class ManagedToLongNodeGen extends ManagedToLongNode implements GenerateAOT.Provider {

        private static final UncachedManagedToLongNode UNCACHED = new UncachedManagedToLongNode();

        /**
         * The native library of the objects of managed pointers; created on the first one.
         */
        @Child private LLVMNativeLibrary nativeLibrary;

        private ManagedToLongNodeGen() {
        }

        @Override
        public long executeToLong(Object value) {
            // Only a boxed Long matches; an Integer or other boxed type falls through to the
            // exception.
            if (value instanceof Long) {
                return doLong((long) value);
            } else if (value instanceof LLVMNativePointer) {
                return doNative((LLVMNativePointer) value);
            } else if (value instanceof LLVMManagedPointer) {
                LLVMNativeLibrary library = this.nativeLibrary;
                if (library == null) {
                    // The compiled code assumed the field was still null, so it is invalidated
                    // before the node tree changes.
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    // A dispatched library caches up to 3 receiver classes before it goes generic.
                    this.nativeLibrary = library = insert(nativeLibraryFactory.createDispatched(3));
                }
                return doManaged((LLVMManagedPointer) value, library, this);
            }
            // The value does not come from a child node, so the node array holds a single null.
            throw new UnsupportedSpecializationException(this, new Node[]{null}, value);
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        }
    }

    @GeneratedBy(ManagedToLongNode.class)
    @DenyReplace
    private static final class UncachedManagedToLongNode extends ManagedToLongNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public long executeToLong(Object value) {
            if (value instanceof Long) {
                return doLong((long) value);
            } else if (value instanceof LLVMNativePointer) {
                return doNative((LLVMNativePointer) value);
            } else if (value instanceof LLVMManagedPointer) {
                return doManaged((LLVMManagedPointer) value, nativeLibraryFactory.getUncached(), this);
            }
            throw new UnsupportedSpecializationException(this, new Node[]{null}, value);
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            // The singleton is shared, so it must not get a parent.
            return false;
        }
    }
}
