/*
 * Reads and writes primitive values at arbitrary byte offsets inside a long[] through
 * sun.misc.Unsafe, so a long array can serve as byte-addressable storage. The Unsafe instance is
 * fetched once, by reflection, in the static initializer. Each accessor first checks the byte
 * offset against the array's length in bytes, then adds ARRAY_LONG_BASE_OFFSET so the address
 * points into the element data.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.CompilerAsserts;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class UnsafeMemory implements LLVMCapability {

    /**
     * Fetched once and shared by every accessor.
     */
    private static final Unsafe unsafe;

    static {
        unsafe = getUnsafe();
    }

    @SuppressWarnings("restriction")
    private static Unsafe getUnsafe() {
        // Reflection must never become part of compiled code.
        CompilerAsserts.neverPartOfCompilation();
        try {
            // theUnsafe is a private static field, so it must be made accessible and is read with
            // a null receiver.
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        } catch (Exception ex) {
            // Any failure becomes an AssertionError, which makes initialization of this class
            // fail.
            throw new AssertionError();
        }
    }

    private UnsafeMemory() {
    }

    private static void checkIndex(long index, int length, int elementSize, int accessSize) {
        assert accessSize > 0;
        // The multiplication is done in long so that large arrays cannot overflow int. Example: 2
        // longs give 16 bytes; getInt at offset 12 passes because 12 <= 16 - 4, and offset 13
        // fails.
        long size = length * (long) elementSize;
        boolean inBounds = index >= 0 && index <= size - accessSize;
        if (!inBounds) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            throw MemoryAccessBase.createBoundsException(size, index, accessSize);
        }
    }

    @SuppressWarnings("restriction")
    static void putByte(long[] array, long byteOffset, byte value) {
        checkIndex(byteOffset, array.length, Long.BYTES, Byte.BYTES);
        // The base offset skips the array header; byteOffset has already been checked against the
        // data length.
        unsafe.putByte(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset, value);
    }

    @SuppressWarnings("restriction")
    static byte getByte(long[] array, long byteOffset) {
        checkIndex(byteOffset, array.length, Long.BYTES, Byte.BYTES);
        return unsafe.getByte(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset);
    }

    @SuppressWarnings("restriction")
    static void putShort(long[] array, long byteOffset, short value) {
        checkIndex(byteOffset, array.length, Long.BYTES, Short.BYTES);
        unsafe.putShort(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset, value);
    }

    @SuppressWarnings("restriction")
    static short getShort(long[] array, long byteOffset) {
        checkIndex(byteOffset, array.length, Long.BYTES, Short.BYTES);
        return unsafe.getShort(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset);
    }

    @SuppressWarnings("restriction")
    static void putInt(long[] array, long byteOffset, int value) {
        checkIndex(byteOffset, array.length, Long.BYTES, Integer.BYTES);
        unsafe.putInt(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset, value);
    }

    @SuppressWarnings("restriction")
    static int getInt(long[] array, long byteOffset) {
        checkIndex(byteOffset, array.length, Long.BYTES, Integer.BYTES);
        return unsafe.getInt(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset);
    }

    @SuppressWarnings("restriction")
    static void putLong(long[] array, long byteOffset, long value) {
        // The check does not require a multiple of 8, so any offset from 0 up to size - 8 is
        // accepted.
        checkIndex(byteOffset, array.length, Long.BYTES, Long.BYTES);
        unsafe.putLong(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset, value);
    }

    @SuppressWarnings("restriction")
    static long getLong(long[] array, long byteOffset) {
        checkIndex(byteOffset, array.length, Long.BYTES, Long.BYTES);
        return unsafe.getLong(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset);
    }

    @SuppressWarnings("restriction")
    static void putFloat(long[] array, long byteOffset, float value) {
        checkIndex(byteOffset, array.length, Long.BYTES, Float.BYTES);
        // Uses the same byte-offset rule as the integer accessors, with a width of Float.BYTES.
        unsafe.putFloat(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset, value);
    }

    @SuppressWarnings("restriction")
    static float getFloat(long[] array, long byteOffset) {
        checkIndex(byteOffset, array.length, Long.BYTES, Float.BYTES);
        return unsafe.getFloat(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset);
    }

    @SuppressWarnings("restriction")
    static void putDouble(long[] array, long byteOffset, double value) {
        checkIndex(byteOffset, array.length, Long.BYTES, Double.BYTES);
        unsafe.putDouble(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset, value);
    }

    @SuppressWarnings("restriction")
    static double getDouble(long[] array, long byteOffset) {
        checkIndex(byteOffset, array.length, Long.BYTES, Double.BYTES);
        // Reads 8 bytes as a double under the same check as getLong.
        return unsafe.getDouble(array, Unsafe.ARRAY_LONG_BASE_OFFSET + byteOffset);
    }
}
