// Stand-in for the host's data layout of the target (x86-64): sizes, alignments and element offsets of types.
package com.oracle.truffle.llvm.runtime.datalayout;

import com.oracle.truffle.llvm.runtime.types.AggregateType;
import com.oracle.truffle.llvm.runtime.types.ArrayType;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;
import com.oracle.truffle.llvm.runtime.types.Type;
import com.oracle.truffle.llvm.runtime.types.Type.TypeOverflowException;

/**
 * This stub computes sizes and alignments from fixed rules in code, unlike the host's DataLayout,
 * which takes them from the target data layout string it is created with.
 */
public final class DataLayout {

    // Bytes a value of the type takes in memory, padding included (so arrays of it stay aligned).
    public long getSize(Type type) throws TypeOverflowException {
        if (type instanceof PrimitiveType) {
            return getAlignment(type);
        } else if (type instanceof ArrayType) {
            ArrayType array = (ArrayType) type;
            try {
                return Math.multiplyExact(getSize(array.getElementType(0)), array.getNumberOfElements());
            } catch (ArithmeticException e) {
                throw new TypeOverflowException("array size overflows");
            }
        } else if (type instanceof StructureType) {
            StructureType struct = (StructureType) type;
            return alignUp(getOffsetOf(struct, struct.getNumberOfElements()), getAlignment(struct));
        }
        throw new IllegalArgumentException("no layout for " + type);
    }

    public int getAlignment(Type type) {
        if (type instanceof PrimitiveType) {
            switch (((PrimitiveType) type).getPrimitiveKind()) {
                case I1:
                case I8:
                    return 1;
                case I16:
                    return 2;
                case I32:
                case FLOAT:
                    return 4;
                default:
                    return 8;
            }
        } else if (type instanceof ArrayType) {
            return getAlignment(((ArrayType) type).getElementType(0));
        } else if (type instanceof StructureType) {
            StructureType struct = (StructureType) type;
            int alignment = 1;
            for (long i = 0; i < struct.getNumberOfElements(); i++) {
                alignment = Math.max(alignment, getAlignment(struct.getElementType(i)));
            }
            return alignment;
        }
        throw new IllegalArgumentException("no layout for " + type);
    }

    // Offset of element index (index = the number of elements gives the end of the last one); in a
    // structure each element starts at its own alignment.
    public long getOffsetOf(AggregateType type, long index) throws TypeOverflowException {
        if (type instanceof ArrayType) {
            try {
                return Math.multiplyExact(getSize(type.getElementType(0)), index);
            } catch (ArithmeticException e) {
                throw new TypeOverflowException("element offset overflows");
            }
        }
        long offset = 0;
        for (long i = 0; i < index; i++) {
            Type element = type.getElementType(i);
            offset = Type.addUnsignedExact(alignUp(offset, getAlignment(element)), getSize(element));
        }
        return index < type.getNumberOfElements() ? alignUp(offset, getAlignment(type.getElementType(index))) : offset;
    }

    private static long alignUp(long offset, int alignment) throws TypeOverflowException {
        return Type.addUnsignedExact(offset, alignment - 1) & -alignment;
    }
}
