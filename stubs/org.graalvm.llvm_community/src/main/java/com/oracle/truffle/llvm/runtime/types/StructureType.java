// Stand-in for the host's structure type: named or literal, not packed.
package com.oracle.truffle.llvm.runtime.types;

public final class StructureType extends AggregateType {

    private final String name;
    private final Type[] types;

    // name is null for a literal structure
    public StructureType(String name, Type... types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    @Override
    public long getNumberOfElements() {
        return types.length;
    }

    @Override
    public Type getElementType(long index) {
        return types[Math.toIntExact(index)];
    }
}
