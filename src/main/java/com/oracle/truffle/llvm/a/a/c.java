/*
 * Forwards each static call to the matching static method of ManagedMemoryAccess, casting the
 * block to ManagedMemoryBlock and any operation argument to its ManagedMemoryOperations type. The
 * top-level methods cover native conversion, bounds and kind checks, size, release, typed writes,
 * memset and moves to and from native memory; the nested classes group compare-and-exchange, moves
 * from another object, typed reads and generic 64-bit writes. No state is kept, and a wrong
 * runtime type for any cast argument ends in ClassCastException.
 */
package com.oracle.truffle.llvm.a.a;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.api.profiles.LoopConditionProfile;
import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.exports.ManagedMemoryAccess;
import com.oracle.truffle.llvm.exports.ManagedMemoryBlock;
import com.oracle.truffle.llvm.exports.ManagedMemoryOperations;
import com.oracle.truffle.llvm.managed.nodes.memory.a.a_2;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMToPointerNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMAddressEqualsNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

// Twin of exports.ManagedMemoryAccess; b, c_2, e are the interfaces of ManagedForeignRead, ManagedAccess, Memmove.
public final class c {
    /**
     * Declares no methods; an argument typed b is cast to
     * ManagedMemoryOperations.ManagedForeignRead in the readers below, so an object passed as b
     * must implement both.
     */
    public interface b {
    }

    /**
     * The same holds for c_2, cast to ManagedMemoryOperations.ManagedAccess in every write.
     */
    public interface c_2 {
    }

    /**
     * And for e, cast to ManagedMemoryOperations.Memmove in the local move.
     */
    public interface e {
    }

