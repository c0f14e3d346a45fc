// Stand-in for the host's vector type.
package com.oracle.truffle.llvm.runtime.types;

/**
 * An empty class here, unlike the host's vector type, which has an element type and a length.
 */
public final class VectorType extends Type {
}
