package com.oracle.truffle.llvm.managed;

import org.graalvm.options.OptionKey;

/**
 * The option keys of managed mode; {@link ManagedOptionDescriptors} describes them.
 */
final class ManagedOptions {

    /**
     * How a dead pointer read as a primitive value is treated.
     */
    public enum DeadPointerProtection {
        /**
         * ERROR throws, MASK gives I64_PLACEHOLDER, and NONE keeps the value.
         * ManagedMemory.readDeadPointer applies this.
         */
        ERROR,
        MASK,
        NONE
    }

    /**
     * Off by default, so managed mode runs only when llvm.managed is set to true.
     */
    static final OptionKey<Boolean> MANAGED = new OptionKey<>(false);
    static final OptionKey<String> ALLOWED_LAYOUTS = new OptionKey<>("");
    static final OptionKey<DeadPointerProtection> DEAD_POINTER_PROTECTION = new OptionKey<>(DeadPointerProtection.NONE);
    static final OptionKey<Boolean> PARTIAL_POINTER_CONVERSION = new OptionKey<>(false);

    private ManagedOptions() {
    }
}
