package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.llvm.runtime.LLVMIntrinsicProvider;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Intrinsic provider that creates the nodes of the functions its subclass registers, by name.
 */
public abstract class AbstractIntrinsicProvider implements LLVMIntrinsicProvider {

    /**
     * Creates an intrinsic's node from the argument nodes of the call (args[0] is the stack).
     */
    protected interface IntrinsicFactory {
        LLVMExpressionNode create(LLVMExpressionNode[] args);
    }

    // Filled by the subclass's constructor, read only afterwards.
    private final Map<String, IntrinsicFactory> factories = new HashMap<>();

    protected final void add(String name, IntrinsicFactory factory) {
        // A second add with the same name replaces the first factory.
        factories.put(name, factory);
    }

    @Override
    public final boolean isIntrinsified(String name) {
        return factories.containsKey(name);
    }

    @Override
    public final LLVMExpressionNode generateIntrinsicNode(String name, LLVMExpressionNode[] args) {
        IntrinsicFactory factory = factories.get(name);
        // An unregistered name gives null, the same names for which isIntrinsified returns false.
        return factory == null ? null : factory.create(args);
    }
}
