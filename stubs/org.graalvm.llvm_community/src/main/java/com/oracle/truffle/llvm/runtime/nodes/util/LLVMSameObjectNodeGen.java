// Stand-in for the host's generated same-object node.
package com.oracle.truffle.llvm.runtime.nodes.util;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.nodes.RootNode;

public final class LLVMSameObjectNodeGen extends LLVMSameObjectNode implements GenerateAOT.Provider {

    private LLVMSameObjectNodeGen() {
    }

    public static LLVMSameObjectNode create() {
        return new LLVMSameObjectNodeGen();
    }

    /**
     * Empty here, unlike generated nodes, which activate their specializations.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }
}
