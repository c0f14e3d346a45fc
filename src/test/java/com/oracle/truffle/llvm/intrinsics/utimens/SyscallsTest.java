/*
 * Drives host-side syscall nodes with managed and native pointer arguments and checks the results
 * against the real process and file system. The syscall helper pads the arguments to six and runs
 * a fresh node from the platform capability, while block copies bytes into a newly allocated
 * managed array. Descriptors come from descriptorOf, which finds the number of an open stream in
 * /proc/self/fd, so each check that needs one keeps a stream open around the call. The checked
 * failures come back as negated errno values, except an unsupported number, which throws.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.managed.ManagedTestRuntime;
import com.oracle.truffle.llvm.managed.exceptions.ManagedBoundsException;
import com.oracle.truffle.llvm.managed.exceptions.UnmappedAccessException;
import com.oracle.truffle.llvm.managed.exceptions.UnsupportedSyscallException;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.PlatformCapability;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.types.ArrayType;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;

// Syscalls by their Linux x86-64 number, through the managed configuration's platform capability, as the host makes them.
class SyscallsTest {

    /**
     * The utimensat directory argument that resolves the path against the working directory,
     * passed as a long like the other arguments.
     */
    private static final long AT_FDCWD = -100;

    /**
     * JUnit makes a new instance per test method by default, so each test starts its own runtime
     * with dead-pointer protection NONE and partial pointer conversion off.
     */
    private final LLVMLanguage language = ManagedTestRuntime.start("NONE", false);

    private long syscall(long number, Object... args) throws Exception {
        // Arrays.copyOf pads with nulls up to the six arguments executeLong takes, so a call with
        // fewer, such as 104 with none, gets nulls for the rest, and a seventh would be cut off.
        Object[] a = Arrays.copyOf(args, 6);
        // A new node is made on every call and its result is read as a long, so mmap, whose result
        // is a pointer, goes through executeGeneric in the tests instead.
        return language.getActiveConfiguration().getCapability(PlatformCapability.class).createSyscallNode(number).executeLong(a[0], a[1], a[2], a[3], a[4], a[5]);
    }

    // a fresh managed block holding the bytes
    private LLVMManagedPointer block(byte[] bytes) {
        // An alloca of [n x i8] with alignment 8, run without a frame, gives a managed pointer at
        // offset 0 of a block holding at least n bytes.
        LLVMManagedPointer pointer = (LLVMManagedPointer) language.getActiveConfiguration().createNodeFactory(language, new DataLayout()).createAlloca(new ArrayType(PrimitiveType.I8, bytes.length), 8).executeGeneric(null);
        Object block = pointer.getObject();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is written through the uncached write library at its own index, so block
            // offsets match array indices.
            LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(block).writeI8(block, i, bytes[i]);
        }
        return pointer;
    }

    private static long id(String option) throws Exception {
        // Runs the system id command and parses its trimmed standard output, so anything other
        // than one number throws NumberFormatException.
        Process process = new ProcessBuilder("id", option).start();
        return Long.parseLong(new String(process.getInputStream().readAllBytes()).trim());
    }

    @Test
    void idsOfTheProcess() throws Exception {
        // Each number is checked against id: 104 against the real group id (-rg), 107 against the
        // effective user id (-u), 108 against the effective group id (-g).
        assertEquals(id("-rg"), syscall(104));
        assertEquals(id("-u"), syscall(107));
        assertEquals(id("-g"), syscall(108));
    }

    @Test
    void unknownSyscallIsRefused() {
        // Number 0 must be refused with an exception rather than answered with an errno.
        assertThrows(UnsupportedSyscallException.class, () -> syscall(0, 0L, 0L, 0L));
    }

    @Test
    void writeFromManagedBlockToDescriptor(@TempDir Path dir) throws Exception {
        byte[] text = "hello, fd".getBytes();
        LLVMManagedPointer buf = block(text);
        Path out = dir.resolve("out");
        try (FileOutputStream stream = new FileOutputStream(out.toFile())) {
            // The open output stream gives the file the descriptor that descriptorOf finds; the
            // arguments are descriptor, managed buffer and length, and the result is the count
            // written, 9 for "hello, fd".
            assertEquals(text.length, syscall(1, descriptorOf(out), buf, (long) text.length));
        }
        assertArrayEquals(text, Files.readAllBytes(out));
        // Descriptor 1,000,000 is expected to be unopened, so the write returns -EBADF instead of
        // throwing.
        assertEquals(-LLVMSyscallErrors.EBADF, syscall(1, 1_000_000L, buf, 1L));
        // writev (20) of two empty entries to a bad descriptor gives the error, not a sum of two
        SeekableByteChannel iov = Files.newByteChannel(Files.write(dir.resolve("iov"), new byte[32]));
        // The 32 zero bytes make the two 16-byte entries, address then length, that the count 2
        // names; they are read from the file through the MappedBuffer.
        assertEquals(-LLVMSyscallErrors.EBADF, syscall(20, 1_000_000L, LLVMManagedPointer.create(new MappedBuffer(iov, 0, 32), 0), 2L));
        try (var readOnly = Files.newInputStream(out)) {
            // With the output stream closed, the only descriptor on the file is this read-only
            // one, so writing through it gives -EBADF.
            assertEquals(-LLVMSyscallErrors.EBADF, syscall(1, descriptorOf(out), buf, 1L));
        }
    }

    @Test
    void getrandomFillsManagedBlock() throws Exception {
        LLVMManagedPointer buf = block(new byte[64]);
        assertEquals(64, syscall(318, buf, 64L, 0L));
        Object block = buf.getObject();
        long bits = 0;
        // OR-ing the eight longs stays zero only if all 512 bits are zero, as they were before the
        // call.
        for (int i = 0; i < 64; i += 8) {
            bits |= LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(block).readI64(block, i);
        }
        assertTrue(bits != 0);
    }

    @Test
    void mmapReadsTheFileUntilMunmap(@TempDir Path dir) throws Exception {
        byte[] bytes = new byte[5000];
        // Byte i holds the low 8 bits of i * 7, e.g. offset 100 holds (byte) 700, which is -68.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Path file = Files.write(dir.resolve("data"), bytes);
        PlatformCapability<?> platform = language.getActiveConfiguration().getCapability(PlatformCapability.class);
        try (var stream = Files.newInputStream(file)) {
            // mmap (9) of 4100 bytes from file offset 100: the region spans two pages
            Object mapped = platform.createSyscallNode(9).executeGeneric(0L, 4100L, 1L, 2L, descriptorOf(file), 100L);
            // Offset 0 of the mapped block stands for file offset 100, so buffer offset k reads
            // file byte 100 + k.
            Object buffer = ((LLVMManagedPointer) mapped).getObject();
            LLVMManagedReadLibrary read = LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(buffer);
            assertEquals(bytes[100], read.readI8(buffer, 0));
            assertEquals(ByteBuffer.wrap(bytes, 108, 8).order(ByteOrder.LITTLE_ENDIAN).getLong(), read.readI64(buffer, 8));
            // 100 + 4099 = 4199, the last byte of the 4100 asked for.
            assertEquals(bytes[4199], read.readI8(buffer, 4099));
            // an i64 across the edge of the first page
            assertEquals(ByteBuffer.wrap(bytes, 4192, 8).order(ByteOrder.LITTLE_ENDIAN).getLong(), read.readI64(buffer, 4092));
            // Bounds follow the 4100 mapped bytes, not the 5000 in the file: readI32 at 4097 would
            // need byte 4100.
            assertThrows(ManagedBoundsException.class, () -> read.readI8(buffer, 4100));
            assertThrows(ManagedBoundsException.class, () -> read.readI32(buffer, 4097));
            assertThrows(ManagedBoundsException.class, () -> read.readI8(buffer, -1));
            // munmap (11) closes it
            assertEquals(0, syscall(11, mapped, 4100L));
            // The same buffer object now fails with a different exception than for bounds, because
            // the mapping is gone.
            assertThrows(UnmappedAccessException.class, () -> read.readI8(buffer, 0));
        }
        // The stream is closed here; the unopened descriptor gives -EBADF as a boxed result, and
        // the long cast makes the expected value a Long too so assertEquals(Object, Object) can
        // match.
        assertEquals((long) -LLVMSyscallErrors.EBADF, platform.createSyscallNode(9).executeGeneric(0L, 1L, 1L, 2L, 1_000_000L, 0L));
        // A native address is no managed mapping, so munmap refuses it with -EINVAL.
        assertEquals(-LLVMSyscallErrors.EINVAL, syscall(11, LLVMNativePointer.create(4096), 4096L));
    }

    private static long descriptorOf(Path file) throws IOException {
        Path real = file.toRealPath();
        // Links in /proc/self/fd point at resolved paths, which is why the file goes through
        // toRealPath first.
        try (Stream<Path> links = Files.list(Path.of("/proc/self/fd"))) {
            // A link's file name is its descriptor number; the first match wins, and orElseThrow
            // fails when nothing is open on the file.
            return links.filter(link -> {
                try {
                    // A link that can't be read counts as no match instead of ending the scan.
                    return Files.readSymbolicLink(link).equals(real);
                } catch (IOException e) {
                    return false;
                }
            }).mapToLong(link -> Long.parseLong(link.getFileName().toString())).findFirst().orElseThrow();
        }
    }

    @Test
    void pathSyscalls(@TempDir Path dir) throws Exception {
        Path file = Files.createFile(dir.resolve("f"));
        String path = file.toString();
        String missing = dir.resolve("missing").toString();
        // Address 0 as the times pointer asks for both times to be set to now.
        LLVMNativePointer noTimes = LLVMNativePointer.create(0);

        // utimensat (280) without times: both set to now
        Files.setLastModifiedTime(file, FileTime.fromMillis(1000));
        // The file was dated 1000 ms after the epoch, so passing a bound two seconds before now
        // shows the update, with room for coarse or lagging file times.
        long before = System.currentTimeMillis() - 2000;
        assertEquals(0, syscall(280, AT_FDCWD, path, noTimes, 0L));
        assertTrue(Files.getLastModifiedTime(file).toMillis() > before);
        // A missing path gives -ENOENT, not an exception.
        assertEquals(-LLVMSyscallErrors.ENOENT, syscall(280, AT_FDCWD, missing, noTimes, 0L));
        // utimensat with the two timespecs (access, then modification) in a mapped file
        ByteBuffer timespecs = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putLong(1_000_000_000L).putLong(250_000_000L).putLong(1_100_000_000L).putLong(500_000_000L);
        // Seconds then nanoseconds, access first, little-endian: 1,000,000,000 s plus 250,000,000
        // ns is the access instant checked below.
        SeekableByteChannel times = Files.newByteChannel(Files.write(dir.resolve("times"), timespecs.array()));
        // The times pointer is a managed pointer into a file-backed MappedBuffer, not a native
        // address.
        assertEquals(0, syscall(280, AT_FDCWD, path, LLVMManagedPointer.create(new MappedBuffer(times, 0, 32), 0), 0L));
        BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
        assertEquals(Instant.ofEpochSecond(1_000_000_000L, 250_000_000L), attributes.lastAccessTime().toInstant());
        assertEquals(Instant.ofEpochSecond(1_100_000_000L, 500_000_000L), attributes.lastModifiedTime().toInstant());
    }
}
