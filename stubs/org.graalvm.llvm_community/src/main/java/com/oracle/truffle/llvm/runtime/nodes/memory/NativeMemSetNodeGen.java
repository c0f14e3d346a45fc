// Stand-in for the host's generated native memset node.
package com.oracle.truffle.llvm.runtime.nodes.memory;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.nodes.RootNode;

public final class NativeMemSetNodeGen extends NativeMemSetNode implements GenerateAOT.Provider {

    private NativeMemSetNodeGen() {
    }

    public static NativeMemSetNode create() {
        return new NativeMemSetNodeGen();
    }

    /**
     * Empty here, unlike Truffle-generated nodes.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }
}
