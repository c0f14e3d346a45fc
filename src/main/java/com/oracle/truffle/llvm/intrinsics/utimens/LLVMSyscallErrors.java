package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.llvm.runtime.ContextExtension;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;

/**
 * Syscall error handling: the Linux errno values that failed syscalls return negated, and the one
 * that stands for a failure of the host.
 */
public final class LLVMSyscallErrors implements ContextExtension {

    public static final int ENOENT = 2;
    public static final int EIO = 5;
    public static final int EBADF = 9;
    public static final int EACCES = 13;
    public static final int EINVAL = 22;

    /**
     * The env is not kept, and the instance holds no state.
     */
    @SuppressWarnings("unused")
    public LLVMSyscallErrors(TruffleLanguage.Env env) {
    }

    /**
     * A missing file maps to 2 (ENOENT) and a denied access to 13 (EACCES). Any other host I/O
     * failure maps to 5 (EIO).
     */
    public static int errno(IOException e) {
        if (e instanceof NoSuchFileException) {
            return ENOENT;
        } else if (e instanceof AccessDeniedException) {
            return EACCES;
        }
        return EIO;
    }
}
