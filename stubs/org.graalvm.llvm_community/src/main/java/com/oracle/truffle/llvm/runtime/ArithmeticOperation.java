// Stand-in for the host's binary arithmetic operations of LLVM IR.
package com.oracle.truffle.llvm.runtime;

public enum ArithmeticOperation {
    ADD,
    SUB,
    MUL,
    DIV,
    UDIV,
    REM,
    UREM,
    AND,
    OR,
    XOR,
    SHL,
    LSHR,
    ASHR
}
