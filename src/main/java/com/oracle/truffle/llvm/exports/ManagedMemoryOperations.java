package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.api.profiles.LoopConditionProfile;
import com.oracle.truffle.llvm.managed.ManagedMemoryCapability;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedToLongNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedTypeConversionNode;
import com.oracle.truffle.llvm.managed.nodes.cast.ManagedTypeConversionNodeGen;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM.ForeignToLLVMType;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.util.Arrays;

/**
 * The storage of a managed block and the nodes that keep it right.
 * <ul>
 * <li>{@code longs[i]} holds the raw bytes of word i (bytes 8i to 8i+7, little-endian, as
 * UnsafeMemory writes them).</li>
 * <li>{@code objects[i]} is null for plain data, or holds the managed pointer stored in word i
 * (then {@code longs[i]} is 0 and unused). A managed pointer is kept as an object only when it is
 * stored whole at a word-aligned offset; stored anywhere else it becomes the bytes of its long
 * value. A primitive store over part of a pointer word turns the rest of the word into the bytes
 * of the pointer's value, as a partial read of it would give them; one over the whole word drops
 * the pointer.</li>
 * <li>Primitive form: a block without pointers may hold its whole words in {@code primitiveLongs}
 * (then also its {@code longs}) and its last {@code size % 8} bytes in {@code primitiveBytes}.
 * {@link TransformToGenericFallbackNode#transformToGeneric} turns it into the generic form above,
 * which every access does before it touches the arrays.</li>
 * </ul>
 * A read of plain words takes the fast path. A read that touches a pointer word gives the pointer
 * itself if it is a whole, aligned i64 or pointer read; otherwise the bits of the pointer's long
 * value (ManagedToLongNode, with the dead-pointer rule), under the partial-pointer rule when it
 * takes only some of the pointer's bytes.
 */
public final class ManagedMemoryOperations {

    /**
     * The size of a word in bytes. Word index and byte within the word are taken as offset >>> 3
     * and offset & (WORD - 1) throughout, so every such shift and mask assumes 8.
     */
    static final int WORD = 8;

    private ManagedMemoryOperations() {
    }

    /**
     * An access aligned to its own size, which therefore lies within one word.
     */
    static boolean isAligned(long offset, int size) {
        // Holds for a power-of-two size only. Offset 12 with size 4 gives 12 & 3 = 0, so it is
        // aligned; offset 6 gives 2, so it is not. A size of 8 asks for full word alignment.
        return (offset & (size - 1)) == 0;
    }

    /**
     * An access aligned to its own size but not to a word: a sub-word access off the start of its
     * word.
     */
    static boolean isMisaligned(long offset, int size) {
        // Offset 12 with size 4 gives true, since 12 & 7 = 4. Offset 8 with size 4 gives false,
        // and a size of 8 never gives true.
        return isAligned(offset, size) && (offset & (WORD - 1)) != 0;
    }

    /**
     * The word that holds offset holds a pointer; false outside the block.
     */
    static boolean isObjectAt(ManagedMemoryBlock block, long offset) {
        // A block that is not managed, or is still in primitive form, has no objects array in use,
        // so it answers false.
        Object[] objects = objectsOf(block);
        // The bounds checks turn an offset outside the block into false instead of an array index
        // error.
        return objects != null && offset >= 0 && (offset >>> 3) < objects.length && objects[(int) (offset >>> 3)] != null;
    }

