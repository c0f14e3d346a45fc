package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The ids of this process, as the kernel reports them in /proc/self/status.
 */
final class ProcessIds {

    private ProcessIds() {
    }

    static long gid() {
        return id("Gid:", 0);
    }

    static long euid() {
        return id("Uid:", 1);
    }

    static long egid() {
        return id("Gid:", 1);
    }

    /**
     * The Uid: and Gid: lines hold the real, effective, saved and filesystem ids, in that order.
     */
    @CompilerDirectives.TruffleBoundary
    private static long id(String key, int index) {
        try {
            // The file is read again on every call and nothing is cached.
            for (String line : Files.readAllLines(Path.of("/proc/self/status"))) {
                if (line.startsWith(key)) {
                    // For the line "Uid:\t1000\t1001\t1000\t1000", index 1 gives 1001, the
                    // effective uid.
                    return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[index]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This is reached only when no line starts with key.
        throw new IllegalStateException("no " + key + " line in /proc/self/status");
    }
}
