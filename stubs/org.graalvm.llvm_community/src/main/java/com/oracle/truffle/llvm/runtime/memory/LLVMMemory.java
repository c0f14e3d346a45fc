// Stand-in for the host's memory capability: native memory access by address.
package com.oracle.truffle.llvm.runtime.memory;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public abstract class LLVMMemory implements LLVMCapability {

    public abstract LLVMNativePointer allocateMemory(Node location, long size);

    public abstract void free(Node location, long address);

    // Memory of size bytes holding the old contents up to the smaller size; the old memory is gone.
    public abstract LLVMNativePointer reallocateMemory(Node location, LLVMNativePointer address, long size);

    public abstract byte getI8(Node location, long address);

    public abstract short getI16(Node location, long address);

    public abstract int getI32(Node location, long address);

    public abstract long getI64(Node location, long address);

    public abstract float getFloat(Node location, long address);

    public abstract double getDouble(Node location, long address);

    public abstract void putI8(Node location, long address, byte value);

    public abstract void putI16(Node location, long address, short value);

    public abstract void putI32(Node location, long address, int value);

    public abstract void putI64(Node location, long address, long value);

    public abstract void putFloat(Node location, long address, float value);

    public abstract void putDouble(Node location, long address, double value);

    public abstract void putPointer(Node location, long address, long value);

    public abstract void memset(Node location, LLVMNativePointer address, long size, byte value);
}
