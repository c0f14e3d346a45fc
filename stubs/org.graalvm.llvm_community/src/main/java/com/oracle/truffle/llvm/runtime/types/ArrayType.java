// Stand-in for the host's array type.
package com.oracle.truffle.llvm.runtime.types;

public final class ArrayType extends AggregateType {

    private final Type elementType;
    private final long length;

    public ArrayType(Type elementType, long length) {
        this.elementType = elementType;
        this.length = length;
    }

    @Override
    public long getNumberOfElements() {
        return length;
    }

    @Override
    public Type getElementType(long index) {
        return elementType;
    }
}
