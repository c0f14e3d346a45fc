// Stand-in for the host's primitive LLVM types.
package com.oracle.truffle.llvm.runtime.types;

public final class PrimitiveType extends Type {

    /**
     * Lists only seven kinds; the runtime enum has more, such as X86_FP80 for 80-bit floats.
     */
    public enum PrimitiveKind {
        I1,
        I8,
        I16,
        I32,
        I64,
        FLOAT,
        DOUBLE
    }

    public static final PrimitiveType I1 = new PrimitiveType(PrimitiveKind.I1);
    public static final PrimitiveType I8 = new PrimitiveType(PrimitiveKind.I8);
    public static final PrimitiveType I16 = new PrimitiveType(PrimitiveKind.I16);
    public static final PrimitiveType I32 = new PrimitiveType(PrimitiveKind.I32);
    public static final PrimitiveType I64 = new PrimitiveType(PrimitiveKind.I64);
    public static final PrimitiveType FLOAT = new PrimitiveType(PrimitiveKind.FLOAT);
    public static final PrimitiveType DOUBLE = new PrimitiveType(PrimitiveKind.DOUBLE);

    private final PrimitiveKind kind;

    private PrimitiveType(PrimitiveKind kind) {
        this.kind = kind;
    }

    public PrimitiveKind getPrimitiveKind() {
        return kind;
    }

    @Override
    public String toString() {
        return kind.name().toLowerCase();
    }
}
