/*
 * Holds one memory region in one of three states, chosen only by which fields are null. A block is
 * native when longs is null, with nativeAddress holding the address. It has primitive storage when
 * primitiveLongs is non-null, and otherwise it uses object storage. dispatch() maps the native
 * state to NativeMemoryBlock and both managed states to ManagedMemoryAccess, so library messages
 * on a block reach the matching implementation. convertToNative moves a managed block to the
 * native state by nulling every array, and each factory gives the new block the next id from the
 * shared atomic counter.
 */
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.llvm.managed.ClassUtil;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Memory block backed either by managed arrays or by native memory.
 */
@ExportLibrary(value = DynamicDispatchLibrary.class,
                useForAOT = true,
                useForAOTPriority = 1)
public final class ManagedMemoryBlock implements com.oracle.truffle.llvm.a.a.j {

    static {
        // Registers the dynamic dispatch export of blocks when the class is loaded, before any
        // block is created.
        ClassUtil.initializeClass(DispatchLibraryExports.class);
    }

    /**
     * Shared by all blocks. Each factory calls addAndGet(1), so ids start at 1 and stay unique
     * even when threads create blocks at the same time.
     */
    static AtomicLong idCounter = new AtomicLong(0);

    private final long id;
    /**
     * Mutable; MemoryAccessBase.setSizeOnce only lets it move from 0 or be set again to the same
     * value.
     */
    private long size;
    /**
     * Null exactly when the block is native, since isNative tests only this field.
     */
    private long[] longs;
    private Object[] objects;
    /**
     * A non-null value marks primitive storage, since hasPrimitiveStorage tests only this field.
     */
    private long[] primitiveLongs;
    private byte[] primitiveBytes;
    /**
     * The native address while the block is native. It is 0 for managed blocks until they are
     * freed: free2 and release set it to FREED_ADDRESS to mark a freed block.
     */
    private long nativeAddress;

    private ManagedMemoryBlock(final long id, final long size, final long[] longs, final Object[] objects, final long[] primitiveLongs, final byte[] primitiveBytes) {
        // Passes native address 0, the value a managed block keeps until it is freed.
        this(id, size, longs, objects, primitiveLongs, primitiveBytes, 0);
    }

    private ManagedMemoryBlock(final long id, final long size, final long[] longs, final Object[] objects, final long[] primitiveLongs, final byte[] primitiveBytes, final long nativeAddress) {
        this.id = id;
        this.size = size;
        this.longs = longs;
        this.objects = objects;
        this.primitiveLongs = primitiveLongs;
        this.primitiveBytes = primitiveBytes;
        this.nativeAddress = nativeAddress;
    }

    static ManagedMemoryBlock newManaged(final long size, final long[] longs, final Object[] objects) {
        // The primitive arrays stay null, so dispatch selects object storage as long as longs
        // is non-null.
        return new ManagedMemoryBlock(idCounter.addAndGet(1), size, longs, objects, null, null);
    }

    /**
     * The block still needs a non-null longs array to count as managed; otherwise isNative would
     * report it as native despite its primitive arrays.
     */
    static ManagedMemoryBlock newManagedWithPrimitives(final long size, final long[] longs, final Object[] objects, final long[] primitiveLongs, final byte[] primitiveBytes) {
        return new ManagedMemoryBlock(idCounter.addAndGet(1), size, longs, objects, primitiveLongs, primitiveBytes);
    }

    static ManagedMemoryBlock newNative(final long size, final long nativeAddress) {
        // With all arrays null, isNative is true from the start and dispatch returns
        // NativeMemoryBlock.
        return new ManagedMemoryBlock(idCounter.addAndGet(1), size, null, null, null, null, nativeAddress);
    }

    /**
     * Switches an existing block's primitive storage. Passing a null primitiveLongs turns the
     * block back into object storage, because only that field is tested.
     */
    void setPrimitiveStorage(final long[] primitiveLongs, final byte[] primitiveBytes) {
        this.primitiveLongs = primitiveLongs;
        this.primitiveBytes = primitiveBytes;
    }

    /**
     * Nulling longs is what makes the block native. Nulling objects too is required by the
     * assertion in dispatch's native branch.
     */
    void convertToNative(final long nativeAddress) {
        this.nativeAddress = nativeAddress;
        this.longs = null;
        this.objects = null;
        this.primitiveLongs = null;
        this.primitiveBytes = null;
    }

    @SuppressWarnings("unused")
    @ExportMessage
    public Class<?> dispatch() {
        // Order matters: the native test comes first because a native block has no arrays, and
        // primitive storage is tested before object storage because a primitive block may also
        // carry an objects array.
        if (isNative()) {
            assert objects == null;
            assert nativeAddress >= 0;
            return NativeMemoryBlock.class;
        } else if (hasPrimitiveStorage()) {
            assert primitiveBytes != null;
            return ManagedMemoryAccess.class;
        } else {
            assert objects != null;
            return ManagedMemoryAccess.class;
        }
    }

    /**
     * True only for a managed block whose primitiveLongs is null.
     */
    public boolean isObjectStorage() {
        return !hasPrimitiveStorage() && !isNative();
    }

    public boolean hasPrimitiveStorage() {
        return primitiveLongs != null;
    }

    public boolean isNative() {
        return longs == null;
    }

    public boolean isManaged() {
        return !isNative();
    }

    public long getIdentity() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    /**
     * The assertion rejects native blocks, whose longs field is null in any case.
     */
    public long[] getLongs() {
        assert isManaged();
        return longs;
    }

    public void setLongs(final long[] longs) {
        this.longs = longs;
    }

    public Object[] getObjects() {
        assert isManaged();
        return objects;
    }

    public void setObjects(final Object[] objects) {
        this.objects = objects;
    }

    public long[] getPrimitiveLongs() {
        assert hasPrimitiveStorage();
        return primitiveLongs;
    }

    public void setPrimitiveLongs(final long[] primitiveLongs) {
        this.primitiveLongs = primitiveLongs;
    }

    public byte[] getPrimitiveBytes() {
        assert hasPrimitiveStorage();
        return primitiveBytes;
    }

    public void setPrimitiveBytes(final byte[] primitiveBytes) {
        this.primitiveBytes = primitiveBytes;
    }

    public long getNativeAddress() {
        return nativeAddress;
    }

    public void setNativeAddress(final long nativeAddress) {
        this.nativeAddress = nativeAddress;
    }
}
