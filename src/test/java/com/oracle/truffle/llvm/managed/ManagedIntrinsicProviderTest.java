/*
 * Checks the foreign-access node against a managed block and looks intrinsics up by name through
 * the provider. The access node takes a pointer and a byte offset and gives a pointer that many
 * bytes further on, checking bounds against the block. A foreign object that is not a buffer and a
 * bare long are refused with LLVMUnsupportedException.
 */
package com.oracle.truffle.llvm.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.managed.exceptions.ManagedBoundsException;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.interop.ManagedForeignAccessNode;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

class ManagedIntrinsicProviderTest {

    /**
     * A managed block read through the foreign-access node, and the native identity. The
     * provider holds no foreign-access intrinsic (no file names its function), so the node is
     * made directly.
     */
    @Test
    void foreignAccessAndNativeIdentity() {
        ManagedTestRuntime.start("NONE", false);
        // A 12-byte block with 42 at offset 8, and a pointer to offset 4.
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(12);
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI32(block, 8, 42);
        LLVMManagedPointer pointer = LLVMManagedPointer.create(block, 4);

        // 4 + 4 lands on offset 8, where the 42 is.
        LLVMManagedPointer at = (LLVMManagedPointer) access(pointer, 4L).executeGeneric(null);
        assertEquals(42, LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block).readI32(at.getObject(), at.getOffset()));
        // 4 + 8 = 12, the block size, so the result would start past the end.
        assertThrows(ManagedBoundsException.class, () -> access(pointer, 8L).executeGeneric(null));
        // a foreign object that is not a buffer, and a value that is no pointer
        assertThrows(LLVMUnsupportedException.class, () -> access(LLVMManagedPointer.create("foreign", 0), 0L).executeGeneric(null));
        assertThrows(LLVMUnsupportedException.class, () -> access(4L, 0L).executeGeneric(null));

        // The very same pointer instance comes back.
        assertSame(pointer, ManagedTestRuntime.intrinsic("sulong_native_identity", pointer).executeGeneric(null));
        // An unknown name gives null rather than a node or an exception.
        assertNull(ManagedTestRuntime.intrinsic("sulong_unknown", pointer));
    }

    private static LLVMExpressionNode access(Object pointer, Object offset) {
        return ManagedForeignAccessNode.create(false, ManagedTestRuntime.constant(pointer), ManagedTestRuntime.constant(offset));
    }
}
