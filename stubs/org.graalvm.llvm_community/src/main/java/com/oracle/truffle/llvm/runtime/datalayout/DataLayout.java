// Stand-in for the host's target data layout (type sizes and alignments of the bitcode's target).
package com.oracle.truffle.llvm.runtime.datalayout;

public final class DataLayout {
}
