package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.LLVMSyscallOperationNode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the managed syscall nodes: a name for the log, and the handler that does the host's part
 * of a syscall.
 */
public abstract class LLVMIntrinsicNode extends LLVMSyscallOperationNode {

    /**
     * This logger is shared by all syscall nodes. The level check in log keeps String.format from
     * running when FINE is off.
     */
    private static final Logger LOGGER = Logger.getLogger(LLVMIntrinsicNode.class.getName());
    /**
     * One handler serves every node. Its only state is the two standard output streams.
     */
    private static final SyscallHandler SYSCALL_HANDLER = new SyscallHandler();

    public abstract String getName();

    /**
     * The boundary keeps the logger and String.format out of compiled code. The arguments are
     * formatted only when FINE is enabled.
     */
    @CompilerDirectives.TruffleBoundary
    protected final void log(String format, Object... args) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(getName() + ": " + String.format(format, args));
        }
    }

    // A node whose syscall no file names: no number reaches it.
    protected final LLVMUnsupportedException unidentified() {
        // The exception is returned, not thrown, so callers write "throw unidentified()" and the
        // compiler sees that the path ends there.
        return new LLVMUnsupportedException(this, LLVMUnsupportedException.UnsupportedReason.UNSUPPORTED_SYSCALL, getName() + " is not identified: no file tells which syscall it is");
    }

    protected final SyscallHandler getSyscallHandler() {
        return SYSCALL_HANDLER;
    }
}
