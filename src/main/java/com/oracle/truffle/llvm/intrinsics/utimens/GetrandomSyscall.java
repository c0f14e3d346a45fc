/*
 * Fills a guest buffer with bytes from a strong SecureRandom and returns the count written; the
 * flags argument is never read. The specializations form a chain: doCached for one repeated length
 * of at most 4096, doOptimized for any such length, then fill, which replaces both. Each path
 * fills a Java array through fillRandom and stores it byte by byte at increasing offsets from buf.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerAsserts;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVMI8StoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.Type;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class GetrandomSyscall extends LLVMIntrinsicNode {

    /**
     * Bytes drawn per round in fill, and the largest length the single-array paths accept.
     */
    private static final int MAX_CHUNK_SIZE = 4096;

    public final String getName() {
        return "getrandom";
    }

    @Override
    public abstract long executeLong(Object buf, Object buflen, Object flags, Object arg3, Object arg4, Object arg5) throws UnexpectedResultException;

    @Override
    public abstract Object executeGeneric(Object buf, Object buflen, Object flags, Object arg3, Object arg4, Object arg5);

    /**
     * Unsigned comparison, so a negative length counts as huge: 4096 and 0 pass, 4097 and -1 do
     * not.
     */
    static boolean canDoOptimized(long length) {
        return Long.compareUnsigned(MAX_CHUNK_SIZE, length) >= 0;
    }

    /**
     * Keeps the first length seen as a constant; a different length fails the guard and falls
     * through to doOptimized.
     */
    @Specialization(guards = {"bufLen == cachedBufLen", "canDoOptimized(cachedBufLen)"})
    protected long doCached(LLVMPointer buf, long bufLen, long flags, Object arg3, Object arg4, Object arg5, @Cached("bufLen") long cachedBufLen,
                    @Cached("getSecureRandom()") SecureRandom rng, @Cached LLVMI8StoreNode storeNode) {
        return doOptimized(buf, cachedBufLen, flags, null, null, null, rng, storeNode);
    }

    @Specialization(guards = "canDoOptimized(bufLen)", replaces = "doCached")
    protected long doOptimized(LLVMPointer buf, long bufLen, long flags, Object arg3, Object arg4, Object arg5, @Cached("getSecureRandom()") SecureRandom rng,
                    @Cached LLVMI8StoreNode storeNode) {
        // The cast is in range because the guard caps bufLen at 4096; a length of 0 gives an empty
        // array and a result of 0.
        byte[] bytes = new byte[(int) bufLen];
        fillRandom(rng, bytes);
        for (int j = 0; j < bytes.length; j++) {
            storeNode.executeWithTarget(buf.increment(j), bytes[j]);
        }
        return bytes.length;
    }

    @Specialization(replaces = {"doCached", "doOptimized"})
    protected long fill(LLVMPointer buf, long buflen, long flags, Object arg3, Object arg4, Object arg5, @Cached("getSecureRandom()") SecureRandom rng,
                    @Cached BranchProfile exception, @Cached LLVMI8StoreNode storeNode) {
        // Lengths above Integer.MAX_VALUE, read unsigned, are refused, keeping offset and chunklen
        // within int range below.
        if (Long.compareUnsigned(buflen, Integer.MAX_VALUE) > 0) {
            exception.enter();
            throw overflowError(buflen);
        }
        int offset = 0;
        byte[] bytes;
        do {
            // The do-while runs at least once, so length 0 makes one empty round and returns 0;
            // 10000 bytes go as 4096, 4096 and 1808.
            int chunklen = (int) Math.min(buflen - offset, MAX_CHUNK_SIZE);
            bytes = new byte[chunklen];
            fillRandom(rng, bytes);
            for (int j = 0; j < bytes.length; j++) {
                storeNode.executeWithTarget(buf.increment(offset + j), bytes[j]);
            }
            offset += chunklen;
        } while (offset < buflen);
        return offset;
    }

    @CompilerDirectives.TruffleBoundary
    private RuntimeException overflowError(long buflen) {
        String msg = String.format("%s bytes exceeds allocation size limit.", Long.toUnsignedString(buflen));
        Type.TypeOverflowException typeExceptionCause = new Type.TypeOverflowException(msg);
        throw new LLVMUnsupportedException(this, LLVMUnsupportedException.UnsupportedReason.UNSUPPORTED_VALUE_RANGE, typeExceptionCause);
    }

    @CompilerDirectives.TruffleBoundary
    SecureRandom getSecureRandom() {
        CompilerAsserts.neverPartOfCompilation();
        try {
            return SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException ex) {
            throw new LLVMUnsupportedException(this, LLVMUnsupportedException.UnsupportedReason.UNSUPPORTED_SYSCALL, ex);
        }
    }

    /**
     * Kept behind a boundary so the generator never enters compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private static void fillRandom(SecureRandom rng, byte[] bytes) {
        rng.nextBytes(bytes);
    }
}
