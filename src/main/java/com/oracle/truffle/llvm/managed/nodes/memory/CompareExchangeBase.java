/*
 * Holds the result type of a compare-exchange and its native-memory version.
 * NativeCompareExchangeNode reads the value at a raw address and compares it with the expected
 * value, at the width of the expected value's boxed type. It stores the new value only when the
 * two match. It returns the value it read together with the match result as a
 * ManagedEqualsOperation, which callers such as CompareExchange then write out.
 */
package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * Base of the compare-exchange nodes: store a new value where memory holds an expected one.
 */
public abstract class CompareExchangeBase extends LLVMNode {

    /**
     * The outcome of one compare-exchange: the value memory held before, and whether the new value
     * was stored.
     */
    public static final class ManagedEqualsOperation implements a.a_2 {

        private final Object oldValue;
        private final boolean swapped;

        public ManagedEqualsOperation(Object oldValue, boolean swapped) {
            this.oldValue = oldValue;
            this.swapped = swapped;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public boolean isSwapped() {
            return swapped;
        }
    }

    /**
     * Compare-exchange at a native address, for a value of the boxed type of expectedValue
     * (Byte, Short, Integer, Long or a pointer, which is compared by its long value).
     */
    public static final class NativeCompareExchangeNode extends CompareExchangeBase {

        /**
         * A single lock for the whole class, so every compare-exchange made through these nodes,
         * cached or uncached and from any thread, runs its read, compare and store without another
         * one coming between them.
         */
        private static final Object LOCK = new Object();
        /**
         * Shared instance for uncached use; isAdoptable keeps it from being inserted as a child of
         * any tree.
         */
        private static final NativeCompareExchangeNode UNCACHED = new NativeCompareExchangeNode();

        @Child private ManagedToLongNode toLong = ManagedToLongNodeFactory.create();

        private NativeCompareExchangeNode() {
        }

        public static NativeCompareExchangeNode create() {
            return new NativeCompareExchangeNode();
        }

        public static NativeCompareExchangeNode getUncached() {
            return UNCACHED;
        }

        @TruffleBoundary
        public ManagedEqualsOperation execute(LLVMNativePointer pointer, Object expectedValue, Object newValue) {
            LLVMMemory memory = getLanguage().getLLVMMemory();
            long address = pointer.asNative();
            synchronized (LOCK) {
                // When the values match, newValue is cast to the same type as expectedValue, so it
                // must box that type or the cast throws ClassCastException. When they don't match,
                // nothing is stored and the value that was read is still returned.
                if (expectedValue instanceof Byte) {
                    byte old = memory.getI8(this, address);
                    // The compare is done at the expected width: with 0x7F in memory, an expected
                    // (byte) 0x7F swaps, while (byte) 0x7E leaves memory unchanged.
                    boolean swapped = old == (byte) expectedValue;
                    if (swapped) {
                        memory.putI8(this, address, (byte) newValue);
                    }
                    return new ManagedEqualsOperation(old, swapped);
                } else if (expectedValue instanceof Short) {
                    short old = memory.getI16(this, address);
                    boolean swapped = old == (short) expectedValue;
                    if (swapped) {
                        memory.putI16(this, address, (short) newValue);
                    }
                    return new ManagedEqualsOperation(old, swapped);
                } else if (expectedValue instanceof Integer) {
                    int old = memory.getI32(this, address);
                    boolean swapped = old == (int) expectedValue;
                    if (swapped) {
                        memory.putI32(this, address, (int) newValue);
                    }
                    return new ManagedEqualsOperation(old, swapped);
                } else {
                    // Long, pointers and any other type land here. Both sides go through
                    // ManagedToLongNode and are compared as 64-bit values, so a pointer matches
                    // when its long value equals the stored word.
                    long old = memory.getI64(this, address);
                    boolean swapped = old == toLong.executeToLong(expectedValue);
                    if (swapped) {
                        memory.putI64(this, address, toLong.executeToLong(newValue));
                    }
                    // In a pointer exchange the word that was read comes back as a native pointer,
                    // for example a read of 0x1000 becomes LLVMNativePointer 0x1000; for other
                    // types it stays a boxed Long.
                    return new ManagedEqualsOperation(expectedValue instanceof LLVMPointer ? LLVMNativePointer.create(old) : (Object) old, swapped);
                }
            }
        }

        @Override
        public boolean isAdoptable() {
            // Only the shared uncached instance refuses adoption; nodes made by create can become
            // children.
            return this != UNCACHED;
        }
    }
}
