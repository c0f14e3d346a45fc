/*
 * Supplies static host facts for syscall emulation: the host name, the process id and fixed
 * identity values. The host name falls back to an empty string when the local host can't be
 * resolved. The uid and gid values are fixed at 65534 rather than read from the host.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.llvm.runtime.nodes.asm.syscall.LLVMInfo;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemInfo extends LLVMInfo {

    static final int DEFAULT_LIMIT = 65;
    public static final String OS_VERSION = System.getProperty("os.version");
    public static final String GRAALVM_VERSION = System.getProperty("org.graalvm.version");
    private static final long NOBODY_UID = 65534;
    private static final long NOBODY_GID = 65534;

    @CompilerDirectives.TruffleBoundary
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    public static String getEmptyString() {
        return "";
    }

    @CompilerDirectives.TruffleBoundary
    public static long getProcessId() {
        // Takes the text before the first '@' in the runtime bean name as the pid. A name without
        // '@' is parsed whole, and a non-numeric prefix throws NumberFormatException.
        String name = ManagementFactory.getRuntimeMXBean().getName();
        String[] s = name.split("@");
        return Long.parseLong(s[0]);
    }

    /**
     * Always 1, whatever the host reports.
     */
    public static long getInitPid() {
        return 1;
    }

    public static long getNobodyUid() {
        return NOBODY_UID;
    }

    /**
     * Overflow ids equal the nobody ids, 65534 for both uid and gid.
     */
    public static long getOverflowUid() {
        return getNobodyUid();
    }

    public static long getNobodyGid() {
        return NOBODY_GID;
    }

    public static long getOverflowGid() {
        return NOBODY_GID;
    }
}
