// Stand-in for the host's option type: turns the text of an option value into the key's type.
package org.graalvm.options;

import java.util.Arrays;
import java.util.function.Function;

public final class OptionType<T> {

    private final Function<String, T> converter;

    private OptionType(Function<String, T> converter) {
        this.converter = converter;
    }

    // The type of a key follows its default value: a boolean, an enum constant or a string.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> OptionType<T> defaultType(T defaultValue) {
        if (defaultValue instanceof Boolean) {
            return new OptionType<>(text -> {
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException("'" + text + "' is not a boolean (true or false)");
                }
                return (T) Boolean.valueOf(text);
            });
        } else if (defaultValue instanceof Enum) {
            Class<? extends Enum> type = ((Enum<?>) defaultValue).getDeclaringClass();
            return new OptionType<>(text -> {
                try {
                    return (T) Enum.valueOf(type, text);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("'" + text + "' is not one of " + Arrays.toString(type.getEnumConstants()));
                }
            });
        }
        // Other defaults, numbers included, get the raw text here; the host parses numbers.
        return new OptionType<>(text -> (T) text);
    }

    public T convert(String value) {
        return converter.apply(value);
    }
}
