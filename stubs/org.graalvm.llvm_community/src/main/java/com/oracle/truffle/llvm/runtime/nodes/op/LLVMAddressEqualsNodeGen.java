// Stand-in for the host's generated address comparison nodes.
package com.oracle.truffle.llvm.runtime.nodes.op;

public final class LLVMAddressEqualsNodeGen {

    private LLVMAddressEqualsNodeGen() {
    }

    /**
     * Inherits the plain comparison of Operation and keeps no specialization state, unlike a
     * generated node.
     */
    public static final class OperationNodeGen extends LLVMAddressEqualsNode.Operation {

        private static final OperationNodeGen UNCACHED = new OperationNodeGen(false);

        private final boolean adoptable;

        private OperationNodeGen(boolean adoptable) {
            this.adoptable = adoptable;
        }

        public static LLVMAddressEqualsNode.Operation create() {
            return new OperationNodeGen(true);
        }

        public static LLVMAddressEqualsNode.Operation getUncached() {
            return UNCACHED;
        }

        @Override
        public boolean isAdoptable() {
            return adoptable;
        }
    }
}
