package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.dsl.GeneratedBy;

/**
 * ManagedTypeCastNode is this node in full, so its generated nodes serve here.
 */
@GeneratedBy(ManagedTypeConversionNode.class)
public final class ManagedTypeConversionNodeGen {

    private ManagedTypeConversionNodeGen() {
    }

    public static ManagedTypeConversionNode create() {
        // Both factories hand out ManagedTypeCastNodeGen nodes, so a change there changes every
        // conversion.
        return ManagedTypeCastNodeGen.create();
    }

    public static ManagedTypeConversionNode getUncached() {
        return ManagedTypeCastNodeGen.getUncached();
    }
}
