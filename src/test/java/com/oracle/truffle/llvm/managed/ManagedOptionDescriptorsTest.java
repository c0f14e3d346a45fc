/*
 * Iterates the descriptors and looks each one up by name, requiring both ways to give matching
 * descriptors in the alphabetical order of the names. Exactly four options must be listed,
 * llvm.managed must carry the same key object as ManagedOptions.MANAGED, and an unknown name gives
 * null.
 */
package com.oracle.truffle.llvm.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.graalvm.options.OptionDescriptor;
import org.junit.jupiter.api.Test;

class ManagedOptionDescriptorsTest {

    @Test
    void lookupAndIterationAgree() {
        ManagedOptionDescriptors descriptors = new ManagedOptionDescriptors();
        List<String> names = List.of("llvm.allowedLayouts", "llvm.deadPointerProtection", "llvm.managed", "llvm.partialPointerConversion");
        int i = 0;
        // The counter ties iteration order to the list: an option out of place fails the name
        // check, and a fifth would run past the list and throw.
        for (OptionDescriptor listed : descriptors) {
            OptionDescriptor found = descriptors.get(names.get(i++));
            assertNotNull(found);
            assertEquals(found.getName(), listed.getName());
            assertSame(found.getKey(), listed.getKey());
            assertEquals(found.getHelp(), listed.getHelp());
            assertEquals(found.getCategory(), listed.getCategory());
            assertEquals(found.getStability(), listed.getStability());
            assertEquals(found.isDeprecated(), listed.isDeprecated());
            assertEquals(found.getUsageSyntax(), listed.getUsageSyntax());
        }
        assertEquals(names.size(), i);
        assertSame(ManagedOptions.MANAGED, descriptors.get("llvm.managed").getKey());
        assertNull(descriptors.get("llvm.unknown"));
    }
}