    /**
     * Some word of the size bytes at offset holds a pointer.
     */
    static boolean isObjectRange(ManagedMemoryBlock block, long offset, int size) {
        Object[] objects = objectsOf(block);
        if (objects == null || offset < 0) {
            return false;
        }
        // Clamped to the last word, so a range running past the end scans only the words inside.
        // Offset 12 with size 8 covers bytes 12 to 19, which are words 1 and 2.
        long last = Math.min((offset + size - 1) >>> 3, objects.length - 1L);
        for (long word = offset >>> 3; word <= last; word++) {
            if (objects[(int) word] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The word that holds offset holds a pointer and the word after it does not, so a read of up
     * to 8 bytes from offset touches a single pointer.
     */
    static boolean isSingleObjectAt(ManagedMemoryBlock block, long offset) {
        // (offset | 7) + 1 is the start of the next word: offset 12 gives 16. A read of at most 8
        // bytes spans only these two words.
        return isObjectAt(block, offset) && !isObjectAt(block, (offset | (WORD - 1)) + 1);
    }

    private static Object[] objectsOf(ManagedMemoryBlock block) {
        // Null in primitive form, since there the objects array is not the current storage.
        return block.isManaged() && !block.hasPrimitiveStorage() ? block.getObjects() : null;
    }

    /**
     * The size bytes at offset as a zero-extended little-endian long.
     */
    static long readBits(ManagedMemoryBlock block, long offset, int size, ManagedToLongNode toLong) {
        // Checked before any word index is taken from offset.
        ManagedMemoryAccess.checkAccess(block, offset, size);
        long[] longs = block.getLongs();
        Object[] objects = block.getObjects();
        long bits = 0;
        // Each step takes the bytes of one word. Offset 6 with size 4 first takes 2 bytes of word
        // 0 from byte 6, then 2 bytes of word 1 from byte 0, shifted up 16 bits.
        for (int i = 0; i < size;) {
            long at = offset + i;
            int word = (int) (at >>> 3);
            int shift = (int) (at & (WORD - 1));
            int count = Math.min(WORD - shift, size - i);
            // A pointer word read only in part gives its partial value; read whole, it gives its
            // full long value.
            long wordBits = objects[word] == null ? longs[word] : pointerBits(objects[word], count < WORD, toLong);
            // A whole word is taken as it is, because 1L << 64 is 1 in Java and would make the
            // mask 0.
            long part = count == WORD ? wordBits : (wordBits >>> (shift * 8)) & ((1L << (count * 8)) - 1);
            // i bytes are already in, so this part goes above them, little-endian.
            bits |= part << (i * 8);
            i += count;
        }
        return bits;
    }

    /**
     * The value of a stored pointer read as a primitive; partial when the read takes only some of
     * its bytes.
     */
    static long pointerBits(Object pointer, boolean partial, ManagedToLongNode toLong) {
        long value = toLong.executeToLong(pointer);
        // The partial rule comes from the capability looked up through the node. A whole read
        // gives the value unchanged.
        return partial ? ManagedMemoryCapability.get(toLong).readPartialPointer(value) : value;
    }

    /**
     * Before a primitive store of size bytes at offset: drops the pointers it overwrites, keeping
     * the bytes of those it overwrites only in part.
     */
    static void clearObjects(ManagedMemoryBlock block, long offset, int size, ManagedToLongNode toLong) {
        long[] longs = block.getLongs();
        Object[] objects = block.getObjects();
        long end = offset + size;
        // Every word the store touches: offset 4 with size 8 gives words 0 and 1.
        for (long word = offset >>> 3; word <= (end - 1) >>> 3; word++) {
            Object object = objects[(int) word];
            if (object != null) {
                // A store that covers only part of the word leaves the word's other bytes holding
                // the pointer's partial value; the caller's write then replaces the stored bytes.
                // A store over the whole word leaves longs[word] at 0, ready for that write.
                if (offset > word * WORD || end < (word + 1) * WORD) {
                    longs[(int) word] = pointerBits(object, true, toLong);
                }
                // The object goes in both cases, so the word is plain data from here on.
                objects[(int) word] = null;
            }
        }
    }

    static void storeObject(ManagedMemoryBlock block, long offset, LLVMPointer pointer) {
        // A pointer object only ever sits in an aligned word. This is checked only when assertions
        // are enabled.
        assert (offset & (WORD - 1)) == 0;
        block.getObjects()[(int) (offset >>> 3)] = pointer;
        // Zeroed to keep the rule that longs[i] is 0 while objects[i] holds a pointer.
        block.getLongs()[(int) (offset >>> 3)] = 0;
    }

    public abstract static class TransformToGenericFallbackNode extends Node {

        /**
         * Gives back the same block, now in generic form.
         */
        public abstract ManagedMemoryBlock execute(ManagedMemoryBlock block);

        /**
         * Gives a block in primitive form the generic form; any other block is left as it is.
         */
        static ManagedMemoryBlock transformToGeneric(ManagedMemoryBlock block) {
            if (block.hasPrimitiveStorage()) {
                long[] words = block.getPrimitiveLongs();
                byte[] tail = block.getPrimitiveBytes();
                // Rounded up to whole words. Size 13 gives 2 words: one whole word from
                // primitiveLongs and 5 tail bytes.
                int length = (int) ((block.getSize() + WORD - 1) >>> 3);
                // Any extra words start at zero, and the tail is put into them next.
                long[] longs = Arrays.copyOf(words, length);
                for (int i = 0; i < tail.length; i++) {
                    // The tail follows the whole words. With one whole word, tail byte i goes to
                    // byte 8 + i.
                    UnsafeMemory.putByte(longs, (long) words.length * WORD + i, tail[i]);
                }
                block.setLongs(longs);
                // All null, because a block in primitive form holds no pointers.
                block.setObjects(new Object[length]);
                // Cleared only after longs and objects are set, so this method never leaves the
                // block with neither form.
                block.setPrimitiveStorage(null, null);
            }
            return block;
        }
    }

    /**
     * Prepares the words that a store of size bytes at offset touches; isManaged tells that the
     * value stored is a managed pointer. Returns true if it stored the value itself, false if the
     * caller still writes the primitive bits. The caller has checked the access and calls it only
     * when the store touches a pointer or stores one where no plain aligned word takes it.
     */
    public abstract static class ManagedAccess extends Node implements com.oracle.truffle.llvm.a.a.c.c_2 {

        public abstract boolean execute(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value);

        /**
         * An aligned store that touches no pointer. Only a pointer store has work to do here: it
         * takes its whole word as an object, and true tells the caller not to write bits.
         */
        final boolean accessPrimitiveAligned(ManagedMemoryBlock block, long offset, @SuppressWarnings("unused") int size, boolean isManaged, Object value) {
            if (isManaged) {
                storeObject(block, offset, (LLVMPointer) value);
            }
            return isManaged;
        }

        final boolean accessPrimitiveMisaligned(@SuppressWarnings("unused") ManagedMemoryBlock block, @SuppressWarnings("unused") long offset, @SuppressWarnings("unused") int size, boolean isManaged,
                        @SuppressWarnings("unused") Object value) {
            // a sub-word store into a plain word has nothing to update; a pointer is never sub-word
            assert !isManaged;
            return false;
        }

        final boolean accessObjectAligned(ManagedMemoryBlock block, long offset, int size, @SuppressWarnings("unused") boolean isManaged, @SuppressWarnings("unused") Object value) {
            // The pointers are read through the uncached conversion node. Returning false makes
            // the caller write the new bytes over what clearObjects kept.
            clearObjects(block, offset, size, ManagedToLongNodeFactory.getUncached());
            return false;
        }

        /**
         * A whole aligned word stored over a pointer word.
         */
        final boolean accessObjectAlignedLong(ManagedMemoryBlock block, long offset, @SuppressWarnings("unused") int size, boolean isManaged, Object value) {
            if (isManaged) {
                storeObject(block, offset, (LLVMPointer) value);
                return true;
            }
            // longs[i] is already 0 and the caller writes all 8 bytes, so no partial value is
            // needed.
            block.getObjects()[(int) (offset >>> 3)] = null;
            return false;
        }

        final boolean accessSingleObjectAlignedPartial(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value, TransformToGenericFallbackNode transform,
                        ManagedObjectOperations.GenericUpdateObjectsNode update) {
            // The transform comes first because the generic update works on longs and objects
            // directly.
            return update.execute(transform.execute(block), offset, size, isManaged, value);
        }

        final boolean doMisalignedObject(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value, TransformToGenericFallbackNode transform,
                        ManagedObjectOperations.GenericUpdateObjectsNode update) {
            return update.execute(transform.execute(block), offset, size, isManaged, value);
        }

        /**
         * Takes the same generic path as the two cases above.
         */
        final boolean doMisalignedPrimitives(ManagedMemoryBlock block, long offset, int size, boolean isManaged, Object value, TransformToGenericFallbackNode transform,
                        ManagedObjectOperations.GenericUpdateObjectsNode update) {
            return update.execute(transform.execute(block), offset, size, isManaged, value);
        }
    }

    /**
     * The reads that the fast path does not take: those touching a pointer, and those that are
     * refused (out of bounds, freed block).
     */
    public abstract static class ManagedForeignRead extends Node implements com.oracle.truffle.llvm.a.a.c.b {

        public abstract Object convert(ManagedMemoryBlock block, long offset, ForeignToLLVMType type);

        final Object convertMisaligned(ManagedMemoryBlock block, long offset, ForeignToLLVMType type) {
            ManagedToLongNode toLong = ManagedToLongNodeFactory.getUncached();
            // Assembled byte by byte from the words, so a pointer word gives its partial or full
            // long value rather than the object.
            return ManagedTypeConversionNodeGen.getUncached().execute(readBits(block, offset, type.getSizeInBytes(), toLong), type);
        }

        static Object doFromObject(ManagedMemoryBlock block, long offset, ForeignToLLVMType type, ManagedTypeConversionNode conversion, ManagedToLongNode toLong) {
            int size = type.getSizeInBytes();
            // Only a whole-word i64 or pointer read gives the stored object itself, which the
            // conversion then turns into type. Every other read gets bits.
            if (size == WORD && (type == ForeignToLLVMType.I64 || type == ForeignToLLVMType.POINTER)) {
                // The object is indexed directly here, bypassing the check inside readBits.
                ManagedMemoryAccess.checkAccess(block, offset, size);
                return conversion.execute(block.getObjects()[(int) (offset >>> 3)], type);
            }
            return conversion.execute(readBits(block, offset, size, toLong), type);
        }

        static Object doSingleObject(ManagedMemoryBlock block, long offset, ForeignToLLVMType type, ManagedTypeConversionNode conversion) {
            // Takes the uncached conversion to long for the single pointer.
            return conversion.execute(readBits(block, offset, type.getSizeInBytes(), ManagedToLongNodeFactory.getUncached()), type);
        }

        static Object doOther(ManagedMemoryBlock block, long offset, ForeignToLLVMType type, ManagedTypeConversionNode conversion, ManagedToLongNode toLong) {
            return conversion.execute(readBits(block, offset, type.getSizeInBytes(), toLong), type);
        }
    }

    /**
     * memmove into a block from a managed pointer's object, at source's offset plus sourceOffset.
     * Whole words go as generic i64 values, so that pointers keep their object.
     */
    public abstract static class Memmove extends Node implements com.oracle.truffle.llvm.a.a.c.e {

        abstract void memmove(ManagedMemoryBlock block, long offset, LLVMManagedPointer source, long sourceOffset, long length);

        final void doMemmove(ManagedMemoryBlock block, long offset, LLVMManagedPointer source, long sourceOffset, long length, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write,
                        ConditionProfile copyForward, LoopConditionProfile forwardLoop, LoopConditionProfile backwardLoop) {
            Object from = source.getObject();
            long fromOffset = source.getOffset() + sourceOffset;
            // Both ranges are checked before the first byte moves. Only a source that is a managed
            // block gets a range check here.
            NativeMemoryBlock.checkRange(offset, length, block);
            if (from instanceof ManagedMemoryBlock) {
                NativeMemoryBlock.checkRange(fromOffset, length, (ManagedMemoryBlock) from);
            }
            // The copy runs forward only when the ranges are disjoint; otherwise it runs backward
            // from the end.
            if (copyForward.profile(MemoryAccessBase.isDisjointAccess(from, offset, block, fromOffset, length))) {
                long i = 0;
                while (forwardLoop.profile(i < length)) {
                    // Copies a word when at least 8 bytes remain and both offsets are aligned,
                    // else one byte. Length 13 from offset 0 copies one word, then 5 bytes.
                    i += copy(block, offset + i, from, fromOffset + i, length - i >= WORD, read, write);
                }
            } else {
                long i = length;
                while (backwardLoop.profile(i > 0)) {
                    // Copies a word only when the last 8 remaining bytes start aligned on both
                    // sides. Length 13 from offset 0 copies bytes 12 down to 8 one at a time, then
                    // the word at 0.
                    boolean word = i >= WORD && ((offset + i - WORD) & (WORD - 1)) == 0 && ((fromOffset + i - WORD) & (WORD - 1)) == 0;
                    i -= word ? WORD : 1;
                    copy(block, offset + i, from, fromOffset + i, word, read, write);
                }
            }
        }

        /**
         * Returns the number of bytes copied, 8 or 1. Whole words move as generic i64, so a stored
         * pointer keeps its object; single bytes carry only bits.
         */
        private static int copy(ManagedMemoryBlock block, long offset, Object from, long fromOffset, boolean wordFits, LLVMManagedReadLibrary read, LLVMManagedWriteLibrary write) {
            if (wordFits && (offset & (WORD - 1)) == 0 && (fromOffset & (WORD - 1)) == 0) {
                write.writeGenericI64(block, offset, read.readGenericI64(from, fromOffset));
                return WORD;
            }
            write.writeI8(block, offset, read.readI8(from, fromOffset));
            return 1;
        }
    }
}
