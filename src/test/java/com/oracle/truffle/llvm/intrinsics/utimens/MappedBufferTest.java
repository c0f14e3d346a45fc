package com.oracle.truffle.llvm.intrinsics.utimens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.managed.exceptions.ManagedBoundsException;
import com.oracle.truffle.llvm.managed.exceptions.UnmappedAccessException;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;

class MappedBufferTest {

    @Test
    void readsTheMappedRegionOfTheFile(@TempDir Path dir) throws IOException {
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Path file = Files.write(dir.resolve("data"), bytes);
        SeekableByteChannel channel = Files.newByteChannel(file);
        // the region from file offset 100 on, 4100 bytes: it spans two pages
        MappedBuffer buffer = new MappedBuffer(channel, 100, 4100);
        LLVMManagedReadLibrary read = LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(buffer);

        assertEquals(bytes[100], read.readI8(buffer, 0));
        assertEquals(ByteBuffer.wrap(bytes, 108, 8).order(ByteOrder.LITTLE_ENDIAN).getLong(), read.readI64(buffer, 8));
        assertEquals(bytes[4199], read.readI8(buffer, 4099));
        assertThrows(ManagedBoundsException.class, () -> read.readI8(buffer, 4100));
        assertThrows(ManagedBoundsException.class, () -> read.readI32(buffer, 4097));
        assertThrows(ManagedBoundsException.class, () -> read.readI8(buffer, -1));

        buffer.close();
        assertThrows(UnmappedAccessException.class, () -> read.readI8(buffer, 0));
    }
}
