package com.oracle.truffle.llvm.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.managed.exceptions.ManagedMemoryException;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedAllocaNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedArrayAllocation;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedVarargsAreaAllocationNode;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.ManagedMemoryNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.ManagedMemoryNodes;
import com.oracle.truffle.llvm.managed.support.ManagedForeignCheck;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;
import com.oracle.truffle.llvm.runtime.types.Type;

import org.junit.jupiter.api.Test;

/**
 * Job 2 with the nodes built as ManagedNodeFactory builds them (native mode: no global frame
 * slot); each comment names the factory call that builds the same node.
 */
class ManagedAllocationTest {

    static LLVMExpressionNode constant(Object value) {
        return new LLVMExpressionNode() {
            @Override
            public Object executeGeneric(VirtualFrame frame) {
                return value;
            }
        };
    }

    private static long size(LLVMPointer pointer) {
        Object block = ((LLVMManagedPointer) pointer).getObject();
        return LibraryFactory.resolve(ManagedBulkAccessLibrary.class).getUncached(block).getSize(block);
    }

    private static long readI64(LLVMPointer pointer, long offset) {
        Object block = ((LLVMManagedPointer) pointer).getObject();
        return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block).readI64(block, offset);
    }

    private static void writeI64(LLVMPointer pointer, long offset, long value) {
        Object block = ((LLVMManagedPointer) pointer).getObject();
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI64(block, offset, value);
    }

    @Test
    void allocas() throws Type.TypeOverflowException {
        ManagedTestRuntime.start("NONE", false);
        DataLayout layout = new DataLayout();
        // createAlloca(new StructureType(null, I32, I64), 8): {i32, i64} takes 16 bytes
        long byteSize = ManagedForeignCheck.checkedSize(layout.getSize(new StructureType(null, PrimitiveType.I32, PrimitiveType.I64)), 8);
        LLVMExpressionNode alloca = ManagedAllocaNode.ConstantSize.create(null, new ManagedMallocNode.ConstantSize(byteSize));
        LLVMManagedPointer pointer = (LLVMManagedPointer) alloca.executeGeneric(null);
        assertEquals(16, size(pointer));
        assertEquals(0, pointer.getOffset());
        assertNotSame(pointer.getObject(), ((LLVMManagedPointer) alloca.executeGeneric(null)).getObject());

        // createAllocaArray(I32, <3>, 8): 12 bytes rounded up to 16
        LLVMExpressionNode array = ManagedAllocaNode.createArray(constant(3), layout.getSize(PrimitiveType.I32), 8, null, ManagedArrayAllocation.create());
        assertEquals(16, size((LLVMPointer) array.executeGeneric(null)));
        // createVarargsAreaStackAllocation()
        assertEquals(24, size(ManagedVarargsAreaAllocationNode.create(null).executeWithTarget(null, 24)));
        // createAllocateGlobalsBlock(13): 8-aligned, freed by createFreeGlobalsBlock()
        LLVMPointer globals = new ManagedMallocNode.ConstantSize(ManagedForeignCheck.checkedSize(13, 8L)).executeWithTarget();
        assertEquals(16, size(globals));
        ManagedMemoryNodeFactory.ManagedFreeWithSizeNode.create().execute(globals, 16);
        assertThrows(ManagedMemoryException.class, () -> readI64(globals, 0));
    }

    @Test
    void mallocCallocReallocFree() {
        ManagedTestRuntime.start("NONE", false);
        LLVMPointer block = (LLVMPointer) ManagedMemoryNodeFactory.ManagedCallocNode.create(constant(3L), constant(8L)).executeGeneric(null);
        assertEquals(24, size(block));
        assertEquals(0, readI64(block, 0) | readI64(block, 8) | readI64(block, 16));
        writeI64(block, 0, 42);
        writeI64(block, 16, 7);

        LLVMPointer grown = (LLVMPointer) ManagedMemoryNodeFactory.ManagedReallocNode.create(constant(block), constant(40L)).executeGeneric(null);
        assertEquals(40, size(grown));
        assertEquals(42, readI64(grown, 0));
        assertEquals(7, readI64(grown, 16));
        assertThrows(ManagedMemoryException.class, () -> readI64(block, 0));
        LLVMPointer shrunk = (LLVMPointer) ManagedMemoryNodeFactory.ManagedReallocNode.create(constant(grown), constant(8L)).executeGeneric(null);
        assertEquals(8, size(shrunk));
        assertEquals(42, readI64(shrunk, 0));
        // realloc(NULL, 16) is malloc(16)
        assertEquals(16, size((LLVMPointer) ManagedMemoryNodeFactory.ManagedReallocNode.create(constant(LLVMNativePointer.create(0)), constant(16L)).executeGeneric(null)));

        ManagedMemoryNodes.FreeBase free = ManagedMemoryNodeFactory.ManagedFreeNode.create(null);
        free.execute(LLVMNativePointer.create(0));
        free.execute(shrunk);
        assertThrows(ManagedMemoryException.class, () -> readI64(shrunk, 0));
        assertThrows(ManagedMemoryException.class, () -> free.execute(shrunk));

        // native memory goes to the native realloc and free
        LLVMMemory memory = LLVMLanguage.get(null).getLLVMMemory();
        LLVMNativePointer nativeBlock = memory.allocateMemory(null, 8);
        memory.putI64(null, nativeBlock.asNative(), 42);
        LLVMNativePointer moved = (LLVMNativePointer) ManagedMemoryNodeFactory.ManagedReallocNode.create(constant(nativeBlock), constant(64L)).executeGeneric(null);
        assertEquals(42, memory.getI64(null, moved.asNative()));
        free.execute(moved);
    }

    @Test
    void refusedSizesAndPointers() {
        ManagedTestRuntime.start("NONE", false);
        // createAlloca(-1L, 8): the size overflows when rounded up
        Type.TypeOverflowException overflow = assertThrows(Type.TypeOverflowException.class, () -> ManagedForeignCheck.checkedSize(-1L, 8));
        assertThrows(LLVMUnsupportedException.class, () -> Type.handleOverflowExpression(overflow).executeGeneric(null));
        LLVMExpressionNode array = ManagedAllocaNode.createArray(constant(Long.MAX_VALUE / 2), 4, 8, null, ManagedArrayAllocation.create());
        assertThrows(LLVMUnsupportedException.class, () -> array.executeGeneric(null));
        // calloc whose unsigned product overflows, and malloc of more than can be had, give NULL
        assertTrue(((LLVMPointer) ManagedMemoryNodeFactory.ManagedCallocNode.create(constant(-1L), constant(2L)).executeGeneric(null)).isNull());
        assertTrue(ManagedMallocNode.create().execute(-1L).isNull());

        LLVMManagedPointer inner = ((LLVMManagedPointer) ManagedMallocNode.create().execute(16)).increment(8);
        assertThrows(ManagedMemoryException.class, () -> ManagedMemoryNodeFactory.ManagedFreeNode.create(null).execute(inner));
        assertThrows(ManagedMemoryException.class, () -> ManagedMemoryNodeFactory.ManagedReallocNode.create(constant(inner), constant(32L)).executeGeneric(null));
    }
}
