/*
 * Reads one seconds/nanoseconds record from memory as a small value object, with the index
 * choosing a record in a contiguous array of them. The two fields are loaded as 64-bit values by
 * two separate cached offset load nodes.
 */
package com.oracle.truffle.llvm.managed.nodes.structs;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.load.LLVMI64LoadNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public abstract class TimespecReadNode extends LLVMNode {

    /**
     * Marked as a value type, so the compiler may treat instances as values without identity.
     */
    @CompilerDirectives.ValueType
    public class Timespec {

        /**
         * Each record is two 8-byte longs, 16 bytes in all, with seconds at byte 0 and nanoseconds
         * at byte 8.
         */
        static final int SIZE = 2 * Long.BYTES;

        static final int SECONDS_OFFSET = 0;
        static final int NANOSECONDS_OFFSET = Long.BYTES;

        public long seconds;

        /**
         * Invariant: this field is valid iff {@code 0 <= nanoseconds < 1e9 } i.e.,
         * {@link #isNanosecondsValid()} returns true.
         */
        public long nanoseconds;

        Timespec(long seconds, long nanoseconds) {
            this.seconds = seconds;
            this.nanoseconds = nanoseconds;
        }

        /**
         * Nothing in read enforces this range, so callers must check it; e.g. 999999999 passes,
         * while 1000000000 and -1 fail.
         */
        public boolean isNanosecondsValid() {
            return 0 <= nanoseconds && nanoseconds < 1000000000L;
        }
    }

    public abstract Timespec read(LLVMPointer address, int index);

    /**
     * Reads the timespec at the given index of the array starting at {@code address}.
     */
    @Specialization
    Timespec read(
                    LLVMPointer address,
                    int index,
                    @Cached LLVMI64LoadNode.LLVMI64OffsetLoadNode secondsLoad,
                    @Cached LLVMI64LoadNode.LLVMI64OffsetLoadNode nanosecondsLoad) {
        // The product is computed in long, so a large index does not overflow; e.g. index 3 gives
        // byte offset 48.
        long offset = (long) index * Timespec.SIZE;

        long seconds;
        try {
            // For index 2 the offset is 32, so seconds come from byte 32 and nanoseconds from byte
            // 40.
            seconds = secondsLoad.executeWithTarget(address, offset + Timespec.SECONDS_OFFSET);
        } catch (UnexpectedResultException e) {
            // The load node declares this exception for a non-long result; here that case is
            // treated as impossible and becomes an internal error.
            throw CompilerDirectives.shouldNotReachHere("Should not get here while reading the seconds field from a timespec", e);
        }

        long nanoseconds;
        try {
            nanoseconds = nanosecondsLoad.executeWithTarget(address, offset + Timespec.NANOSECONDS_OFFSET);
        } catch (UnexpectedResultException e) {
            throw CompilerDirectives.shouldNotReachHere("Should not get here while reading the nanoseconds field from a timespec", e);
        }

        // The raw loaded values are returned with no range check.
        return new Timespec(seconds, nanoseconds);
    }
}
