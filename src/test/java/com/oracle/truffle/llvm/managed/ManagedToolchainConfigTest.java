/*
 * Checks the managed toolchain's fixed settings: the managed subdirectory, C++ and CL enabled, and
 * a root override taken from the llvm.managedToolchainRoot system property.
 */
package com.oracle.truffle.llvm.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ManagedToolchainConfigTest {

    @Test
    void managedToolchain() {
        ManagedToolchainConfig config = ManagedToolchainConfig.getInstance();
        assertEquals("managed", config.getToolchainSubdir());
        assertTrue(config.enableCXX());
        assertTrue(config.enableCL());
        // set for the test run by the build (project/pom.xml)
        assertEquals(System.getProperty("llvm.managedToolchainRoot"), config.getToolchainRootOverride());
        // Fails when the property is unset or names another path.
        assertEquals("/opt/managed-toolchain", config.getToolchainRootOverride());
    }
}
