package com.oracle.truffle.llvm.managed.nodes.memory;

// Twin of CompareExchangeBase: a_2 is ManagedEqualsOperation, which implements it.
public interface a {
    /**
     * An empty interface: implementing it adds no methods.
     */
    interface a_2 {
    }
}
