/*
 * Static helpers that pick a readable class name for messages and force a class's static
 * initialization.
 */
package com.oracle.truffle.llvm.managed;

public class ClassUtil {

    private static final int MAX_SHORT_NAME_LENGTH = 3;

    public static String getClassName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        // A simple name of three characters or fewer, such as "Abc", gives the fully qualified
        // name instead; "Node", at four characters, is returned as is. Anonymous classes have an
        // empty simple name, so they also get the full name.
        if (name.length() <= MAX_SHORT_NAME_LENGTH) {
            return clazz.getName();
        } else {
            return name;
        }
    }

    /**
     * Loads and initializes the given class with its own class loader.
     */
    public static void initializeClass(Class<?> clazz) {
        try {
            Class.forName(clazz.getName(), true, clazz.getClassLoader());
        } catch (ClassNotFoundException ex) {
        }
    }
}
