package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The objects array of a managed block in the general case (see ManagedMemoryOperations).
 */
public final class ManagedObjectOperations {

    private ManagedObjectOperations() {
    }

    /**
     * Any store of size bytes at offset into a block in the generic form: drops or keeps in part
     * the pointers it overwrites, then stores a managed pointer as an object if it is word-aligned,
     * else as the bytes of its long value. Returns true if it stored the value.
     */
    public abstract static class GenericUpdateObjectsNode extends Node {

        public abstract boolean execute(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value);

        static boolean doGeneric(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value, ManagedToLongNode toLong) {
            // Cleared first, so the kept bytes of partly overwritten pointers are in longs before
            // the new value lands.
            ManagedMemoryOperations.clearObjects(block, offset, size, toLong);
            if (!isManaged) {
                // Returning false means the caller writes the primitive bits itself.
                return false;
            }
            if ((offset & (ManagedMemoryOperations.WORD - 1)) == 0) {
                ManagedMemoryOperations.storeObject(block, offset, (LLVMPointer) value);
            } else {
                // A pointer off a word boundary is stored as the 8 bytes of its long value,
                // spanning two words. Offset 4 fills bytes 4 to 11, which lie in words 0 and 1.
                UnsafeMemory.putLong(block.getLongs(), offset, ManagedMemoryOperations.pointerBits(value, false, toLong));
            }
            return true;
        }
    }
}
