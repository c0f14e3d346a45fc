package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException;
import com.oracle.truffle.llvm.runtime.LLVMUnsupportedException.UnsupportedReason;
import com.oracle.truffle.llvm.runtime.floating.LLVM80BitFloat;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVM80BitFloatStoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

/**
 * The intrinsics on x87 80-bit floats whose nodes are generated in {@link Float80IntrinsicNodes}.
 * Only the pointer-operand intrinsic is identified by its types (modfl, see below). For the others
 * the files give the operand and result types but no name, string, caller or registration telling
 * which function each one is, so they raise an error naming the intrinsic instead of computing.
 */
public final class Float80Intrinsics {

    /**
     * A stored exponent e means 2^(e - 16383).
     */
    private static final int EXPONENT_BIAS = 16383;
    /**
     * All 15 exponent bits set marks infinity or NaN.
     */
    private static final int EXPONENT_MASK = 0x7FFF;

    private Float80Intrinsics() {
    }

    // The generated node extends its intrinsic class directly, so that class names the intrinsic.
    static LLVMUnsupportedException unidentified(Node node) {
        // The exception is built and returned, not thrown; each caller throws it.
        return new LLVMUnsupportedException(node, UnsupportedReason.UNSUPPORTED_INTRINSIC,
                        "Float80 intrinsic " + node.getClass().getSuperclass().getSimpleName() + " is not identified: nothing tells which function it computes");
    }

    /**
     * modfl: long double modfl(long double x, long double *iptr) is the one long double function
     * of the C library taking a single long double and a pointer that it writes a long double to.
     * Stores the integral part of x through the pointer and returns the fractional part, both with
     * the sign of x; exact, by masking the significand bits below the binary point.
     */
    public abstract static class Float80PointerOperandIntrinsic extends LLVMExpressionNode {

        @Specialization
        protected LLVM80BitFloat computeWithStore(LLVM80BitFloat value, LLVMPointer integralPart, @Cached LLVM80BitFloatStoreNode store) {
            // Both results keep x's sign: modfl(-2.5) stores -2 and returns -0.5.
            boolean sign = value.getSign();
            // Signed zero, so a negative integral x returns -0.
            LLVM80BitFloat zero = LLVM80BitFloat.fromRawValues(sign, 0, 0);
            int exponent = value.getExponent();
            int unbiased = exponent - EXPONENT_BIAS;
            if (exponent == EXPONENT_MASK) {
                // infinity: integral part infinity, fraction zero; NaN: NaN for both
                store.executeWithTarget(integralPart, value);
                // getFraction holds the explicit integer bit in bit 63. Shifting it out leaves the
                // mantissa, which is zero for infinity and nonzero for NaN.
                return (value.getFraction() << 1) == 0 ? zero : value;
            } else if (unbiased < 0) {
                store.executeWithTarget(integralPart, zero);
                return value;
            } else if (unbiased >= 63) {
                store.executeWithTarget(integralPart, value);
                return zero;
            }
            // bit 63 of the significand weighs 2^unbiased; the bits below bit (63 - unbiased) are fractional
            long fractionMask = (1L << (63 - unbiased)) - 1;
            long significand = value.getFraction();
            store.executeWithTarget(integralPart, LLVM80BitFloat.fromRawValues(sign, exponent, significand & ~fractionMask));
            long fractional = significand & fractionMask;
            // An integral x returns a zero with x's sign.
            if (fractional == 0) {
                return zero;
            }
            // Normalize: move the leading fraction bit up to bit 63 and lower the exponent by the
            // same count. For 2.5 the shift is 2, giving exponent 16382, i.e. 0.5. The exponent
            // stays positive because it is at least the bias and the shift is at most 63.
            int shift = Long.numberOfLeadingZeros(fractional);
            return LLVM80BitFloat.fromRawValues(sign, exponent - shift, fractional << shift);
        }
    }

    /**
     * The unidentified intrinsics share this body. Each subclass exists so its own class name
     * appears in the error.
     */
    abstract static class UnidentifiedUnaryIntrinsic extends LLVMExpressionNode {

        @Specialization
        protected LLVM80BitFloat compute(@SuppressWarnings("unused") LLVM80BitFloat operand) {
            throw unidentified(this);
        }
    }

    public abstract static class Float80UnaryIntrinsic1 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic2 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic3 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic4 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic5 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic6 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic7 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic8 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic9 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic10 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic11 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic12 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic13 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic14 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic15 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic16 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic17 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic18 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic19 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic20 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic21 extends UnidentifiedUnaryIntrinsic {
    }

    public abstract static class Float80UnaryIntrinsic22 extends UnidentifiedUnaryIntrinsic {
    }

    /**
     * Takes an int as second operand; it only reports itself.
     */
    public abstract static class Float80IntOperandIntrinsic extends LLVMExpressionNode {

        @Specialization
        protected LLVM80BitFloat computeWithInt(@SuppressWarnings("unused") LLVM80BitFloat operand, @SuppressWarnings("unused") int secondOperand) {
            throw unidentified(this);
        }
    }

    abstract static class UnidentifiedPairIntrinsic extends LLVMExpressionNode {

        @Specialization
        protected LLVM80BitFloat computePair(@SuppressWarnings("unused") LLVM80BitFloat operand, @SuppressWarnings("unused") LLVM80BitFloat secondOperand) {
            throw unidentified(this);
        }
    }

    public abstract static class Float80PairIntrinsic1 extends UnidentifiedPairIntrinsic {
    }

    public abstract static class Float80PairIntrinsic2 extends UnidentifiedPairIntrinsic {
    }

    /**
     * Same shape as the pair intrinsics but declared apart, so its generated node extends this
     * class and the error names it.
     */
    public abstract static class Float80PairIntrinsic3 extends LLVMExpressionNode {

        @Specialization
        protected LLVM80BitFloat evaluatePair(@SuppressWarnings("unused") LLVM80BitFloat leftOperand, @SuppressWarnings("unused") LLVM80BitFloat rightOperand) {
            throw unidentified(this);
        }
    }

    // The second operand is either an int or an 80-bit float.
    public abstract static class Float80MixedOperandIntrinsic extends UnidentifiedPairIntrinsic {

        /**
         * Adds the int case to the inherited pair specialization; both end in the same error.
         */
        @Specialization
        protected LLVM80BitFloat computeWithInt(@SuppressWarnings("unused") LLVM80BitFloat operand, @SuppressWarnings("unused") int secondOperand) {
            throw unidentified(this);
        }
    }
}
