package com.oracle.truffle.llvm.a.a;

// Twin of exports.ManagedMemoryBlock, which implements it.
public interface j {
}
