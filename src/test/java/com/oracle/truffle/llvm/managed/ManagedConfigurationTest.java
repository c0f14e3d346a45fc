/*
 * Builds runtimes from option maps and checks what the active configuration gives for each
 * capability. With llvm.managed true, one memory object answers for both memory capabilities, each
 * other checked capability has its managed type, and an unknown capability gives null. Without
 * llvm.managed, or with it false, no configuration is active, and a value outside an option's
 * choices fails creation with an IllegalArgumentException naming the option.
 */
package com.oracle.truffle.llvm.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.truffle.llvm.managed.intrinsics.platform.utimens.LLVMSulong_utimensLibrary;
import com.oracle.truffle.llvm.runtime.InternalLibraryLocator;
import com.oracle.truffle.llvm.runtime.LLVMIntrinsicProvider;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.PlatformCapability;
import com.oracle.truffle.llvm.runtime.ToolchainConfig;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The host's start finds the configuration factory through ServiceLoader and, with
 * llvm.managed on, takes the managed configuration built from the options.
 */
class ManagedConfigurationTest {

    @Test
    void managedModeFromOptions() {
        LLVMLanguage language = LLVMLanguage.create(Map.of("llvm.managed", "true", "llvm.deadPointerProtection", "MASK", "llvm.allowedLayouts", "any"));
        Configuration configuration = language.getActiveConfiguration();
        assertInstanceOf(ManagedConfiguration.class, configuration);
        assertTrue(ManagedConfiguration.isEnabled());
        ManagedMemory memory = (ManagedMemory) configuration.getCapability(LLVMMemory.class);
        // One ManagedMemory instance serves both the generic LLVMMemory lookup and the managed
        // one, so state set through either is shared.
        assertSame(memory, configuration.getCapability(ManagedMemoryCapability.class));
        // MASK and the default of llvm.partialPointerConversion (false) reached the memory
        assertEquals(ManagedMemoryCapability.I64_PLACEHOLDER, memory.readDeadPointer(42));
        assertEquals(ManagedMemoryCapability.I64_PLACEHOLDER, memory.readPartialPointer(42));
        assertSame(ManagedToolchainConfig.getInstance(), configuration.getCapability(ToolchainConfig.class));
        assertInstanceOf(InternalLibraryLocator.class, configuration.getCapability(InternalLibraryLocator.class));
        assertInstanceOf(LLVMSulong_utimensLibrary.class, configuration.getCapability(PlatformCapability.class));
        assertInstanceOf(ManagedIntrinsicProvider.class, configuration.getCapability(LLVMIntrinsicProvider.class));
        assertNotNull(configuration.getCapability(LLVMLanguage.Loader.class));
        // A capability type the configuration doesn't know gives null, not an exception.
        assertNull(configuration.getCapability(ManagedConfigurationTest.Unknown.class));
        assertInstanceOf(ManagedNodeFactory.class, configuration.createNodeFactory(language, new DataLayout()));
    }

    @Test
    void optionsThatSelectNoManagedMode() {
        // No options means managed mode is off, so the host has no active configuration.
        assertNull(LLVMLanguage.create(Map.of()).getActiveConfiguration());
        assertNull(LLVMLanguage.create(Map.of("llvm.managed", "false")).getActiveConfiguration());
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                        () -> LLVMLanguage.create(Map.of("llvm.managed", "true", "llvm.deadPointerProtection", "SOMETIMES")));
        // The message must name the bad option; it is also the failure message, so a mismatch
        // prints it.
        assertTrue(refused.getMessage().contains("llvm.deadPointerProtection"), refused.getMessage());
    }

    /**
     * A capability interface that exists only in this test, so the managed configuration can't
     * know it.
     */
    private interface Unknown extends com.oracle.truffle.llvm.runtime.config.LLVMCapability {
    }
}
