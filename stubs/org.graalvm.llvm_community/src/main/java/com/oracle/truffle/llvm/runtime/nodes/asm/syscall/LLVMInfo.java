// Stand-in for the host's system information holder that SystemInfo extends.
package com.oracle.truffle.llvm.runtime.nodes.asm.syscall;

public class LLVMInfo {
}
