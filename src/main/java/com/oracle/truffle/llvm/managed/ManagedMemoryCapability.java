package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.exports.MemoryAccessBase;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;

/**
 * The memory capability of managed mode with the rules for pointers read as primitive values
 * (options llvm.deadPointerProtection and llvm.partialPointerConversion).
 */
public interface ManagedMemoryCapability extends LLVMCapability {

    /**
     * Stands for a pointer value that must not be exposed. It is a reserved address, so it is
     * neither a native address nor the value of any block (see ManagedPointerSupport.asPointer).
     */
    long I64_PLACEHOLDER = MemoryAccessBase.RESERVED_ADDRESS;

    static ManagedMemoryCapability get(Node node) {
        // The capability is resolved from the active configuration of the node's language, so it
        // carries the options that configuration was built with.
        return LLVMLanguage.get(node).getActiveConfiguration().getCapability(ManagedMemoryCapability.class);
    }

    /**
     * The primitive value of a dead pointer whose long value is value: an error, the placeholder,
     * or value itself.
     */
    long readDeadPointer(long value);

    /**
     * The primitive value of a live pointer of which a read takes only some bytes: value or the
     * placeholder.
     */
    long readPartialPointer(long value);
}
