// Stand-in for the host's generated pointer conversion node.
package com.oracle.truffle.llvm.runtime.nodes.api;

public final class LLVMToPointerNodeGen extends LLVMToPointerNode {

    private static final LLVMToPointerNodeGen UNCACHED = new LLVMToPointerNodeGen(false);

    private final boolean adoptable;

    private LLVMToPointerNodeGen(boolean adoptable) {
        this.adoptable = adoptable;
    }

    public static LLVMToPointerNode create() {
        return new LLVMToPointerNodeGen(true);
    }

    public static LLVMToPointerNode getUncached() {
        return UNCACHED;
    }

    @Override
    public boolean isAdoptable() {
        return adoptable;
    }
}
