package com.oracle.truffle.llvm.managed.nodes.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedAllocaNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.managed.support.ManagedForeignCheck;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;
import com.oracle.truffle.llvm.runtime.types.Type;

import org.junit.jupiter.api.Test;

/**
 * cmpxchg and element pointers built as ManagedNodeFactory.createCompareExchangeInstruction and
 * createTypedElementPointer build them.
 */
class CompareExchangeTest {

    private static LLVMExpressionNode constant(Object value) {
        return new LLVMExpressionNode() {
            @Override
            public Object executeGeneric(VirtualFrame frame) {
                return value;
            }
        };
    }

    private static LLVMManagedReadLibrary read(Object block) {
        return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block);
    }

    @Test
    void compareExchangeThroughElementPointer() throws Type.TypeOverflowException {
        ManagedTestRuntime.start("NONE", false);
        Object block = ManagedMemoryAccess.INSTANCE.allocate(16);
        LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI32(block, 12, 7);
        // createTypedElementPointer(8, I32, <4>, <block>): 8 + 4 bytes into the block
        LLVMExpressionNode element = ManagedTypedElementPointerNode.create(8, PrimitiveType.I32, constant(4), constant(LLVMManagedPointer.create(block, 0)));
        LLVMManagedPointer pointer = (LLVMManagedPointer) element.executeGeneric(null);
        assertSame(block, pointer.getObject());
        assertEquals(12, pointer.getOffset());

        // createCompareExchangeInstruction({i32, i1}, I32, element, <7>, <9>)
        DataLayout layout = new DataLayout();
        StructureType result = new StructureType(null, PrimitiveType.I32, PrimitiveType.I1);
        long byteSize = ManagedForeignCheck.checkedSize(layout.getSize(result), 8L);
        long indexOffset = layout.getOffsetOf(result, 1);
        LLVMExpressionNode stackPointer = ManagedAllocaNode.ConstantSize.create(null, new ManagedMallocNode.ConstantSize(byteSize));
        LLVMExpressionNode cmpxchg = CompareExchange.create(stackPointer, indexOffset, element, constant(7), constant(9));

        Object swapped = ((LLVMManagedPointer) cmpxchg.executeGeneric(null)).getObject();
        assertEquals(7, read(swapped).readI32(swapped, 0));
        assertEquals(1, read(swapped).readI8(swapped, 4));
        assertEquals(9, read(block).readI32(block, 12));
        Object failed = ((LLVMManagedPointer) cmpxchg.executeGeneric(null)).getObject();
        assertEquals(9, read(failed).readI32(failed, 0));
        assertEquals(0, read(failed).readI8(failed, 4));
        assertEquals(9, read(block).readI32(block, 12));
    }
}