    /**
     * The parameter type spells out com.oracle.truffle.llvm.a.a.j because the nested class j
     * declared below shadows the package's top-level j inside this class.
     */
    static LLVMNativePointer a(com.oracle.truffle.llvm.a.a.j block, LLVMNativeLibrary node) { return ManagedMemoryAccess.toNativePointer((ManagedMemoryBlock) block, node); }
    static void a(com.oracle.truffle.llvm.a.a.j block, InteropLibrary node) { ManagedMemoryAccess.toNative((ManagedMemoryBlock) block, node); }
    /**
     * offset and size reach isInBounds unchanged.
     */
    static boolean a(com.oracle.truffle.llvm.a.a.j block, long offset, int size) { return ManagedMemoryAccess.isInBounds((ManagedMemoryBlock) block, offset, size); }
    static boolean b(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.isManagedPointer((ManagedMemoryBlock) block, offset); }
    static boolean d(com.oracle.truffle.llvm.a.a.j block) { return ManagedMemoryAccess.isForeign((ManagedMemoryBlock) block); }
    static boolean e(com.oracle.truffle.llvm.a.a.j block) { return ManagedMemoryAccess.isAccessible((ManagedMemoryBlock) block); }
    static boolean g(com.oracle.truffle.llvm.a.a.j block) { return ManagedMemoryAccess.isBulkCopyable((ManagedMemoryBlock) block); }
    static long h(com.oracle.truffle.llvm.a.a.j block) { return ManagedMemoryAccess.getSize((ManagedMemoryBlock) block); }
    static void i(com.oracle.truffle.llvm.a.a.j block) { ManagedMemoryAccess.release((ManagedMemoryBlock) block); }
    /**
     * The six scalar writes differ only in the value's primitive type, so an int literal picks the
     * int form; a byte or short value needs a cast to reach its own overload.
     */
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, byte value, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, short value, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, int value, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, long value, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, float value, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, double value, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
    /**
     * The pointer write also hands the isNative profile through with the value.
     */
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, LLVMPointer value, ConditionProfile isNative, c_2 u) { ManagedMemoryAccess.doWrite((ManagedMemoryBlock) block, offset, value, isNative, (ManagedMemoryOperations.ManagedAccess) u); }
    /**
     * memset and the two native moves take their library and loop profile from the caller and pass
     * them on unchanged.
     */
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, long length, byte value, LLVMManagedWriteLibrary write, LoopConditionProfile profile) { ManagedMemoryAccess.memset((ManagedMemoryBlock) block, offset, length, value, write, profile); }
    /**
     * The two native moves differ only in the fifth parameter: a reader copies out to native
     * memory, a writer copies in from it, and that type alone picks the overload.
     */
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, LLVMNativePointer pointer, long length, LLVMManagedReadLibrary read, LoopConditionProfile profile) { ManagedMemoryAccess.memmoveToNative((ManagedMemoryBlock) block, offset, pointer, length, read, profile); }
    static void a(com.oracle.truffle.llvm.a.a.j block, long offset, LLVMNativePointer pointer, long length, LLVMManagedWriteLibrary write, LoopConditionProfile profile) { ManagedMemoryAccess.memmoveFromNative((ManagedMemoryBlock) block, offset, pointer, length, write, profile); }

    /**
     * Compare-and-exchange for each width; only the 64-bit and pointer forms take an
     * LLVMAddressEqualsNode.Operation, passed on to the delegate.
     */
    static final class a {
        static a_2 a(com.oracle.truffle.llvm.a.a.j block, long offset, byte expected, byte value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) { return ManagedMemoryAccess.Compare.doManaged((ManagedMemoryBlock) block, offset, expected, value, read, write); }
        static a_2 a(com.oracle.truffle.llvm.a.a.j block, long offset, short expected, short value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) { return ManagedMemoryAccess.Compare.doManaged((ManagedMemoryBlock) block, offset, expected, value, read, write); }
        static a_2 a(com.oracle.truffle.llvm.a.a.j block, long offset, int expected, int value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) { return ManagedMemoryAccess.Compare.doManaged((ManagedMemoryBlock) block, offset, expected, value, read, write); }
        static a_2 a(com.oracle.truffle.llvm.a.a.j block, long offset, long expected, long value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write, LLVMAddressEqualsNode.Operation equals) { return ManagedMemoryAccess.Compare.doManaged((ManagedMemoryBlock) block, offset, expected, value, read, write, equals); }
        static a_2 a(com.oracle.truffle.llvm.a.a.j block, long offset, LLVMPointer expected, LLVMPointer value, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write, LLVMAddressEqualsNode.Operation equals) { return ManagedMemoryAccess.Compare.doManaged((ManagedMemoryBlock) block, offset, expected, value, read, write, equals); }
    }

    static final class d {
        /**
         * targetLib is ignored and the delegate always gets the uncached ManagedBulkAccessLibrary;
         * inside this class the simple name f means c.f, hence the fully qualified parameter type.
         */
        static void a(com.oracle.truffle.llvm.a.a.j block, long offset, Object source, long sourceOffset, long length, LLVMAsForeignLibrary foreignLib, com.oracle.truffle.llvm.a.a.f targetLib) {
            ManagedMemoryAccess.Memmove.doForeign((ManagedMemoryBlock) block, offset, source, sourceOffset, length, foreignLib, LibraryFactory.resolve(ManagedBulkAccessLibrary.class).getUncached());
        }
        /**
         * The two overloads differ only in the last parameter, so a null last argument needs a
         * cast to choose between them.
         */
        static void a(com.oracle.truffle.llvm.a.a.j block, long offset, Object source, long sourceOffset, long length, LLVMAsForeignLibrary foreignLib, e memmoveManaged) {
            ManagedMemoryAccess.Memmove.doLocal((ManagedMemoryBlock) block, offset, source, sourceOffset, length, foreignLib, (ManagedMemoryOperations.Memmove) memmoveManaged);
        }
    }

    static final class f {
        /**
         * Each reader class below has a plain read from the block and a readOther for the same
         * offset that also takes the foreign reader r.
         */
        static double e(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.DoubleRead.read((ManagedMemoryBlock) block, offset); }
        static double a(com.oracle.truffle.llvm.a.a.j block, long offset, b r) { return ManagedMemoryAccess.DoubleRead.readOther((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r); }
    }

    static final class g {
        static float f(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.FloatRead.read((ManagedMemoryBlock) block, offset); }
        static float b(com.oracle.truffle.llvm.a.a.j block, long offset, b r) { return ManagedMemoryAccess.FloatRead.readOther((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r); }
    }

    static final class h {
        static long g(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.LongRead.read((ManagedMemoryBlock) block, offset); }
        /**
         * Unlike the other readers, the 64-bit readOther returns Object, so a caller may receive
         * something other than a boxed long.
         */
        static Object c(com.oracle.truffle.llvm.a.a.j block, long offset, b r) { return ManagedMemoryAccess.LongRead.readOther((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r); }
    }

    static final class i {
        static short h(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.ShortRead.read((ManagedMemoryBlock) block, offset); }
        static short d(com.oracle.truffle.llvm.a.a.j block, long offset, b r) { return ManagedMemoryAccess.ShortRead.readOther((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r); }
    }

    static final class j {
        static int i(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.IntRead.read((ManagedMemoryBlock) block, offset); }
        static int e(com.oracle.truffle.llvm.a.a.j block, long offset, b r) { return ManagedMemoryAccess.IntRead.readOther((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r); }
    }

    static final class k {
        static byte j(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.ByteRead.read((ManagedMemoryBlock) block, offset); }
        static byte f(com.oracle.truffle.llvm.a.a.j block, long offset, b r) { return ManagedMemoryAccess.ByteRead.readOther((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r); }
    }

    static final class l {
        /**
         * Two pointer reads take no reader, one for the native and one for the managed case; the
         * third also takes an LLVMToPointerNode for the value it reads.
         */
        static LLVMPointer k(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.PointerRead.readPointerNative((ManagedMemoryBlock) block, offset); }
        static LLVMPointer l(com.oracle.truffle.llvm.a.a.j block, long offset) { return ManagedMemoryAccess.PointerRead.readPointerManaged((ManagedMemoryBlock) block, offset); }
        static LLVMPointer a(com.oracle.truffle.llvm.a.a.j block, long offset, b r, LLVMToPointerNode toPointer) { return ManagedMemoryAccess.PointerRead.read((ManagedMemoryBlock) block, offset, (ManagedMemoryOperations.ManagedForeignRead) r, toPointer); }
    }

    static final class m {
        /**
         * The generic 64-bit write has one form for a long and one for a pointer, the latter with
         * the isNative profile.
         */
        static void b(com.oracle.truffle.llvm.a.a.j block, long offset, long value, c_2 u) { ManagedMemoryAccess.WriteGenericI64.doLong((ManagedMemoryBlock) block, offset, value, (ManagedMemoryOperations.ManagedAccess) u); }
        static void b(com.oracle.truffle.llvm.a.a.j block, long offset, LLVMPointer pointer, ConditionProfile isNative, c_2 u) { ManagedMemoryAccess.WriteGenericI64.doNativePointer((ManagedMemoryBlock) block, offset, pointer, isNative, (ManagedMemoryOperations.ManagedAccess) u); }
    }
}
