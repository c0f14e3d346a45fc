package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

@GeneratedBy(ManagedTypeConversionNode.class)
public final class ManagedTypeConversionNodeGen extends ManagedTypeConversionNode implements GenerateAOT.Provider {

    private static final UncachedManagedTypeConversionNode UNCACHED = new UncachedManagedTypeConversionNode();

    private ManagedTypeConversionNodeGen() {
    }

    @Override
    public Object execute(Object value, ForeignToLLVMType type) {
        return executeConversion(this, value, type);
    }

    private static Object executeConversion(Node node, Object value, ForeignToLLVMType type) {
        if (value instanceof Long) {
            return doBits((long) value, type);
        } else if (value instanceof LLVMPointer && isWord(type)) {
            return doPointer((LLVMPointer) value, type);
        }
        throw new UnsupportedSpecializationException(node, new Node[]{null, null}, value, type);
    }

    public static ManagedTypeConversionNode create() {
        return new ManagedTypeConversionNodeGen();
    }

    public static ManagedTypeConversionNode getUncached() {
        return UNCACHED;
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }

    @GeneratedBy(ManagedTypeConversionNode.class)
    @DenyReplace
    private static final class UncachedManagedTypeConversionNode extends ManagedTypeConversionNode {

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object execute(Object value, ForeignToLLVMType type) {
            return executeConversion(this, value, type);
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
