// Stand-in for the host's generated native memmove node.
package com.oracle.truffle.llvm.runtime.nodes.memory;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.nodes.RootNode;

public final class NativeProfiledMemMoveNodeGen extends NativeProfiledMemMove implements GenerateAOT.Provider {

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

    /**
     * Empty in this stub; Truffle-generated nodes prepare their specializations for AOT here.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }
}
