// Stand-in for the host's generated C string reader: bytes up to the first zero, decoded as UTF-8.
package com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.oracle.truffle.llvm.runtime.nodes.memory.load.LLVMI8LoadNode.LLVMI8OffsetLoadNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public final class LLVMReadStringNodeGen extends LLVMReadStringNode {

    @Child private LLVMI8OffsetLoadNode load = LLVMI8OffsetLoadNode.create();

    private LLVMReadStringNodeGen() {
    }

    public static LLVMReadStringNode create() {
        return new LLVMReadStringNodeGen();
    }

    @Override
    public String executeWithTarget(Object address) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (long i = 0;; i++) {
            byte b = load.executeWithTarget((LLVMPointer) address, i);
            if (b == 0) {
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            bytes.write(b);
        }
    }
}
