/*
 * Fixed toolchain settings for managed mode: one shared instance reports the subdirectory
 * "managed", returns true from both enableCXX and enableCL, and gives an optional root override
 * taken from a system property.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.llvm.runtime.ToolchainConfig;

public final class ManagedToolchainConfig implements ToolchainConfig {

    private static final ManagedToolchainConfig INSTANCE = new ManagedToolchainConfig();

    /**
     * Returns the shared instance of {@link ManagedToolchainConfig}.
     *
     * @return the instance of this class
     */
    @Deprecated
    public static ManagedToolchainConfig getInstance() {
        return INSTANCE;
    }

    private static final String TOOLCHAIN_ROOT_PROPERTY = "llvm.managedToolchainRoot";
    /**
     * Read once, when the class is initialized; it is null if llvm.managedToolchainRoot is unset,
     * and later changes to the property are not seen.
     */
    private static final String toolchainRoot = System.getProperty(TOOLCHAIN_ROOT_PROPERTY);

    public String getToolchainRootOverride() {
        return toolchainRoot;
    }

    public String getToolchainSubdir() {
        return "managed";
    }

    public boolean enableCXX() {
        return true;
    }

    public boolean enableCL() {
        return true;
    }

}
