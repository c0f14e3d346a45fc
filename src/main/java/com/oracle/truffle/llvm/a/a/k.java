package com.oracle.truffle.llvm.a.a;

import com.oracle.truffle.llvm.exports.MemoryAccessBase;

// Twin of exports.MemoryAccessBase: its access sizes.
abstract class k extends MemoryAccessBase {
    /**
     * One constant per access width, taken from the inherited sizes, so this package can name them
     * briefly.
     */
    static final int cU = I8_SIZE, cV = I16_SIZE, cW = I32_SIZE, cX = I64_SIZE, cY = FLOAT_SIZE, cZ = DOUBLE_SIZE, da = POINTER_SIZE;
}
