package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.llvm.intrinsics.utimens.LLVMSyscallErrors;
import com.oracle.truffle.llvm.intrinsics.utimens.SyscallHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

/**
 * The host's part of utimensat: sets the access and modification times of a file.
 */
public final class bz {

    // nanosecond values that stand for "the current time" and "leave unchanged"
    static final long UTIME_NOW = (1L << 30) - 1;
    private static final long UTIME_OMIT = (1L << 30) - 2;
    private static final long AT_FDCWD = -100;
    private static final long AT_SYMLINK_NOFOLLOW = 0x100;

    bz() {
    }

    public static final class k extends SyscallHandler.SyscallException {

        private static final long serialVersionUID = 1L;

        k(int errno) {
            super(errno);
        }

        public long bq() {
            return errorResult();
        }
    }

    /**
     * A null path names the file of dirFd itself; a relative one is taken from dirFd, or from the
     * working directory for AT_FDCWD.
     */
    @CompilerDirectives.TruffleBoundary
    public long a(long dirFd, String path, long atimeSeconds, long atimeNanoSeconds, long mtimeSeconds, long mtimeNanoSeconds, long flags) throws k {
        // Both times are converted before the path is looked at. A bad nanosecond field therefore
        // gives EINVAL even when dirFd is also bad.
        FileTime atime = time(atimeSeconds, atimeNanoSeconds);
        FileTime mtime = time(mtimeSeconds, mtimeNanoSeconds);
        Path file;
        // An absolute path ignores dirFd. A relative path with AT_FDCWD resolves against the
        // process working directory, as any relative Path does.
        if (path != null && (path.startsWith("/") || dirFd == AT_FDCWD)) {
            file = Path.of(path);
        } else if (dirFd >= 0) {
            // Any other dirFd is reached through its /proc/self/fd link, so this needs procfs. A
            // null path with AT_FDCWD lands in the else branch below and gives EBADF.
            Path dir = Path.of("/proc/self/fd", Long.toString(dirFd));
            file = path == null ? dir : dir.resolve(path);
        } else {
            throw new k(LLVMSyscallErrors.EBADF);
        }
        // Only the AT_SYMLINK_NOFOLLOW bit is read; all other flag bits are ignored.
        LinkOption[] options = (flags & AT_SYMLINK_NOFOLLOW) != 0 ? new LinkOption[]{LinkOption.NOFOLLOW_LINKS} : new LinkOption[0];
        // setTimes takes the modification time first, then the access time, so the two times are
        // passed in that order.
        try {
            // a null time is left unchanged
            Files.getFileAttributeView(file, BasicFileAttributeView.class, options).setTimes(mtime, atime, null);
        } catch (IOException e) {
            throw new k(LLVMSyscallErrors.errno(e));
        }
        return 0;
    }

    private static FileTime time(long seconds, long nanoSeconds) throws k {
        if (nanoSeconds == UTIME_NOW) {
            return FileTime.from(Instant.now());
        } else if (nanoSeconds == UTIME_OMIT) {
            return null;
        } else if (nanoSeconds < 0 || nanoSeconds >= 1_000_000_000L) {
            throw new k(LLVMSyscallErrors.EINVAL);
        }
        return FileTime.from(Instant.ofEpochSecond(seconds, nanoSeconds));
    }
}
