package com.oracle.truffle.llvm.exports;

/**
 * A managed block as a pointer value. Native addresses are never negative and -1 marks freed
 * memory, so a managed block is given a reserved address (at or below -2) made from its identity:
 * Long.MIN_VALUE plus the identity times 2^32. The identities start at 1, so these values stay
 * below the placeholder -2 and apart from each other for offsets below 4 GiB.
 */
public final class ManagedPointerSupport {

    /**
     * The identity sits from bit 32 up, leaving the low 32 bits for offsets.
     */
    private static final int IDENTITY_SHIFT = 32;

    private ManagedPointerSupport() {
    }

    public static boolean isPointer(@SuppressWarnings("unused") ManagedMemoryBlock block) {
        // Every managed block counts as a pointer.
        return true;
    }

    /**
     * The long value of a pointer to offset 0 of the block; the same before and after the block
     * is freed.
     */
    public static long asPointer(ManagedMemoryBlock block) {
        // Identity 1 gives Long.MIN_VALUE + 2^32 = -9223372032559808512. Identity 2 gives a value
        // 2^32 higher.
        return Long.MIN_VALUE + (block.getIdentity() << IDENTITY_SHIFT);
    }

    public static Object toDisplayString(ManagedMemoryBlock block, @SuppressWarnings("unused") boolean allowSideEffects) {
        return "managed block " + block.getIdentity() + " of " + block.getSize() + " bytes";
    }
}
