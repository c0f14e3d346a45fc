/*
 * Declares a Truffle library with a hand-written factory: both the cached and the uncached
 * dispatch are Dispatched, which accepts any receiver and forwards each message to the uncached
 * ManagedBulkAccessLibrary resolved for that receiver. Its only state is the adoptable flag, true
 * for the cached form and false for the uncached one.
 */
package com.oracle.truffle.llvm.a.a;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.managed.nodes.memory.a.a_2;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

// Twin of exports.ManagedBulkAccessLibrary; its dispatched form hands each message to that library.
public abstract class f extends Library {

    /**
     * Package-private entry point for obtaining instances; LibraryFactory calls back into Factory
     * to build them.
     */
    static final LibraryFactory<f> FACTORY = new Factory();
    /**
     * Resolved once when the class loads; each message still looks up an uncached library for its
     * own receiver.
     */
    private static final LibraryFactory<ManagedBulkAccessLibrary> BULK = LibraryFactory.resolve(ManagedBulkAccessLibrary.class);

    public abstract void a(Object receiver, long offset, Object source, long sourceOffset, long length);

    public abstract a_2 a(Object receiver, long offset, Object value1, Object value2);

    public abstract boolean isForeign(Object receiver);

    public abstract boolean i(Object receiver);

    public abstract long j(Object receiver);

    public abstract void a(Object receiver, long offset, long length, byte value);

    public abstract void a(Object receiver, long offset, LLVMNativePointer pointer, long length);

    public abstract void b(Object receiver, long offset, LLVMNativePointer pointer, long length);

    public abstract void k(Object receiver);

    private static final class Factory extends LibraryFactory<f> {
        Factory() { super(f.class); }
        /**
         * The limit is ignored: the cached dispatch takes the same uncached path as the other form
         * and differs only in being adoptable.
         */
        @Override protected f createDispatchImpl(int limit) { return new Dispatched(true); }
        @Override protected f createUncachedDispatch() { return new Dispatched(false); }
    }

    /**
     * Message mapping: the five-argument a is memmove, the a with two values is compare, a with
     * length and byte is memset, a and b with a native pointer are memmoveToNative and
     * memmoveFromNative, i is isBulkCopyable, j is getSize and k is release.
     */
    private static final class Dispatched extends f {
        private final boolean adoptable;
        Dispatched(boolean adoptable) { this.adoptable = adoptable; }
        /**
         * Every receiver is accepted, so this library never turns one away; any type error comes
         * from ManagedBulkAccessLibrary.
         */
        @Override public boolean accepts(Object receiver) { return true; }
        @Override public boolean isAdoptable() { return adoptable; }
        @Override public void a(Object receiver, long offset, Object source, long sourceOffset, long length) { BULK.getUncached(receiver).memmove(receiver, offset, source, sourceOffset, length); }
        @Override public a_2 a(Object receiver, long offset, Object value1, Object value2) { return BULK.getUncached(receiver).compare(receiver, offset, value1, value2); }
        @Override public boolean isForeign(Object receiver) { return BULK.getUncached(receiver).isForeign(receiver); }
        @Override public boolean i(Object receiver) { return BULK.getUncached(receiver).isBulkCopyable(receiver); }
        @Override public long j(Object receiver) { return BULK.getUncached(receiver).getSize(receiver); }
        @Override public void a(Object receiver, long offset, long length, byte value) { BULK.getUncached(receiver).memset(receiver, offset, length, value); }
        @Override public void a(Object receiver, long offset, LLVMNativePointer pointer, long length) { BULK.getUncached(receiver).memmoveToNative(receiver, offset, pointer, length); }
        @Override public void b(Object receiver, long offset, LLVMNativePointer pointer, long length) { BULK.getUncached(receiver).memmoveFromNative(receiver, offset, pointer, length); }
        @Override public void k(Object receiver) { BULK.getUncached(receiver).release(receiver); }
    }
}
