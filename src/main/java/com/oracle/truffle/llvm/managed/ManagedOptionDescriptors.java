/*
 * Describes the four managed-mode options (llvm.allowedLayouts, llvm.deadPointerProtection,
 * llvm.managed and llvm.partialPointerConversion) to the option system, pairing each key from
 * ManagedOptions with its help text, category and stability. get looks an option up by its full
 * name, iterator yields all four in the same alphabetical order, and getSandboxPolicy gives each
 * known name the same policy. Each descriptor's text is written out twice, once in get and once in
 * iterator, so both copies must be changed together when an option changes.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.TruffleOptionDescriptors;
import com.oracle.truffle.api.dsl.GeneratedBy;

import java.util.Arrays;
import java.util.Iterator;

import org.graalvm.options.OptionCategory;
import org.graalvm.options.OptionDescriptor;
import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionStability;
import org.graalvm.polyglot.SandboxPolicy;

@GeneratedBy(ManagedOptions.class)
final class ManagedOptionDescriptors implements TruffleOptionDescriptors {

    public OptionDescriptor get(String optionName) {
        // Names must match exactly, including the llvm. prefix. Any other string falls through to
        // null, and a null name throws NullPointerException from the string switch.
        switch (optionName) {
            case "llvm.allowedLayouts": {
                final OptionKey<?> key = ManagedOptions.ALLOWED_LAYOUTS;
                // The only option of the four in the INTERNAL category; the two pointer options
                // are EXPERT.
                return OptionDescriptor.newBuilder(key, "llvm.allowedLayouts").deprecated(false).help("Determines which layouts can be used for managed objects.").usageSyntax("").category(
                                OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build();
            }
            case "llvm.deadPointerProtection": {
                final OptionKey<?> key = ManagedOptions.DEAD_POINTER_PROTECTION;
                return OptionDescriptor.newBuilder(key, "llvm.deadPointerProtection").deprecated(false).help(
                                "If set to ERROR, reading dead pointers as primitive values leads to an error. If set to MASK, such reading is allowed, but a special I64 placeholder is used. Otherwise, dead pointers are left unprotected.").usageSyntax(
                                                "").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            case "llvm.managed": {
                // The only option of the four in the USER category and with STABLE stability; the
                // other three are EXPERIMENTAL.
                final OptionKey<?> key = ManagedOptions.MANAGED;
                return OptionDescriptor.newBuilder(key, "llvm.managed").deprecated(false).help("Enable managed mode.").usageSyntax("").category(
                                OptionCategory.USER).stability(OptionStability.STABLE).build();
            }
            case "llvm.partialPointerConversion": {
                final OptionKey<?> key = ManagedOptions.PARTIAL_POINTER_CONVERSION;
                return OptionDescriptor.newBuilder(key, "llvm.partialPointerConversion").deprecated(false).help(
                                "If true, alive pointers are converted to a long value when being partially involved in reading a primitive value. Otherwise, a special I64 placeholder is used.").usageSyntax(
                                                "").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
        }
        // Unknown names yield null, which the assert in getSandboxPolicy treats as a failure.
        return null;
    }

    public SandboxPolicy getSandboxPolicy(String optionName) {
        // The check runs only when assertions are enabled; without them an unknown name also gets
        // TRUSTED.
        assert get(optionName) != null : "Unknown option " + optionName;
        return SandboxPolicy.TRUSTED;
    }

    @Override
    public Iterator<OptionDescriptor> iterator() {
        // Builds new descriptor objects on each call instead of reusing those from get, in the
        // same name order as the switch cases.
        return Arrays.asList(
                        OptionDescriptor.newBuilder(ManagedOptions.ALLOWED_LAYOUTS, "llvm.allowedLayouts").deprecated(false).help("Determines which layouts can be used for managed objects.").usageSyntax("").category(
                                        OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build(),
                        OptionDescriptor.newBuilder(ManagedOptions.DEAD_POINTER_PROTECTION, "llvm.deadPointerProtection").deprecated(false).help(
                                        "If set to ERROR, reading dead pointers as primitive values leads to an error. If set to MASK, such reading is allowed, but a special I64 placeholder is used. Otherwise, dead pointers are left unprotected.").usageSyntax(
                                                        "").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
                        OptionDescriptor.newBuilder(ManagedOptions.MANAGED, "llvm.managed").deprecated(false).help("Enable managed mode.").usageSyntax("").category(
                                        OptionCategory.USER).stability(OptionStability.STABLE).build(),
                        OptionDescriptor.newBuilder(ManagedOptions.PARTIAL_POINTER_CONVERSION, "llvm.partialPointerConversion").deprecated(false).help(
                                        "If true, alive pointers are converted to a long value when being partially involved in reading a primitive value. Otherwise, a special I64 placeholder is used.").usageSyntax(
                                                        "").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build()).iterator();
    }
}
