/*
 * Reads the option values into an Options object and builds a ManagedConfiguration from it only
 * when the managed flag is set. The order is parseOptions first, then createConfiguration with its
 * result. For any other setting createConfiguration returns null, so a caller must take null as no
 * configuration offered.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.llvm.runtime.ContextExtension;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.config.CommonLanguageOptions;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.config.ConfigurationFactory;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.options.OptionValues;

/**
 * Offers the managed configuration, when the option llvm.managed is on.
 */
public final class ManagedConfigurationFactory implements ConfigurationFactory<ManagedConfigurationFactory.Options> {

    /**
     * The option values that the managed configuration and its node factory read.
     */
    public static final class Options extends CommonLanguageOptions {

        /**
         * These final fields are copied once when the Options are built, so later reads see the
         * values as parsed.
         */
        final boolean managed;
        final ManagedOptions.DeadPointerProtection deadPointerProtection;
        final boolean partialPointerConversion;

        Options(OptionValues options) {
            super(options);
            this.managed = isManagedModeEnabled(options);
            this.deadPointerProtection = options.get(ManagedOptions.DEAD_POINTER_PROTECTION);
            this.partialPointerConversion = options.get(ManagedOptions.PARTIAL_POINTER_CONVERSION);
        }
    }

    /**
     * Static, so it needs no Options object; the Options constructor uses it for its managed
     * field.
     */
    public static boolean isManagedModeEnabled(OptionValues options) {
        return options.get(ManagedOptions.MANAGED);
    }

    @Override
    public OptionDescriptors getOptionDescriptors() {
        return new ManagedOptionDescriptors();
    }

    @Override
    public Options parseOptions(OptionValues options) {
        return new Options(options);
    }

    @Override
    public Configuration createConfiguration(LLVMLanguage language, ContextExtension.Registry ctxExtRegistry, Options options) {
        // With llvm.managed at its default false, this gives null rather than throwing.
        return options.managed ? new ManagedConfiguration(language, ctxExtRegistry, options) : null;
    }
}
