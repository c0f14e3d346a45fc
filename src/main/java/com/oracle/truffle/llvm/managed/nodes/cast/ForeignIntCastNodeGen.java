/*
 * Converts a boxed primitive or a native pointer by handing it, with the index, to one of
 * ForeignIntCastNode's static doX helpers, and remembers in the bitmask state_0_ which input kinds
 * the node has met. execute tests only the kinds whose bits are set. An unseen kind drops to the
 * interpreter, where executeAndSpecialize sets that kind's bit and handles the value. getCost
 * reads the same bits, prepareForAOT presets them all, and the nested uncached variant repeats the
 * type tests without any state for callers that hold no node in a tree.
 */
package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(ForeignIntCastNode.class)
public final class ForeignIntCastNodeGen extends ForeignIntCastNode implements GenerateAOT.Provider {

    /**
     * Single shared instance returned by getUncached; it keeps no per-call state, so one object
     * can serve every caller.
     */
    private static final ForeignIntCastNodeGen.ForeignIntCastNodeUncached UNCACHED = new ForeignIntCastNodeGen.ForeignIntCastNodeUncached();

    /**
     * Bit 0 marks a node preset by prepareForAOT that has not yet run in the interpreter. Bits 1
     * to 8 record, in order, the Boolean, Byte, Short, Integer, Long, native pointer, Float and
     * Double cases seen so far. CompilationFinal lets compiled code treat the field as a constant,
     * so any change to it must first invalidate that code.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private ForeignIntCastNodeGen() {
    }

    @Override
    public Object execute(Object value, int index) {
        // Read once, so every test below sees one snapshot of the state.
        int state_0 = this.state_0_;
        // Only the interpreter honours the AOT marker: it goes to executeAndSpecialize, which
        // clears the preset bits and relearns from real values, while compiled code skips this
        // test and keeps the full preset mask.
        if ((CompilerDirectives.inInterpreter())) {
            if ((state_0 & 0b1) != 0 /* is-active Uninitialized(Object,int) */) {
                return executeAndSpecialize(value, index);
            }
        }
        // Mask 0b111111110 covers bits 1 to 8; a fresh node with state 0 matches none of them and
        // goes straight to specializing.
        if ((state_0 & 0b111111110) != 0 /* is-set doBoolean(Boolean, int) || doByte(Byte, int) || doShort(Short, int) || doInt(Integer, int) || doLong(Long, int) || doPointer(LLVMNativePointer, int) || doFloat(Float, int) || doDouble(Double, int) */) {
            if ((state_0 & 0b10) != 0 /* is-active doBoolean(Boolean, int) */) {
                if (value instanceof Boolean) {
                    boolean value1 = (boolean) value;
                    return ForeignIntCastNode.doBoolean(value1, index);
                }
            }
            if ((state_0 & 0b100) != 0 /* is-active doByte(Byte, int) */) {
                if (value instanceof Byte) {
                    byte b = (byte) value;
                    return ForeignIntCastNode.doByte(b, index);
                }
            }
            if ((state_0 & 0b1000) != 0 /* is-active doShort(Short, int) */) {
                if (value instanceof Short) {
                    short value1 = (short) value;
                    return ForeignIntCastNode.doShort(value1, index);
                }
            }
            if ((state_0 & 0b10000) != 0 /* is-active doInt(Integer, int) */) {
                if (value instanceof Integer) {
                    int value1 = (int) value;
                    return ForeignIntCastNode.doInt(value1, index);
                }
            }
            if ((state_0 & 0b100000) != 0 /* is-active doLong(Long, int) */) {
                if (value instanceof Long) {
                    long value1 = (long) value;
                    return ForeignIntCastNode.doLong(value1, index);
                }
            }
            if ((state_0 & 0b1000000) != 0 /* is-active doPointer(LLVMNativePointer, int) */) {
                // LLVMTypes decides what counts as a native pointer, here and in both other
                // dispatch chains, which keeps the three chains consistent.
                if (LLVMTypes.isNativePointer(value)) {
                    LLVMNativePointer value1 = LLVMTypes.asNativePointer(value);
                    return ForeignIntCastNode.doPointer(value1, index);
                }
            }
            if ((state_0 & 0b10000000) != 0 /* is-active doFloat(Float, int) */) {
                if (value instanceof Float) {
                    float value1 = (float) value;
                    return ForeignIntCastNode.doFloat(value1, index);
                }
            }
            if ((state_0 & 0b100000000) != 0 /* is-active doDouble(Double, int) */) {
                if (value instanceof Double) {
                    double value1 = (double) value;
                    return ForeignIntCastNode.doDouble(value1, index);
                }
            }
        }
        // Reached when the value's kind has no active bit, e.g. a Long at a node whose state is
        // 0b10 (Boolean only); compiled code assumed the old state, so it is invalidated before
        // the Long bit is added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value, index);
    }

    /**
     * Each boxed type matches exactly one branch, so the order here changes neither the bit a value
     * selects nor the result.
     */
    private Object executeAndSpecialize(Object value, int index) {
        // Bit 0 set means the state is the AOT preset; reset zeroes it and the state is reread, so
        // the node relearns only the kinds it actually meets.
        int state_0 = this.state_0_;
        if ((state_0 & 0b1) != 0 /* is-active Uninitialized(Object,int) */) {
            reset();
            state_0 = this.state_0_;
        }
        if (value instanceof Boolean) {
            boolean value1 = (boolean) value;
            // Bits are only ever added here, never cleared, so a node that has met Boolean and
            // Integer holds 0b10010 and execute keeps testing both kinds.
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active doBoolean(Boolean, int) */;
            return ForeignIntCastNode.doBoolean(value1, index);
        } else if (value instanceof Byte) {
            byte b = (byte) value;
            this.state_0_ = state_0 = state_0 | 0b100 /* add-active doByte(Byte, int) */;
            return ForeignIntCastNode.doByte(b, index);
        } else if (value instanceof Short) {
            short value1 = (short) value;
            this.state_0_ = state_0 = state_0 | 0b1000 /* add-active doShort(Short, int) */;
            return ForeignIntCastNode.doShort(value1, index);
        } else if (value instanceof Integer) {
            int value1 = (int) value;
            this.state_0_ = state_0 = state_0 | 0b10000 /* add-active doInt(Integer, int) */;
            return ForeignIntCastNode.doInt(value1, index);
        } else if (value instanceof Long) {
            long value1 = (long) value;
            this.state_0_ = state_0 = state_0 | 0b100000 /* add-active doLong(Long, int) */;
            return ForeignIntCastNode.doLong(value1, index);
        } else if (LLVMTypes.isNativePointer(value)) {
            LLVMNativePointer value1 = LLVMTypes.asNativePointer(value);
            this.state_0_ = state_0 = state_0 | 0b1000000 /* add-active doPointer(LLVMNativePointer, int) */;
            return ForeignIntCastNode.doPointer(value1, index);
        } else if (value instanceof Float) {
            float value1 = (float) value;
            this.state_0_ = state_0 = state_0 | 0b10000000 /* add-active doFloat(Float, int) */;
            return ForeignIntCastNode.doFloat(value1, index);
        } else if (value instanceof Double) {
            double value1 = (double) value;
            this.state_0_ = state_0 = state_0 | 0b100000000 /* add-active doDouble(Double, int) */;
            return ForeignIntCastNode.doDouble(value1, index);
        } else {
            // A value of any other kind ends here; the node array has one null slot per argument
            // because neither argument comes from a child node.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{value, index});
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        // With no case bits set, nothing has specialized yet; bit 0 is masked out, so the AOT
        // marker alone does not count.
        if ((state_0 & 0b111111110) == 0 /* is-not-set */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so it is zero only when exactly one bit is
            // set: 0b100 gives 0b100 & 0b011 = 0 (monomorphic), while 0b110 gives 0b110 & 0b101 =
            // 0b100 (polymorphic).
            if (((state_0 & 0b111111110) & ((state_0 & 0b111111110) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // A node that can belong to a tree may only have its state changed while the tree lock is
        // held.
        assert !this.isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        int state_0 = this.state_0_;
        // Bit 0 already set means this node was prepared before, so a second call changes nothing.
        if (((state_0) & 0b1) != 0 /* is-active Uninitialized(Object,int) */) {
            return;
        }
        {
            state_0 = state_0 | 0b10 /* add-active doBoolean(Boolean, int) */;
        }
        {
            state_0 = state_0 | 0b100 /* add-active doByte(Byte, int) */;
        }
        {
            state_0 = state_0 | 0b1000 /* add-active doShort(Short, int) */;
        }
        {
            state_0 = state_0 | 0b10000 /* add-active doInt(Integer, int) */;
        }
        {
            state_0 = state_0 | 0b100000 /* add-active doLong(Long, int) */;
        }
        {
            state_0 = state_0 | 0b1000000 /* add-active doPointer(LLVMNativePointer, int) */;
        }
        {
            state_0 = state_0 | 0b10000000 /* add-active doFloat(Float, int) */;
        }
        {
            state_0 = state_0 | 0b100000000 /* add-active doDouble(Double, int) */;
        }
        // All eight case bits plus bit 0 give 0b111111111, so compiled code accepts every kind
        // without deoptimizing, and the marker makes the interpreter reset on first use.
        state_0 = state_0 | 1 /* add-active Uninitialized(Object,int) */;
        this.state_0_ = state_0;
    }

    /**
     * Clears the state only when it holds the AOT marker; a node specialized from real values
     * keeps its bits.
     */
    private void reset() {
        if ((this.state_0_ & 0b1) == 0) {
            return;
        }
        this.state_0_ = 0;
    }

    /**
     * Each call returns a new node with state 0, so separate call sites learn their input kinds
     * independently.
     */
    public static ForeignIntCastNode create() {
        return new ForeignIntCastNodeGen();
    }

    /**
     * Returns the one shared uncached instance rather than building a node.
     */
    public static ForeignIntCastNode getUncached() {
        return ForeignIntCastNodeGen.UNCACHED;
    }

    /**
     * Stateless variant: it tests every kind in the same order on each call, so it never
     * deoptimizes but also never narrows to the kinds it has seen.
     */
    @GeneratedBy(ForeignIntCastNode.class)
    @DenyReplace
    private static final class ForeignIntCastNodeUncached extends ForeignIntCastNode {

        /**
         * The boundary keeps this whole chain of type tests from being inlined into compiled
         * callers of the shared uncached node.
         */
        @Override
        @CompilerDirectives.TruffleBoundary
        public Object execute(Object value, int index) {
            if (value instanceof Boolean) {
                boolean value1 = (boolean) value;
                return ForeignIntCastNode.doBoolean(value1, index);
            } else if (value instanceof Byte) {
                byte b = (byte) value;
                return ForeignIntCastNode.doByte(b, index);
            } else if (value instanceof Short) {
                short value1 = (short) value;
                return ForeignIntCastNode.doShort(value1, index);
            } else if (value instanceof Integer) {
                int value1 = (int) value;
                return ForeignIntCastNode.doInt(value1, index);
            } else if (value instanceof Long) {
                long value1 = (long) value;
                return ForeignIntCastNode.doLong(value1, index);
            } else if (LLVMTypes.isNativePointer(value)) {
                LLVMNativePointer value1 = LLVMTypes.asNativePointer(value);
                return ForeignIntCastNode.doPointer(value1, index);
            } else if (value instanceof Float) {
                float value1 = (float) value;
                return ForeignIntCastNode.doFloat(value1, index);
            } else if (value instanceof Double) {
                double value1 = (double) value;
                return ForeignIntCastNode.doDouble(value1, index);
            } else {
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{value, index});
            }
        }

        @Override
        public NodeCost getCost() {
            // Reported as megamorphic because it accepts every kind and never narrows.
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            // Not adoptable, so the shared instance is never inserted as a child and never gets a
            // parent.
            return false;
        }
    }
}
