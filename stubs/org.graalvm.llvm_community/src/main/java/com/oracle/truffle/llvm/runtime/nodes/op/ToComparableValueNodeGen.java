// Stand-in for the host's generated comparable-value node.
package com.oracle.truffle.llvm.runtime.nodes.op;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.nodes.RootNode;

public final class ToComparableValueNodeGen extends ToComparableValue implements GenerateAOT.Provider {

    private ToComparableValueNodeGen() {
    }

    public static ToComparableValue create() {
        return new ToComparableValueNodeGen();
    }

    /**
     * Empty here, unlike generated nodes, which activate their specializations.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }
}
