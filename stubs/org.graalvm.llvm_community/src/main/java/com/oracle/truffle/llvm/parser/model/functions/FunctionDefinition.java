// Stand-in for the host's parsed function definition.
package com.oracle.truffle.llvm.parser.model.functions;

import com.oracle.truffle.llvm.runtime.types.symbols.Symbol;

public final class FunctionDefinition implements Symbol {

    private final String name;

    public FunctionDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
