/*
 * Serves little-endian reads of 1 to 8 bytes from a region of a seekable channel as managed memory
 * through LLVMManagedReadLibrary. Each read message first checks the offset against size in
 * pageOffset, which also gives the position inside a page. It then fetches the page holding the
 * start offset through getPage and loadPage and decodes the value from that byte array. A
 * different page is read from the channel again under the object's lock. After close(), any read
 * that passes the bounds check fails with UnmappedAccessException.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.memory.ByteArraySupport;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.a.b.a.b.MappedBufferGen;
import com.oracle.truffle.llvm.managed.ClassUtil;
import com.oracle.truffle.llvm.managed.exceptions.IoFailureException;
import com.oracle.truffle.llvm.managed.exceptions.ManagedBoundsException;
import com.oracle.truffle.llvm.managed.exceptions.UnmappedAccessException;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

/**
 * Read-only view of a channel region starting at baseOffset. Data is read in 4096-byte pages, each
 * with the 7 bytes after it so that a value starting in the page is read whole, with only the most
 * recently loaded page kept.
 */
@ExportLibrary(value = LLVMManagedReadLibrary.class, useForAOT = false)
public final class MappedBuffer {

    static {
        ClassUtil.initializeClass(MappedBufferGen.class);
    }

    /**
     * Every read message decodes through this one accessor, so all multi-byte values are
     * little-endian.
     */
    private static final ByteArraySupport BYTE_ACCESS = ByteArraySupport.littleEndian();

    private static final int PAGE_SIZE = 4096;
    private final SeekableByteChannel channel;
    /**
     * baseOffset is added to every page offset to get the channel position; size bounds the
     * offsets callers may read, counted from baseOffset.
     */
    private final long baseOffset;
    final long size;
    /**
     * -1 means no page is loaded, because real page offsets are non-negative multiples of
     * PAGE_SIZE. Both cache fields are volatile and are written together under the lock.
     */
    private volatile long cachedPageOffset = -1;
    private volatile byte[] cachedPage;

    MappedBuffer(SeekableByteChannel channel, long baseOffset, long size) {
        this.channel = channel;
        this.baseOffset = baseOffset;
        this.size = size;
    }

    /**
     * Reports a failed close as false instead of throwing; once the channel is closed, loadPage
     * rejects every later read.
     */
    @CompilerDirectives.TruffleBoundary
    boolean close() {
        try {
            channel.close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Stays true after close; the failure shows up on the read itself instead.
     */
    @ExportMessage
    public boolean isReadable() {
        return true;
    }

    /**
     * Rejects any access whose bytes from byteOffset to byteOffset + width - 1 fall outside 0 to
     * size - 1, then returns the start position inside its page. For example, with size 10 and
     * width 4, offsets 0 to 6 pass and 7 fails. Testing against size - width avoids overflow in
     * byteOffset + width for large offsets, and when size is below width every offset fails.
     */
    private int pageOffset(Node location, long byteOffset, int width, BranchProfile errorProfile) {
        assert width > 0;
        if (byteOffset < 0 || byteOffset > size - width) {
            errorProfile.enter();
            throw new ManagedBoundsException(location, size, byteOffset, width);
        }
        // byteOffset is known to be non-negative here, so the remainder is 0 to 4095; for example,
        // 4100 gives 4.
        return (int) (byteOffset % PAGE_SIZE);
    }

    private byte[] getPage(Node location, long byteOffset) {
        // PAGE_SIZE is a power of two, so clearing its low bits rounds down to the page start:
        // 4100 becomes 4096, which matches the in-page offset 4 from pageOffset.
        return loadPage(location, byteOffset & ~(PAGE_SIZE - 1));
    }

    @CompilerDirectives.TruffleBoundary
    private byte[] loadPage(Node location, final long pageOffset) {
        // Checked before taking the lock, so reads after close fail without touching the channel.
        if (!channel.isOpen()) {
            throw new UnmappedAccessException(location, "accessing mmapped file after munmap");
        }
        // The lock makes the compare, the reload and the returned array one step, so a thread
        // never gets a page other than the one it asked for.
        synchronized (this) {
            if (pageOffset != cachedPageOffset) {
                // The 7 extra bytes let an 8-byte value that starts at in-page offset 4095 read
                // indices 4095 to 4102 inside the 4103-byte array.
                final byte[] cachedPage = new byte[PAGE_SIZE + Long.BYTES - 1];
                final ByteBuffer target = ByteBuffer.wrap(cachedPage);
                try {
                    channel.position(baseOffset + pageOffset);
                    // Fills the array until it is full; a read of zero or fewer bytes, as at the
                    // end of the channel, stops the loop and leaves the remaining bytes zero.
                    while (target.position() < target.limit()) {
                        if (channel.read(target) <= 0) {
                            break;
                        }
                    }
                    // The cache fields change only after the reads finish without an IOException,
                    // so a failed load keeps the previous page.
                    this.cachedPageOffset = pageOffset;
                    this.cachedPage = cachedPage;
                } catch (IOException ex) {
                    throw new IoFailureException(location, "I/O error accessing mmapped file");
                }
            }
            assert pageOffset == cachedPageOffset;
            // Read under the lock, so the array always matches pageOffset.
            return this.cachedPage;
        }
    }

    @ExportMessage
    public byte readI8(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        final int pageOff = pageOffset(self, byteOffset, Byte.BYTES, errorProfile);
        final byte[] page = getPage(self, byteOffset);
        return BYTE_ACCESS.getByte(page, pageOff);
    }

    @ExportMessage
    public short readI16(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        final int pageOff = pageOffset(self, byteOffset, Short.BYTES, errorProfile);
        final byte[] page = getPage(self, byteOffset);
        return BYTE_ACCESS.getShort(page, pageOff);
    }

    @ExportMessage
    public int readI32(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        final int pageOff = pageOffset(self, byteOffset, Integer.BYTES, errorProfile);
        final byte[] page = getPage(self, byteOffset);
        return BYTE_ACCESS.getInt(page, pageOff);
    }

    @ExportMessage
    public long readI64(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        final int pageOff = pageOffset(self, byteOffset, Long.BYTES, errorProfile);
        final byte[] page = getPage(self, byteOffset);
        return BYTE_ACCESS.getLong(page, pageOff);
    }

    /**
     * Returns the same value as readI64, boxed as an Object.
     */
    @ExportMessage
    public Object readGenericI64(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        return readI64(byteOffset, errorProfile, self);
    }

    @ExportMessage
    public float readFloat(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        final int pageOff = pageOffset(self, byteOffset, Float.BYTES, errorProfile);
        final byte[] page = getPage(self, byteOffset);
        return BYTE_ACCESS.getFloat(page, pageOff);
    }

    @ExportMessage
    public double readDouble(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        final int pageOff = pageOffset(self, byteOffset, Double.BYTES, errorProfile);
        final byte[] page = getPage(self, byteOffset);
        return BYTE_ACCESS.getDouble(page, pageOff);
    }

    /**
     * Takes the 8 bytes at byteOffset as a native address.
     */
    @ExportMessage
    public LLVMPointer readPointer(long byteOffset, @Cached BranchProfile errorProfile, @CachedLibrary("this") LLVMManagedReadLibrary self) {
        return LLVMNativePointer.create(readI64(byteOffset, errorProfile, self));
    }
}
