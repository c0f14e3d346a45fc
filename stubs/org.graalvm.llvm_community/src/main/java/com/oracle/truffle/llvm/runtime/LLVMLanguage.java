// Stand-in for the host's LLVM language: its start from options, the current language, its context and active configuration.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.config.ConfigurationFactory;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;

import org.graalvm.options.OptionDescriptor;
import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionValues;

public final class LLVMLanguage extends TruffleLanguage<LLVMContext> {

    private static volatile LLVMLanguage current;

    private final LLVMContext context;
    private volatile Configuration activeConfiguration;

    private LLVMLanguage(TruffleLanguage.Env env) {
        this.context = new LLVMContext(env);
    }

    // The host's start: reads the options (name to value text) against those that the configuration
    // factories found through ServiceLoader declare, creates the language and its context, and
    // activates the first configuration that the options select. It becomes the current language.
    public static LLVMLanguage create(Map<String, String> options) {
        List<ConfigurationFactory<?>> factories = new ArrayList<>();
        ServiceLoader.load(ConfigurationFactory.class).forEach(factories::add);
        Map<OptionKey<?>, Object> values = new HashMap<>();
        for (Map.Entry<String, String> option : options.entrySet()) {
            OptionDescriptor descriptor = factories.stream().map(factory -> factory.getOptionDescriptors().get(option.getKey())).filter(Objects::nonNull).findFirst().orElseThrow(
                            () -> new IllegalArgumentException("Unknown option " + option.getKey()));
            try {
                values.put(descriptor.getKey(), descriptor.getKey().getType().convert(option.getValue()));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid value for option " + option.getKey() + ": " + e.getMessage(), e);
            }
        }
        OptionValues optionValues = new OptionValues() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(OptionKey<T> key) {
                return values.containsKey(key) ? (T) values.get(key) : key.getDefaultValue();
            }
        };
        LLVMLanguage language = new LLVMLanguage(new TruffleLanguage.Env(optionValues));
        current = language;
        for (ConfigurationFactory<?> factory : factories) {
            language.activeConfiguration = createConfiguration(factory, language, optionValues);
            if (language.activeConfiguration != null) {
                break;
            }
        }
        return language;
    }

    private static <K> Configuration createConfiguration(ConfigurationFactory<K> factory, LLVMLanguage language, OptionValues options) {
        return factory.createConfiguration(language, language.context, factory.parseOptions(options));
    }

    public static LLVMLanguage get(@SuppressWarnings("unused") Node node) {
        return current;
    }

    public static LLVMContext getContext() {
        return current.context;
    }

    // null when no configuration factory here serves the options (the host's native mode is not here)
    public Configuration getActiveConfiguration() {
        return activeConfiguration;
    }

    public LLVMMemory getLLVMMemory() {
        return activeConfiguration.getCapability(LLVMMemory.class);
    }

    // Loads bitcode libraries; the host's loader.
    public interface Loader extends LLVMCapability {
    }
}
