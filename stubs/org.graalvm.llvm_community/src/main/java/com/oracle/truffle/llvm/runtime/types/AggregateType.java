// Stand-in for the host's aggregate LLVM types: structures and arrays.
package com.oracle.truffle.llvm.runtime.types;

public abstract class AggregateType extends Type {

    public abstract long getNumberOfElements();

    public abstract Type getElementType(long index);
}
