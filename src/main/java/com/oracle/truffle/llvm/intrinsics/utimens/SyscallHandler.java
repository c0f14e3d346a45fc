package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * The host's part of the syscalls: works on the files and descriptors of this process and reports
 * a failure as a SyscallException that carries its errno.
 */
public final class SyscallHandler {

    /**
     * These streams wrap descriptors 1 and 2 directly, so guest output bypasses System.out and
     * System.err. They are never closed.
     */
    private static final OutputStream STDOUT = new FileOutputStream(FileDescriptor.out);
    private static final OutputStream STDERR = new FileOutputStream(FileDescriptor.err);

    SyscallHandler() {
    }

    public static class SyscallException extends Exception {

        private static final long serialVersionUID = 1L;

        private final int errno;

        public SyscallException(int errno) {
            this.errno = errno;
        }

        /**
         * What the syscall returns: the negated errno.
         */
        public long errorResult() {
            return -errno;
        }
    }

    @CompilerDirectives.TruffleBoundary
    public long write(long fd, byte[] buffer) throws SyscallException {
        try {
            if (fd == 1 || fd == 2) {
                (fd == 1 ? STDOUT : STDERR).write(buffer);
            } else {
                // Any other descriptor of this process is reopened through /proc; bytes go to its end.
                try (OutputStream out = Files.newOutputStream(writableDescriptor(fd), StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
                    out.write(buffer);
                }
            }
        } catch (IOException e) {
            throw new SyscallException(LLVMSyscallErrors.errno(e));
        }
        // The whole buffer length is always reported. A write either succeeds completely or ends
        // in an exception, never in a short count.
        return buffer.length;
    }

    /**
     * The file of descriptor fd, reopened through /proc for reading, from offset on.
     */
    @CompilerDirectives.TruffleBoundary
    public MappedBuffer map(long fd, long offset, long length) throws SyscallException {
        try {
            // The channel passes to MappedBuffer, and munmap closes it through MappedBuffer.close.
            return new MappedBuffer(Files.newByteChannel(descriptor(fd)), offset, length);
        } catch (IOException e) {
            throw new SyscallException(LLVMSyscallErrors.errno(e));
        }
    }

    private static Path descriptor(long fd) throws SyscallException {
        // fd 7 gives /proc/self/fd/7. The link is checked without being followed, so a link whose
        // target is gone still counts as an open descriptor.
        Path link = Path.of("/proc/self/fd", Long.toString(fd));
        // A negative fd, or one with no link, gives EBADF (9).
        if (fd < 0 || !Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
            throw new SyscallException(LLVMSyscallErrors.EBADF);
        }
        return link;
    }

    private static Path writableDescriptor(long fd) throws IOException, SyscallException {
        Path link = descriptor(fd);
        // The flags of fdinfo are octal; a descriptor opened read-only (access mode 0) is refused.
        for (String line : Files.readAllLines(Path.of("/proc/self/fdinfo", Long.toString(fd)))) {
            // For example, "flags:\t0100002" parses as octal. Its low two bits are the access
            // mode: 0 read-only, 1 write-only, 2 read-write. Only 0 is refused.
            if (line.startsWith("flags:") && (Long.parseLong(line.substring("flags:".length()).trim(), 8) & 3) == 0) {
                throw new SyscallException(LLVMSyscallErrors.EBADF);
            }
        }
        return link;
    }
}
