// Stand-in for the host's options common to all runtime modes.
package com.oracle.truffle.llvm.runtime.config;

public class CommonLanguageOptions {
}
