// Stand-in for the host's typed option key: holds the default value.
package org.graalvm.options;

public final class OptionKey<T> {

    private final T defaultValue;

    public OptionKey(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public OptionType<T> getType() {
        return OptionType.defaultType(defaultValue);
    }
}
