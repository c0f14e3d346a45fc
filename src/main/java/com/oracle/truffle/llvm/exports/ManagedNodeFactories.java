/*
 * Provides the two forms of GenericUpdateObjectsNode used for stores into a block in the generic
 * form; both end in its doGeneric, with a ManagedToLongNode that turns pointers into long values.
 * WriteNodeFactories is the cached form made by create, and it adopts its own conversion node on
 * first execute. getUncached returns one shared instance that runs behind a boundary with the
 * uncached conversion node and stays outside any node tree.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;

@GeneratedBy(ManagedObjectOperations.class)
public final class ManagedNodeFactories {

    private ManagedNodeFactories() {
    }

    @GeneratedBy(ManagedObjectOperations.GenericUpdateObjectsNode.class)
    public static final class WriteNodeFactories extends ManagedObjectOperations.GenericUpdateObjectsNode implements GenerateAOT.Provider {

        /**
         * A single instance serves every uncached caller, since it keeps no state between calls.
         */
        private static final UncachedGenericUpdateObjectsNode UNCACHED = new UncachedGenericUpdateObjectsNode();

        @Child private ManagedToLongNode toLong;

        private WriteNodeFactories() {
        }

        @Override
        public boolean execute(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value) {
            ManagedToLongNode toLongNode = this.toLong;
            // The child is null until the first execute. Invalidating before the insert drops
            // compiled code that assumed there was no child, and later calls reuse the adopted
            // node.
            if (toLongNode == null) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                this.toLong = toLongNode = insert(ManagedToLongNodeFactory.create());
            }
            return doGeneric(block, offset, size, isManaged, value, toLongNode);
        }

        public static ManagedObjectOperations.GenericUpdateObjectsNode create() {
            return new WriteNodeFactories();
        }

        public static ManagedObjectOperations.GenericUpdateObjectsNode getUncached() {
            return UNCACHED;
        }

        /**
         * Nothing is prepared ahead of time; the conversion node is made only on first execute.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        }

        @GeneratedBy(ManagedObjectOperations.GenericUpdateObjectsNode.class)
        @DenyReplace
        private static final class UncachedGenericUpdateObjectsNode extends ManagedObjectOperations.GenericUpdateObjectsNode {

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean execute(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value) {
                // The shared uncached conversion node takes the place of the child that the cached
                // form adopts.
                return doGeneric(block, offset, size, isManaged, value, ManagedToLongNodeFactory.getUncached());
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
