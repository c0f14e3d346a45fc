// Stand-in for the host's generated native memmove node.
package com.oracle.truffle.llvm.runtime.nodes.memory;

public final class NativeProfiledMemMoveNodeGen extends NativeProfiledMemMove {

    private static final NativeProfiledMemMoveNodeGen UNCACHED = new NativeProfiledMemMoveNodeGen(false);

    private final boolean adoptable;

    private NativeProfiledMemMoveNodeGen(boolean adoptable) {
        this.adoptable = adoptable;
    }

    public static NativeProfiledMemMove create() {
        return new NativeProfiledMemMoveNodeGen(true);
    }

    public static NativeProfiledMemMove getUncached() {
        return UNCACHED;
    }

    @Override
    public boolean isAdoptable() {
        return adoptable;
    }
}
