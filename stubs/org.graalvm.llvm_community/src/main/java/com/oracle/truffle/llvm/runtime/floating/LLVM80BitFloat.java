// Stand-in for the host's x87 80-bit extended-precision value: sign, 15-bit biased exponent, 64-bit fraction with explicit integer bit.
package com.oracle.truffle.llvm.runtime.floating;

import java.math.BigDecimal;

public final class LLVM80BitFloat {

    private static final int EXPONENT_BIAS = 16383;
    private static final int EXPONENT_MASK = 0x7FFF;

    private final boolean sign;
    private final int exponent;
    private final long fraction;

    private LLVM80BitFloat(boolean sign, int exponent, long fraction) {
        this.sign = sign;
        this.exponent = exponent;
        this.fraction = fraction;
    }

    // fraction holds all 64 significand bits, the integer bit (bit 63) included.
    public static LLVM80BitFloat fromRawValues(boolean sign, int exponent, long fraction) {
        return new LLVM80BitFloat(sign, exponent & EXPONENT_MASK, fraction);
    }

    // The exact 80-bit value of a double.
    public static LLVM80BitFloat fromDouble(double value) {
        long bits = Double.doubleToRawLongBits(value);
        boolean sign = bits < 0;
        int exponent = (int) (bits >>> 52) & 0x7FF;
        long mantissa = bits & 0xFFFFFFFFFFFFFL;
        if (exponent == 0x7FF) {
            return fromRawValues(sign, EXPONENT_MASK, (1L << 63) | (mantissa << 11));
        } else if (exponent == 0) {
            // zero, or a denormal double: normalized, it has an exponent of its own here
            int shift = Long.numberOfLeadingZeros(mantissa);
            return mantissa == 0 ? fromRawValues(sign, 0, 0) : fromRawValues(sign, EXPONENT_BIAS + 63 - 1074 - shift, mantissa << shift);
        }
        return fromRawValues(sign, exponent - 1023 + EXPONENT_BIAS, (1L << 63) | (mantissa << 11));
    }

    public boolean getSign() {
        return sign;
    }

    public int getExponent() {
        return exponent;
    }

    public long getFraction() {
        return fraction;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LLVM80BitFloat)) {
            return false;
        }
        LLVM80BitFloat other = (LLVM80BitFloat) obj;
        return sign == other.sign && exponent == other.exponent && fraction == other.fraction;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(fraction) * 31 + (sign ? 0x8000 : 0) + exponent;
    }

    // The exact decimal value; a zero exponent is denormal, scaled like exponent 1.
    @Override
    public String toString() {
        if (exponent == EXPONENT_MASK) {
            return (fraction << 1) == 0 ? (sign ? "-Infinity" : "Infinity") : "NaN";
        }
        int scale = Math.max(exponent, 1) - EXPONENT_BIAS - 63;
        BigDecimal magnitude = new BigDecimal(Long.toUnsignedString(fraction));
        magnitude = scale >= 0 ? magnitude.multiply(BigDecimal.valueOf(2).pow(scale)) : magnitude.divide(BigDecimal.valueOf(2).pow(-scale));
        return (sign ? "-" : "") + magnitude.stripTrailingZeros().toPlainString();
    }
}
