/*
 * Tests managed memory blocks through uncached read, write and bulk libraries. The tests cover
 * loads and stores at each width, bounds failures, misaligned stores that overlap a stored
 * pointer, and what reads give after a pointed-to block is released or when only part of a stored
 * pointer is read. Each test first calls ManagedTestRuntime.start with a rule name and a flag, and
 * the expected values depend on both.
 */
package com.oracle.truffle.llvm.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.managed.ClassUtil;
import com.oracle.truffle.llvm.managed.ManagedMemoryCapability;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.managed.exceptions.ManagedMemoryException;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import org.junit.jupiter.api.Test;

class ManagedMemoryAccessTest {

    /**
     * Only NestedExports' static initializer sets this, so it shows whether that initializer ran.
     */
    private static boolean nestedInitialized;

    // an export class nested in another, as ClassUtil.initializeClass may be handed
    static final class NestedExports {
        static {
            nestedInitialized = true;
        }
    }

    @Test
    void initializeClassRunsANestedClassInitializer() {
        ClassUtil.initializeClass(NestedExports.class);
        assertTrue(nestedInitialized);
    }

    private static LLVMManagedReadLibrary read(ManagedMemoryBlock block) {
        // The uncached library is resolved for this block's own type, so calls made with it must
        // pass a receiver of that type.
        return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block);
    }

    private static LLVMManagedWriteLibrary write(ManagedMemoryBlock block) {
        return LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block);
    }

    /**
     * A block holding a pointer to offset 2 of another block, at offset 0.
     */
    private static LLVMManagedPointer storePointer(ManagedMemoryBlock block) {
        // The target is a fresh 8-byte block; because the offset is 2, the stored pointer differs
        // from a pointer to the target's start.
        LLVMManagedPointer pointer = LLVMManagedPointer.create(ManagedMemoryAccess.INSTANCE.allocate(8), 2);
        write(block).writePointer(block, 0, pointer);
        return pointer;
    }

    @Test
    void loadsAndStores() {
        ManagedTestRuntime.start("NONE", false);
        // 44 bytes: the last store puts the pointer at bytes 32 to 39, which leaves 40 to 43 for
        // the bounds checks below.
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(44);
        LLVMManagedWriteLibrary write = write(block);
        LLVMManagedReadLibrary read = read(block);
        write.writeI8(block, 0, (byte) -5);
        write.writeI16(block, 2, (short) -1234);
        write.writeI32(block, 4, 0x12345678);
        write.writeI64(block, 8, Long.MIN_VALUE + 7);
        write.writeFloat(block, 16, 1.5f);
        write.writeDouble(block, 24, -2.25);
        ManagedMemoryBlock target = ManagedMemoryAccess.INSTANCE.allocate(8);
        write.writePointer(block, 32, LLVMManagedPointer.create(target, 4));

        assertEquals((byte) -5, read.readI8(block, 0));
        assertEquals((short) -1234, read.readI16(block, 2));
        assertEquals(0x12345678, read.readI32(block, 4));
        assertEquals(Long.MIN_VALUE + 7, read.readGenericI64(block, 8));
        assertEquals(1.5f, read.readFloat(block, 16));
        assertEquals(-2.25, read.readDouble(block, 24));
        LLVMManagedPointer pointer = (LLVMManagedPointer) read.readPointer(block, 32);
        assertSame(target, pointer.getObject());
        assertEquals(4, pointer.getOffset());
        // A stored pointer read as a generic i64 comes back as the same pointer, not as its
        // address.
        assertEquals(pointer, read.readGenericI64(block, 32));

        // readI32 at 42 needs bytes 42 to 45, and writeI64 at 40 needs bytes 40 to 47; both run
        // past the 44-byte end.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> read.readI32(block, 42));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> write.writeI64(block, 40, 1));
    }

    @Test
    void misalignedAccess() {
        ManagedTestRuntime.start("NONE", true);
        ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(24);
        LLVMManagedWriteLibrary write = write(block);
        LLVMManagedReadLibrary read = read(block);
        write.writeI64(block, 3, 0x0102030405060708L);
        write.writeI32(block, 6, -1);
        // Little-endian trace: the i64 puts 08 07 06 05 04 03 02 01 in bytes 3 to 10, then the i32
        // of -1 overwrites bytes 6 to 9, so the word at 3 reads 01 FF FF FF FF 06 07 08 from its
        // top byte down.
        assertEquals(0x01FFFFFFFF060708L, read.readGenericI64(block, 3));
        // Bytes 4 and 5 still hold 07 and 06, which gives 0x0607.
        assertEquals((short) 0x0607, read.readI16(block, 4));

        // a pointer stored off a word boundary becomes the bytes of its long value
        LLVMManagedPointer pointer = LLVMManagedPointer.create(block, 8);
        write.writePointer(block, 12, pointer);
        long value = ManagedToLongNodeFactory.getUncached().executeToLong(pointer);
        assertEquals(LLVMNativePointer.create(value), read.readPointer(block, 12));
        // and a store over part of a stored pointer keeps the rest of its bytes
        long stored = ManagedToLongNodeFactory.getUncached().executeToLong(storePointer(block));
        // Zeroing byte 0 clears only the pointer's low byte, so the read equals the stored long
        // with its low 8 bits cleared.
        write.writeI8(block, 0, (byte) 0);
        assertEquals(stored & ~0xFFL, read.readGenericI64(block, 0));
    }

    @Test
    void deadPointerRule() {
        // Each pass restarts the runtime with one rule and allocates new blocks.
        for (String rule : new String[]{"ERROR", "MASK", "NONE"}) {
            ManagedTestRuntime.start(rule, false);
            ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(16);
            LLVMManagedPointer pointer = storePointer(block);
            // Before the release, reading the stored pointer as a double gives the raw bits of the
            // pointer's long value.
            long alive = Double.doubleToRawLongBits(read(block).readDouble(block, 0));
            assertEquals(ManagedToLongNodeFactory.getUncached().executeToLong(pointer), alive);

            ManagedMemoryBlock target = (ManagedMemoryBlock) pointer.getObject();
            // After the target is released, the checks below show three things: reads of the
            // target itself fail, reading the pointer from block still gives the same object, and
            // a non-pointer read of its bytes depends on the rule.
            LibraryFactory.resolve(ManagedBulkAccessLibrary.class).getUncached(target).release(target);
            assertThrows(ManagedMemoryException.class, () -> read(target).readI8(target, 0));
            assertSame(pointer, read(block).readPointer(block, 0));
            switch (rule) {
                case "ERROR":
                    assertThrows(ManagedMemoryException.class, () -> read(block).readDouble(block, 0));
                    break;
                case "MASK":
                    // Under MASK, the bytes of a pointer to a freed block read as I64_PLACEHOLDER.
                    assertEquals(ManagedMemoryCapability.I64_PLACEHOLDER, Double.doubleToRawLongBits(read(block).readDouble(block, 0)));
                    break;
                default:
                    assertEquals(alive, Double.doubleToRawLongBits(read(block).readDouble(block, 0)));
            }
        }
    }

    @Test
    void partialPointerRule() {
        for (boolean convert : new boolean[]{true, false}) {
            ManagedTestRuntime.start("NONE", convert);
            ManagedMemoryBlock block = ManagedMemoryAccess.INSTANCE.allocate(16);
            long value = ManagedToLongNodeFactory.getUncached().executeToLong(storePointer(block));
            // With the flag set, a partial read sees the pointer's long value; without it, the
            // bytes of I64_PLACEHOLDER are read instead.
            long expected = convert ? value : ManagedMemoryCapability.I64_PLACEHOLDER;
            assertEquals((int) expected, read(block).readI32(block, 0));
            // The i64 read at 4 covers only the pointer's upper 4 bytes, and the test expects
            // block bytes 8 to 11 to read as zero, so the result equals expected shifted right by
            // 32.
            assertEquals(expected >>> 32, read(block).readGenericI64(block, 4));
        }
    }
}
