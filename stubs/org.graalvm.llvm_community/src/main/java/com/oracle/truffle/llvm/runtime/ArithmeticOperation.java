// Stand-in for the host's arithmetic operations of binary instructions.
package com.oracle.truffle.llvm.runtime;

public enum ArithmeticOperation {
}
