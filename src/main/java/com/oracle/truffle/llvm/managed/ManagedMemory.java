/*
 * Serves every read, write and allocation at a raw native address through sun.misc.Unsafe, with no
 * bounds check, so callers must pass addresses inside a live block. allocateMemory,
 * reallocateMemory and free act on the same native heap, so a block from this class goes back
 * through its free. The two pointer rules follow the options given to the constructor.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.managed.exceptions.ManagedExceptions;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * The memory of managed mode: native memory by address for native blocks, and the two pointer
 * rules for managed blocks.
 */
@SuppressWarnings("restriction")
public final class ManagedMemory extends LLVMMemory implements ManagedMemoryCapability {

    /**
     * Loaded once, when the class initializes.
     */
    private static final Unsafe UNSAFE = loadUnsafe();

    /**
     * Fixed for the life of this memory; readDeadPointer switches on it at each call.
     */
    private final ManagedOptions.DeadPointerProtection deadPointerProtection;
    private final boolean partialPointerConversion;

    ManagedMemory(ManagedOptions.DeadPointerProtection deadPointerProtection, boolean partialPointerConversion) {
        this.deadPointerProtection = deadPointerProtection;
        this.partialPointerConversion = partialPointerConversion;
    }

    /**
     * theUnsafe is a private static field, hence setAccessible; a reflection failure becomes
     * ExceptionInInitializerError, so the class does not load.
     */
    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public long readDeadPointer(long value) {
        // Under ERROR the read throws; under MASK it gives I64_PLACEHOLDER; NONE falls to the
        // default, so a dead pointer of value 4096 reads as 4096.
        switch (deadPointerProtection) {
            case ERROR:
                // Invalidates the compiled code before the throw, so this path runs in the
                // interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                throw ManagedExceptions.deadPointer();
            case MASK:
                return I64_PLACEHOLDER;
            default:
                return value;
        }
    }

    @Override
    public long readPartialPointer(long value) {
        // With the default false, every partial read gives the placeholder instead of value.
        return partialPointerConversion ? value : I64_PLACEHOLDER;
    }

    @Override
    public LLVMNativePointer allocateMemory(Node location, long size) {
        // The bytes of the new block are not initialized; memset clears them when needed.
        return LLVMNativePointer.create(UNSAFE.allocateMemory(size));
    }

    @Override
    public void free(Node location, long address) {
        UNSAFE.freeMemory(address);
    }

    @Override
    public LLVMNativePointer reallocateMemory(Node location, LLVMNativePointer address, long size) {
        // The block may move, so only the returned pointer is valid afterwards; the bytes up to
        // the smaller of the two sizes are kept.
        return LLVMNativePointer.create(UNSAFE.reallocateMemory(address.asNative(), size));
    }

    @Override
    public byte getI8(Node location, long address) {
        return UNSAFE.getByte(address);
    }

    @Override
    public short getI16(Node location, long address) {
        return UNSAFE.getShort(address);
    }

    @Override
    public int getI32(Node location, long address) {
        return UNSAFE.getInt(address);
    }

    @Override
    public long getI64(Node location, long address) {
        return UNSAFE.getLong(address);
    }

    @Override
    public float getFloat(Node location, long address) {
        return UNSAFE.getFloat(address);
    }

    @Override
    public double getDouble(Node location, long address) {
        return UNSAFE.getDouble(address);
    }

    @Override
    public void putI8(Node location, long address, byte value) {
        UNSAFE.putByte(address, value);
    }

    @Override
    public void putI16(Node location, long address, short value) {
        UNSAFE.putShort(address, value);
    }

    @Override
    public void putI32(Node location, long address, int value) {
        UNSAFE.putInt(address, value);
    }

    @Override
    public void putI64(Node location, long address, long value) {
        UNSAFE.putLong(address, value);
    }

    @Override
    public void putFloat(Node location, long address, float value) {
        UNSAFE.putFloat(address, value);
    }

    @Override
    public void putDouble(Node location, long address, double value) {
        UNSAFE.putDouble(address, value);
    }

    @Override
    public void putPointer(Node location, long address, long value) {
        // A pointer is stored as its 64-bit address, the layout that getI64 reads back.
        UNSAFE.putLong(address, value);
    }

    @Override
    public void memset(Node location, LLVMNativePointer address, long size, byte value) {
        // Sets size bytes, starting at the native address of the pointer, to value.
        UNSAFE.setMemory(address.asNative(), size, value);
    }
}
