// Stand-in for the host's typed access to byte arrays; only the little-endian view is used.
package com.oracle.truffle.api.memory;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;

/**
 * Only reads and only little-endian order exist in this stub; the library's class also has
 * bigEndian() and a set method for each type.
 */
public final class ByteArraySupport {

    private static final ByteArraySupport LITTLE_ENDIAN = new ByteArraySupport(ByteOrder.LITTLE_ENDIAN);

    private final VarHandle shorts;
    private final VarHandle ints;
    private final VarHandle longs;
    private final VarHandle floats;
    private final VarHandle doubles;

    private ByteArraySupport(ByteOrder order) {
        this.shorts = MethodHandles.byteArrayViewVarHandle(short[].class, order);
        this.ints = MethodHandles.byteArrayViewVarHandle(int[].class, order);
        this.longs = MethodHandles.byteArrayViewVarHandle(long[].class, order);
        this.floats = MethodHandles.byteArrayViewVarHandle(float[].class, order);
        this.doubles = MethodHandles.byteArrayViewVarHandle(double[].class, order);
    }

    public static ByteArraySupport littleEndian() {
        return LITTLE_ENDIAN;
    }

    public byte getByte(byte[] buffer, int byteOffset) {
        return buffer[byteOffset];
    }

    public short getShort(byte[] buffer, int byteOffset) {
        return (short) shorts.get(buffer, byteOffset);
    }

    public int getInt(byte[] buffer, int byteOffset) {
        return (int) ints.get(buffer, byteOffset);
    }

    public long getLong(byte[] buffer, int byteOffset) {
        return (long) longs.get(buffer, byteOffset);
    }

    public float getFloat(byte[] buffer, int byteOffset) {
        return (float) floats.get(buffer, byteOffset);
    }

    public double getDouble(byte[] buffer, int byteOffset) {
        return (double) doubles.get(buffer, byteOffset);
    }
}
