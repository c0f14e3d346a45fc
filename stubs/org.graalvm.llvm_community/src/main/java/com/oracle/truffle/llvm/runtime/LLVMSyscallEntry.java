// Stand-in for the host's syscall table entry: a syscall of a platform and its number.
package com.oracle.truffle.llvm.runtime;

public interface LLVMSyscallEntry {

    int value();
}
