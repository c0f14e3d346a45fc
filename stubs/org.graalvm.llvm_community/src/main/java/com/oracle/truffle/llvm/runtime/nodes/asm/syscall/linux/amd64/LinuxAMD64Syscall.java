// Stand-in for the host's Linux x86-64 syscall table (the entries the plug-in names, and read).
package com.oracle.truffle.llvm.runtime.nodes.asm.syscall.linux.amd64;

import com.oracle.truffle.llvm.runtime.LLVMSyscallEntry;

public enum LinuxAMD64Syscall implements LLVMSyscallEntry {
    SYS_read(0),
    SYS_write(1),
    SYS_mmap(9),
    SYS_munmap(11),
    SYS_writev(20),
    SYS_getgid(104),
    SYS_geteuid(107),
    SYS_getegid(108),
    SYS_utimensat(280),
    SYS_getrandom(318);

    private final int value;

    LinuxAMD64Syscall(int value) {
        this.value = value;
    }

    @Override
    public int value() {
        return value;
    }
}
