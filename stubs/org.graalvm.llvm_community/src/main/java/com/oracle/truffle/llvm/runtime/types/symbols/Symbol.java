// Stand-in for the host's symbol of a module: a function or a global.
package com.oracle.truffle.llvm.runtime.types.symbols;

public interface Symbol {
}
