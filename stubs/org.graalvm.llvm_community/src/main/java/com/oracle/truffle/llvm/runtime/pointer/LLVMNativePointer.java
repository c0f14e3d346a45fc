// Stand-in for the host's native pointer: a raw 64-bit address.
package com.oracle.truffle.llvm.runtime.pointer;

/**
 * Holds the address as a final class; in the runtime, LLVMNativePointer is an interface.
 */
public final class LLVMNativePointer implements LLVMPointer {

    private final long address;

    private LLVMNativePointer(long address) {
        this.address = address;
    }

    public static LLVMNativePointer create(long address) {
        return new LLVMNativePointer(address);
    }

    public long asNative() {
        return address;
    }

    @Override
    public boolean isNull() {
        return address == 0;
    }

    @Override
    public LLVMNativePointer increment(long offset) {
        return new LLVMNativePointer(address + offset);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LLVMNativePointer && ((LLVMNativePointer) obj).address == address;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(address);
    }

    @Override
    public String toString() {
        return String.format("0x%x", address);
    }
}
