// Stand-in for the host's default bitcode loader (it loads nothing here: no bitcode runs).
package com.oracle.truffle.llvm;

import com.oracle.truffle.llvm.runtime.LLVMLanguage;

public final class DefaultLoader implements LLVMLanguage.Loader {
}
