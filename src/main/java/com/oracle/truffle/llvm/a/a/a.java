/*
 * Passes three queries on a block straight to ManagedPointerSupport after casting it to
 * ManagedMemoryBlock; an argument of any other runtime type fails with ClassCastException.
 */
package com.oracle.truffle.llvm.a.a;

import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.exports.ManagedPointerSupport;

// Twin of exports.ManagedPointerSupport.
final class a {
    static boolean a(j block) { return ManagedPointerSupport.isPointer((ManagedMemoryBlock) block); }
    static long b(j block) { return ManagedPointerSupport.asPointer((ManagedMemoryBlock) block); }
    static Object a(j block, boolean allowSideEffects) { return ManagedPointerSupport.toDisplayString((ManagedMemoryBlock) block, allowSideEffects); }
}
