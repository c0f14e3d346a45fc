package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.llvm.runtime.floating.LLVM80BitFloat;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

class Float80IntrinsicsTest {

    @Test
    void modfl() {
        Value x = new Value();
        Block block = new Block();
        Value pointer = new Value();
        pointer.value = LLVMManagedPointer.create(block, 0);
        LLVMExpressionNode modfl = Float80IntrinsicNodes.Float80PointerOperandNode.create(x, pointer);

        // -3.75: integral part -3, fractional part -0.75
        x.value = LLVM80BitFloat.fromRawValues(true, 0x4000, 0xF000000000000000L);
        assertEquals(LLVM80BitFloat.fromRawValues(true, 0x3FFE, 0xC000000000000000L), modfl.executeGeneric(null));
        assertEquals(LLVM80BitFloat.fromRawValues(true, 0x4000, 0xC000000000000000L), block.stored());

        // 1 + 2^-63, beyond double precision: integral part 1, fractional part 2^-63 exactly
        x.value = LLVM80BitFloat.fromRawValues(false, 0x3FFF, 0x8000000000000001L);
        assertEquals(LLVM80BitFloat.fromRawValues(false, 0x3FFF - 63, 0x8000000000000000L), modfl.executeGeneric(null));
        assertEquals(LLVM80BitFloat.fromRawValues(false, 0x3FFF, 0x8000000000000000L), block.stored());
    }

    static final class Value extends LLVMExpressionNode {

        Object value;

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            return value;
        }
    }

    // Ten bytes of managed memory with a write export that takes the store node's two writes.
    static final class Block {

        static {
            LibraryExport.register(Block.class, new LibraryExport<LLVMManagedWriteLibrary>(LLVMManagedWriteLibrary.class, Block.class, false, false, 0) {
                @Override
                protected Library createCached(Object receiver) {
                    return new Write();
                }

                @Override
                protected Library createUncached(Object receiver) {
                    return new Write();
                }
            });
        }

        final ByteBuffer bytes = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);

        LLVM80BitFloat stored() {
            short signAndExponent = bytes.getShort(8);
            return LLVM80BitFloat.fromRawValues(signAndExponent < 0, signAndExponent, bytes.getLong(0));
        }
    }

    static final class Write extends LLVMManagedWriteLibrary {

        @Override
        public boolean accepts(Object receiver) {
            return receiver instanceof Block;
        }

        @Override
        public void writeI64(Object receiver, long offset, long value) {
            ((Block) receiver).bytes.putLong((int) offset, value);
        }

        @Override
        public void writeI16(Object receiver, long offset, short value) {
            ((Block) receiver).bytes.putShort((int) offset, value);
        }

        @Override
        public boolean isWritable(Object receiver) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeI8(Object receiver, long offset, byte value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeI32(Object receiver, long offset, int value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeGenericI64(Object receiver, long offset, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeFloat(Object receiver, long offset, float value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeDouble(Object receiver, long offset, double value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writePointer(Object receiver, long offset, LLVMPointer value) {
            throw new UnsupportedOperationException();
        }
    }
}
