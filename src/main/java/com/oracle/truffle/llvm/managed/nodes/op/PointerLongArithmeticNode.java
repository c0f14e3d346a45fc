/*
 * Implements self-specializing Truffle nodes that apply an ArithmeticOperation to two operands,
 * where each operand may arrive as a long or as a pointer. The outer node and its two nested
 * variants evaluate their left and right children, pick an execution shape from a CompilationFinal
 * state bit set, and run the matching specialization. When no active specialization accepts the
 * input, they deoptimize and call specialize, which adds a bit and creates any cached child nodes.
 * prepareForAOT turns on every bit and builds every cache ahead of time, and bit 0 makes the first
 * interpreted call reset that prepared state. ManagedSubArithmeticNode serves the managed/managed
 * subtract case with short linked lists of same-object and different-object cache entries that
 * grow through compareAndSet.
 */
package com.oracle.truffle.llvm.managed.nodes.op;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypesGen;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.nodes.op.ToComparableValue;
import com.oracle.truffle.llvm.runtime.nodes.op.ToComparableValueNodeGen;
import com.oracle.truffle.llvm.runtime.nodes.util.LLVMSameObjectNode;
import com.oracle.truffle.llvm.runtime.nodes.util.LLVMSameObjectNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Outer node for operand mixes of longs and pointers, with four behaviours chosen by state bits:
 * 0b10 for two longs (executeLongs), 0b100 for a long left and a pointer right when
 * canDoManaged(left) is false (executeLongPointer with rightComp), 0b1000 for the mirrored
 * pointer/long case (executePointerLong with leftComp), and 0b10000 for everything else
 * (executeFallback). The nested classes repeat this layout and add a pointer/pointer or a
 * managed/managed case.
 */
@GeneratedBy(PointerArithmeticNode.class)
public final class PointerLongArithmeticNode extends PointerArithmeticNode implements GenerateAOT.Provider {

    /**
     * Both children are built in the constructor through pointerToI64Node, and every execute path
     * evaluates leftNode before rightNode, each exactly once, even when it ends in specialize.
     */
    @Child private LLVMArithmeticNode.PointerToI64Node leftNode;
    @Child private LLVMArithmeticNode.PointerToI64Node rightNode;

    // bit 0: prepared for AOT; the higher bits mark the active specializations
    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Cached comparator for the long/pointer case under bit 0b100; it stays null until specialize
     * or prepareForAOT stores it, and reset() can null it again, so every read on a fast path
     * tests it for null.
     */
    @Child private ToComparableValue rightComp;
    /**
     * Cached comparator for the pointer/long case under bit 0b1000, with the same null rules as
     * rightComp.
     */
    @Child private ToComparableValue leftComp;

    /**
     * The operation goes to the superclass. state starts at 0, so the first executeGeneric call
     * falls through to executeBothGeneric and from there into specialize.
     */
    private PointerLongArithmeticNode(ArithmeticOperation operation, LLVMExpressionNode left, LLVMExpressionNode right) {
        super(operation);
        this.leftNode = pointerToI64Node(left);
        this.rightNode = pointerToI64Node(right);
    }

    /**
     * Guard for the fallback behaviour: it returns false for input that a more specific
     * specialization should take, so that input goes to specialize and not to executeFallback. For
     * example, left=3L with right=4L and bit 0b10 clear gives false; left=3L with right="x"
     * (neither long nor pointer) gives true.
     */
    private boolean checkOperands(int state, Object leftValue0, Object rightValue1) {
        if (leftValue0 instanceof Long) {
            long leftL = (long) leftValue0;
            // Two longs are refused only while the long/long bit is clear. Once that bit is set,
            // the long/long branch earlier in every caller has already returned for such input, so
            // it never reaches this guard.
            if (((state & 0b10) == 0) && (rightValue1 instanceof Long)) {
                return false;
            } else if (LLVMTypes.isPointer(rightValue1)) {
                if (!canDoManaged(leftL)) {
                    return false;
                }
            }
        }
        // Mirror of the check above for a pointer left and a long right. Pointer/pointer input and
        // every other mix fall through to true.
        if (LLVMTypes.isPointer(leftValue0)) {
            if (rightValue1 instanceof Long) {
                long rightL = (long) rightValue1;
                if (!canDoManaged(rightL)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs on operands that are already evaluated and tries the active behaviours in a fixed
     * order: long/long, long/pointer, pointer/long, then fallback. Input that no active branch
     * accepts ends in a deoptimization and specialize, which then enables the needed bit.
     */
    @Override
    public Object executeWithTarget(Object leftValue, Object rightValue) {
        int state = this.state;
        // An AOT-prepared node has every bit set. In the interpreter, bit 0 sends the first call
        // through specialize, which resets the node and specializes from scratch. Compiled code
        // never takes this branch because inInterpreter is false there.
        if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
            return specialize(leftValue, rightValue);
        } else if ((state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
            if ((state & (0b10 | 0b100)) != 0) {
                if (leftValue instanceof Long) {
                    long leftValue_ = (long) leftValue;
                    if ((state & (0b10)) != 0) {
                        if (rightValue instanceof Long) {
                            long rightValue_ = (long) rightValue;
                            return executeLongs(leftValue_, rightValue_);
                        }
                    }
                    if ((state & (0b100)) != 0) {
                        if (LLVMTypes.isPointer(rightValue)) {
                            LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                            {
                                ToComparableValue toComparable = this.rightComp;
                                // The comparator is loaded into a local once, so the null test and
                                // the use see the same node. canDoManaged is tested again on every
                                // call because the guard depends on the long's value, not only on
                                // its type.
                                if (toComparable != null && !(canDoManaged(leftValue_))) {
                                    return executeLongPointer(leftValue_, rightValue_, toComparable);
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the left operand is not a long, or when no long branch above returned.
            if ((state & (0b1000)) != 0) {
                if (LLVMTypes.isPointer(leftValue)) {
                    LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                    if (rightValue instanceof Long) {
                        long rightValue_ = (long) rightValue;
                        {
                            ToComparableValue toComparable = this.leftComp;
                            if (toComparable != null && !(canDoManaged(rightValue_))) {
                                return executePointerLong(leftValue_, rightValue_, toComparable);
                            }
                        }
                    }
                }
            }
            // The fallback takes the input only when checkOperands agrees. A value that a
            // not-yet-active specialization would handle therefore reaches specialize instead of
            // the generic path.
            if ((state & (0b10000)) != 0) {
                if (checkOperands(state, leftValue, rightValue)) {
                    return executeFallback(leftValue, rightValue);
                }
            }
        }
        // state is CompilationFinal, so compiled code that depended on its old value is
        // invalidated before specialize changes it. The next compilation sees the new bits.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return specialize(leftValue, rightValue);
    }

    /**
     * Picks an evaluation shape from state. Each of the first three tests requires exactly one
     * particular specialization bit to be set. For example, state 0b10 passes the first test (0b10
     * & 0b11100 is 0 and the mask is nonzero) and goes to executeBothLongs, while state 0b110
     * fails all three and goes to executeBothGeneric. State 0 and the AOT-prepared state also end
     * in executeBothGeneric.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        if ((state & (0b100 | 0b1000 | 0b10000)) == 0 && (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
            // Only long/long is active, so both children can be asked for unboxed longs.
            return executeBothLongs(state, frameValue);
        } else if ((state & (0b10 | 0b1000 | 0b10000)) == 0 && (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
            // Only long/pointer is active: the left child is read as a long and the right child as
            // an Object.
            return executeLeftLongRightGeneric(state, frameValue);
        } else if ((state & (0b10 | 0b100 | 0b10000)) == 0 && (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
            // Only pointer/long is active: the left child is read as an Object and the right child
            // as a long.
            return executeLeftGenericRightLong(state, frameValue);
        } else {
            // Several bits, no bits, or the fallback bit: both children are evaluated generically
            // and the full dispatch runs.
            return executeBothGeneric(state, frameValue);
        }
    }

    /**
     * Both children are asked for longs. A child that produces something else throws
     * UnexpectedResultException carrying its value, and that value goes on to specialize.
     */
    private Object executeBothLongs(int state, VirtualFrame frameValue) {
        int state_0 = state;
        long leftValue_;
        try {
            leftValue_ = leftNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The left child failed before the right child ran, so the right child is evaluated
            // generically here. This way both operands are evaluated exactly once before
            // specialize.
            Object rightValue = rightNode.executeGeneric(frameValue);
            return specialize(ex.getResult(), rightValue);
        }
        long rightValue_;
        try {
            rightValue_ = rightNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The left long was already produced; it is boxed into specialize together with the
            // right child's unexpected value.
            return specialize(leftValue_, ex.getResult());
        }
        // Same interpreter-only hook for an AOT-prepared node as in executeWithTarget, checked
        // after both children have run so no operand is evaluated twice.
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return specialize(leftValue_, rightValue_);
        }
        // executeGeneric routes here only when 0b10 is the single active bit, and both values are
        // already longs, so no further type test is needed.
        assert (state_0 & 0b10) != 0;
        return executeLongs(leftValue_, rightValue_);
    }

    /**
     * Shape used when long/pointer is the only active specialization. The left child is read
     * unboxed and the right child generically.
     */
    private Object executeLeftLongRightGeneric(int state, VirtualFrame frameValue) {
        int state_0 = state;
        long leftValue_;
        try {
            leftValue_ = leftNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.executeGeneric(frameValue);
            return specialize(ex.getResult(), rightValue);
        }
        // The right operand is expected to be a pointer, so it is read as an Object and tested
        // with isPointer below.
        Object rightValue = rightNode.executeGeneric(frameValue);
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return specialize(leftValue_, rightValue);
        }
        assert (state_0 & 0b100) != 0;
        if (LLVMTypes.isPointer(rightValue)) {
            LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
            {
                ToComparableValue toComparable = this.rightComp;
                // canDoManaged(left) must be false for this specialization. A long for which it
                // returns true falls through to specialize, which then turns on the fallback bit
                // for that input.
                if (toComparable != null && !(canDoManaged(leftValue_))) {
                    return executeLongPointer(leftValue_, rightValue_, toComparable);
                }
            }
        }
        // The right operand was not a pointer, or the value guard failed. Compiled code is
        // invalidated and the node specializes further.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return specialize(leftValue_, rightValue);
    }

    /**
     * Shape used when pointer/long is the only active specialization. The left child is read
     * generically and the right child unboxed.
     */
    private Object executeLeftGenericRightLong(int state, VirtualFrame frameValue) {
        int state_0 = state;
        // The left child runs first even here, which keeps the left-then-right evaluation order of
        // the other shapes.
        Object leftValue = leftNode.executeGeneric(frameValue);
        long rightValue_;
        try {
            rightValue_ = rightNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // Only the right child failed; the already evaluated left Object is passed on
            // unchanged.
            return specialize(leftValue, ex.getResult());
        }
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return specialize(leftValue, rightValue_);
        }
        assert (state_0 & 0b1000) != 0;
        // Mirror of executeLeftLongRightGeneric: a non-pointer left operand, or a right long for
        // which canDoManaged holds, leads to specialize.
        if (LLVMTypes.isPointer(leftValue)) {
            LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
            {
                ToComparableValue toComparable = this.leftComp;
                if (toComparable != null && !(canDoManaged(rightValue_))) {
                    return executePointerLong(leftValue_, rightValue_, toComparable);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return specialize(leftValue, rightValue_);
    }

    /**
     * General shape: it evaluates both children as Objects and then runs the same ordered dispatch
     * as executeWithTarget. It is used for mixed, empty, fallback and AOT-prepared states.
     */
    private Object executeBothGeneric(int state, VirtualFrame frameValue) {
        int state_0 = state;
        Object leftValue = leftNode.executeGeneric(frameValue);
        Object rightValue = rightNode.executeGeneric(frameValue);
        // For an AOT-prepared node this is the first path taken, since prepareForAOT sets several
        // bits and executeGeneric then chooses this shape.
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return specialize(leftValue, rightValue);
        }
        // With state 0 every branch is skipped and the node specializes on the values just
        // computed.
        if ((state_0 & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
            if ((state_0 & (0b10 | 0b100)) != 0) {
                if (leftValue instanceof Long) {
                    long leftValue_ = (long) leftValue;
                    if ((state_0 & (0b10)) != 0) {
                        if (rightValue instanceof Long) {
                            long rightValue_ = (long) rightValue;
                            return executeLongs(leftValue_, rightValue_);
                        }
                    }
                    if ((state_0 & (0b100)) != 0) {
                        if (LLVMTypes.isPointer(rightValue)) {
                            LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                            {
                                ToComparableValue toComparable = this.rightComp;
                                if (toComparable != null && !(canDoManaged(leftValue_))) {
                                    return executeLongPointer(leftValue_, rightValue_, toComparable);
                                }
                            }
                        }
                    }
                }
            }
            if ((state_0 & (0b1000)) != 0) {
                if (LLVMTypes.isPointer(leftValue)) {
                    LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                    if (rightValue instanceof Long) {
                        long rightValue_ = (long) rightValue;
                        {
                            ToComparableValue toComparable = this.leftComp;
                            if (toComparable != null && !(canDoManaged(rightValue_))) {
                                return executePointerLong(leftValue_, rightValue_, toComparable);
                            }
                        }
                    }
                }
            }
            // The fallback is checked last, so a more specific active behaviour always takes
            // precedence for input it accepts.
            if ((state_0 & (0b10000)) != 0) {
                if (checkOperands(state_0, leftValue, rightValue)) {
                    return executeFallback(leftValue, rightValue);
                }
            }
        }
        // No active branch matched, so compiled code is invalidated and the node specializes on
        // these values.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return specialize(leftValue, rightValue);
    }

    /**
     * Entry for callers that want a long. When the fallback bit is set, executeFallback may yield
     * a non-long, so that case goes through executeGeneric and expectLong. The other masks leave
     * 0b10000 out because it is already excluded. For example, state 0b100 goes to
     * executeLeftLongRightGenericUnboxed.
     */
    @Override
    public long executeI64(VirtualFrame frameValue) throws UnexpectedResultException {
        int state = this.state;
        // expectLong hands a non-long result back to the caller through UnexpectedResultException.
        if ((state & (0b10000)) != 0) {
            return LLVMTypesGen.expectLong(executeGeneric(frameValue));
        } else if ((state & (0b100 | 0b1000)) == 0 && (state & (0b10 | 0b100 | 0b1000)) != 0) {
            return executeBothLongsUnboxed(state, frameValue);
        } else if ((state & (0b10 | 0b1000)) == 0 && (state & (0b10 | 0b100 | 0b1000)) != 0) {
            return executeLeftLongRightGenericUnboxed(state, frameValue);
        } else if ((state & (0b10 | 0b100)) == 0 && (state & (0b10 | 0b100 | 0b1000)) != 0) {
            return executeLeftGenericRightLongUnboxed(state, frameValue);
        } else {
            // No bits, or two or more of the non-fallback bits.
            return executeBothGenericUnboxed(state, frameValue);
        }
    }

    /**
     * Unboxed twin of executeBothLongs. The fast path returns executeLongs' long directly, and
     * every slow path converts the Object from specialize through expectLong.
     */
    private long executeBothLongsUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        long leftValue_;
        try {
            leftValue_ = leftNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.executeGeneric(frameValue);
            // specialize returns an Object, so its result must pass expectLong before it can leave
            // a long-returning method.
            return LLVMTypesGen.expectLong(specialize(ex.getResult(), rightValue));
        }
        long rightValue_;
        try {
            rightValue_ = rightNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The left long is boxed into specialize; a non-long result then surfaces to the
            // caller as UnexpectedResultException.
            return LLVMTypesGen.expectLong(specialize(leftValue_, ex.getResult()));
        }
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue_));
        }
        assert (state_0 & 0b10) != 0;
        // Reached only when 0b10 is the single active bit, as in the boxed shape.
        return executeLongs(leftValue_, rightValue_);
    }

    /**
     * Unboxed twin of executeLeftLongRightGeneric; executeLongPointer's long is returned without
     * boxing.
     */
    private long executeLeftLongRightGenericUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        long leftValue_;
        try {
            leftValue_ = leftNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            Object rightValue = rightNode.executeGeneric(frameValue);
            return LLVMTypesGen.expectLong(specialize(ex.getResult(), rightValue));
        }
        // The right child is read generically because only a pointer is accepted on that side.
        Object rightValue = rightNode.executeGeneric(frameValue);
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue));
        }
        assert (state_0 & 0b100) != 0;
        if (LLVMTypes.isPointer(rightValue)) {
            LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
            {
                ToComparableValue toComparable = this.rightComp;
                if (toComparable != null && !(canDoManaged(leftValue_))) {
                    return executeLongPointer(leftValue_, rightValue_, toComparable);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Deoptimizes and specializes; expectLong checks that the specialized result is a long.
        return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue));
    }

    /**
     * Unboxed twin of executeLeftGenericRightLong; the left child still runs before the right
     * child.
     */
    private long executeLeftGenericRightLongUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        Object leftValue = leftNode.executeGeneric(frameValue);
        long rightValue_;
        try {
            rightValue_ = rightNode.executeI64(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue, ex.getResult()));
        }
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return LLVMTypesGen.expectLong(specialize(leftValue, rightValue_));
        }
        assert (state_0 & 0b1000) != 0;
        if (LLVMTypes.isPointer(leftValue)) {
            LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
            {
                ToComparableValue toComparable = this.leftComp;
                if (toComparable != null && !(canDoManaged(rightValue_))) {
                    return executePointerLong(leftValue_, rightValue_, toComparable);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return LLVMTypesGen.expectLong(specialize(leftValue, rightValue_));
    }

    /**
     * Unboxed general shape. It has no fallback branch because executeI64 calls it only while bit
     * 0b10000 is clear, so the outer mask covers just the three typed bits.
     */
    private long executeBothGenericUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
        int state_0 = state;
        Object leftValue = leftNode.executeGeneric(frameValue);
        Object rightValue = rightNode.executeGeneric(frameValue);
        if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
            return LLVMTypesGen.expectLong(specialize(leftValue, rightValue));
        }
        // With none of the three typed bits set, for example the initial state 0, control goes
        // directly to specialize.
        if ((state_0 & (0b10 | 0b100 | 0b1000)) != 0) {
            if ((state_0 & (0b10 | 0b100)) != 0) {
                if (leftValue instanceof Long) {
                    long leftValue_ = (long) leftValue;
                    if ((state_0 & (0b10)) != 0) {
                        if (rightValue instanceof Long) {
                            long rightValue_ = (long) rightValue;
                            return executeLongs(leftValue_, rightValue_);
                        }
                    }
                    if ((state_0 & (0b100)) != 0) {
                        if (LLVMTypes.isPointer(rightValue)) {
                            LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                            {
                                ToComparableValue toComparable = this.rightComp;
                                if (toComparable != null && !(canDoManaged(leftValue_))) {
                                    return executeLongPointer(leftValue_, rightValue_, toComparable);
                                }
                            }
                        }
                    }
                }
            }
            if ((state_0 & (0b1000)) != 0) {
                if (LLVMTypes.isPointer(leftValue)) {
                    LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                    if (rightValue instanceof Long) {
                        long rightValue_ = (long) rightValue;
                        {
                            ToComparableValue toComparable = this.leftComp;
                            if (toComparable != null && !(canDoManaged(rightValue_))) {
                                return executePointerLong(leftValue_, rightValue_, toComparable);
                            }
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return LLVMTypesGen.expectLong(specialize(leftValue, rightValue));
    }

    /**
     * Chooses the first behaviour that fits the operands, in a fixed order, sets its bit, creates
     * its cached child if it needs one, and runs it. Bits are only added; only reset() on an
     * AOT-prepared node clears them. For example, left=5L with right=7L sets 0b10 and returns
     * executeLongs(5, 7).
     */
    private Object specialize(Object leftValue, Object rightValue) {
        int state_0 = this.state;
        // reset() sets state to 0 and drops both comparators, so an AOT-prepared node keeps only
        // the bits for input it actually sees afterwards.
        if ((state_0 & 0b1) != 0) {
            // drop the AOT-prepared state before specializing
            reset();
            state_0 = state;
        }
        // Long/long is tried first and has no value guard, so any pair of boxed longs enables
        // 0b10.
        if (leftValue instanceof Long) {
            long leftValue_ = (long) leftValue;
            if (rightValue instanceof Long) {
                long rightValue_ = (long) rightValue;
                // The local and the field are updated together, so later tests in this call use
                // the new bits.
                this.state = state_0 = state_0 | 0b10;
                return executeLongs(leftValue_, rightValue_);
            } else if (LLVMTypes.isPointer(rightValue)) {
                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                if (!canDoManaged(leftValue_)) {
                    // insert adopts the new comparator as a child of this node before it is used.
                    ToComparableValue toComparable = insert(ToComparableValueNodeGen.create());
                    // Fails at once if the node factory yields null, instead of publishing a null
                    // cache.
                    Objects.requireNonNull(toComparable,
                                    "Specialization 'doManagedRight(long, LLVMPointer, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence orders the stores that built and adopted the comparator before the
                    // store that publishes it in rightComp, so a thread that reads the field sees
                    // a fully set-up node. The state bit is written only after the field.
                    VarHandle.storeStoreFence();
                    this.rightComp = toComparable;
                    // The bit is set only after rightComp is stored; fast paths still test the
                    // field for null because reset() can clear it.
                    this.state = state_0 = state_0 | 0b100;
                    return executeLongPointer(leftValue_, rightValue_, toComparable);
                }
            }
        }
        // A long left can never satisfy this test, so a long paired with a non-matching right
        // value goes on to the fallback.
        if (LLVMTypes.isPointer(leftValue)) {
            LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
            if (rightValue instanceof Long) {
                long rightValue_ = (long) rightValue;
                // Mirror guard: the pointer/long specialization requires canDoManaged(right) to be
                // false. For example, a pointer left with a right long for which canDoManaged is
                // true ends at the fallback bit.
                if (!canDoManaged(rightValue_)) {
                    ToComparableValue toComparable = insert(ToComparableValueNodeGen.create());
                    Objects.requireNonNull(toComparable,
                                    "Specialization 'doManagedLeft(LLVMPointer, long, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.leftComp = toComparable;
                    this.state = state_0 = state_0 | 0b1000;
                    return executePointerLong(leftValue_, rightValue_, toComparable);
                }
            }
        }
        // Any input not taken above enables the fallback. After that executeI64 always routes
        // through executeGeneric, because the fallback result need not be a long.
        this.state = state_0 = state_0 | 0b10000;
        // executeFallback is called even on the first such call, so the result does not depend on
        // which call first specialized the node.
        return executeFallback(leftValue, rightValue);
    }

    /**
     * Reports the node's polymorphism from the specialization bits, ignoring bit 0.
     */
    @Override
    public NodeCost getCost() {
        int state = this.state;
        // No specialization bit set means the node has never run or has just been reset.
        if ((state & (0b10 | 0b100 | 0b1000 | 0b10000)) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so a zero result means exactly one bit is
            // set. For example, 0b1000 & 0b0111 is 0, which gives MONOMORPHIC, while 0b1010 &
            // 0b1001 is 0b1000, which gives POLYMORPHIC.
            if ((state & (0b10 | 0b100 | 0b1000 | 0b10000) & ((state & (0b10 | 0b100 | 0b1000 | 0b10000)) - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Enables every specialization and builds both comparators, so ahead-of-time compiled code
     * covers every path. Each comparator is stored before it is itself prepared, and bit 0 is set
     * last to mark the node as prepared.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // Preparation changes child fields, so an adoptable node must be prepared while this
        // thread holds the AST lock.
        assert ((!isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread())) : "During prepare AST lock must be held.";
        // A second call does nothing once bit 0 is set.
        if ((state & 0b1) != 0) {
            return;
        }
        // Bits are ORed in one by one alongside the caches they need. Long/long needs no cache, so
        // its bit comes first.
        this.state |= 0b10;
        // Same create, null check, fence and publish sequence as in specialize, here for the
        // long/pointer comparator.
        ToComparableValue rightToComparable = insert(ToComparableValueNodeGen.create());
        Objects.requireNonNull(rightToComparable,
                        "Specialization 'doManagedRight(long, LLVMPointer, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.rightComp = rightToComparable;
        assert (NodeUtil.assertRecursion(rightComp, 1));
        ((GenerateAOT.Provider) rightComp).prepareForAOT(language, root);
        // The long/pointer bit is set only after rightComp is stored and prepared; the
        // pointer/long comparator follows the same sequence.
        this.state |= 0b100;
        ToComparableValue leftToComparable = insert(ToComparableValueNodeGen.create());
        Objects.requireNonNull(leftToComparable,
                        "Specialization 'doManagedLeft(LLVMPointer, long, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.leftComp = leftToComparable;
        assert (NodeUtil.assertRecursion(leftComp, 1));
        ((GenerateAOT.Provider) leftComp).prepareForAOT(language, root);
        // The fallback bit needs no cache and is set after both comparators exist.
        this.state |= 0b1000;
        this.state |= 0b10000;
        // Bit 0 is set last. The next interpreted call therefore runs specialize, whose reset()
        // discards everything prepared here.
        this.state |= 0b1;
    }

    /**
     * Acts only on an AOT-prepared node. Otherwise it returns at once, so bits collected through
     * specialize are never lost.
     */
    private void reset() {
        if ((state & 0b1) == 0) {
            return;
        }
        // Clearing the whole int also clears bit 0, so reset() runs at most once per preparation.
        this.state = 0;
        this.rightComp = null;
        this.leftComp = null;
    }

    /**
     * Static factory returning the base type; it only calls the private constructor.
     */
    public static PointerArithmeticNode createArithmetic(ArithmeticOperation operation, LLVMExpressionNode left, LLVMExpressionNode right) {
        return new PointerLongArithmeticNode(operation, left, right);
    }

    /**
     * Pointer arithmetic variant that also specializes pointer/pointer operands. Bits: 0b10
     * long/long, 0b100 long/pointer, 0b1000 pointer/long, 0b10000 pointer/pointer (uses
     * pairCache), 0b100000 generic, 0b1 AOT-prepared.
     */
    @GeneratedBy(PointerArithmeticNode.PointerPairArithmeticNode.class)
    static final class PointerPairArithmeticNodeGen extends PointerArithmeticNode.PointerPairArithmeticNode implements GenerateAOT.Provider {

        /**
         * Children built by pointerToI64Node; as in the outer node, every path evaluates left
         * before right.
         */
        @Child private LLVMArithmeticNode.PointerToI64Node leftNode;
        @Child private LLVMArithmeticNode.PointerToI64Node rightNode;

        /**
         * Bit layout as described in the class's documentation; it is read once into a local per
         * call so all tests in that call agree.
         */
        @CompilerDirectives.CompilationFinal private int state;
        /**
         * Comparators for the long/pointer and pointer/long cases, null until specialize or
         * prepareForAOT stores them.
         */
        @Child private ToComparableValue rightComp;
        @Child private ToComparableValue leftComp;
        /**
         * Holds both comparators of the pointer/pointer case. They are published through one
         * reference, so a reader sees both or neither.
         */
        @Child private PairOperandCacheNode pairCache;

        /**
         * Starts with state 0 and no caches, like the outer node.
         */
        private PointerPairArithmeticNodeGen(ArithmeticOperation operation, LLVMExpressionNode left, LLVMExpressionNode right) {
            super(operation);
            this.leftNode = pointerToI64Node(left);
            this.rightNode = pointerToI64Node(right);
        }

        /**
         * Fallback guard as in the outer node, plus one rule: two pointers are refused while the
         * pointer/pointer bit 0b10000 is clear, so they reach specialize and get their own
         * specialization.
         */
        private boolean checkOperands(int state, Object leftValue0, Object rightValue1) {
            if (leftValue0 instanceof Long) {
                long leftValue0_ = (long) leftValue0;
                // A long pair is refused only while 0b10 is clear.
                if (!((state & 0b10) != 0) && rightValue1 instanceof Long) {
                    return false;
                } else if (LLVMTypes.isPointer(rightValue1)) {
                    if (!(canDoManaged(leftValue0_))) {
                        return false;
                    }
                }
            }
            if (LLVMTypes.isPointer(leftValue0)) {
                if (rightValue1 instanceof Long) {
                    long rightValue1_ = (long) rightValue1;
                    if (!(canDoManaged(rightValue1_))) {
                        return false;
                    }
                } else if (!(((state & 0b10000) != 0)) && LLVMTypes.isPointer(rightValue1)) {
                    return false;
                }
            }
            // Any remaining mix, for example a long left with a right value that is neither long
            // nor pointer, belongs to the fallback.
            return true;
        }

        /**
         * Same ordered dispatch as the outer node, with pointer/pointer tried after pointer/long
         * and before the fallback bit, now 0b100000.
         */
        @Override
        public Object executeWithTarget(Object leftValue, Object rightValue) {
            int state = this.state;
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                return specialize(leftValue, rightValue);
            } else if ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                if ((state & (0b10 | 0b100)) != 0) {
                    if (leftValue instanceof Long) {
                        long leftValue_ = (long) leftValue;
                        if ((state & (0b10)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                return executeLongs(leftValue_, rightValue_);
                            }
                        }
                        if ((state & (0b100)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    ToComparableValue toComparable = this.rightComp;
                                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                // isPointer(left) is tested once for both the pointer/long and pointer/pointer
                // branches.
                if ((state & (0b1000 | 0b10000)) != 0) {
                    if (LLVMTypes.isPointer(leftValue)) {
                        LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                        if ((state & (0b1000)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                {
                                    ToComparableValue toComparable = this.leftComp;
                                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                                        return executePointerLong(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                        // Pointer/pointer has no value guard: any two pointers are accepted once
                        // the pair cache exists.
                        if ((state & (0b10000)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    PairOperandCacheNode pair = this.pairCache;
                                    // pairCache can be null after reset(), so it is read once and
                                    // tested before its comparators are passed on.
                                    if (pair != null) {
                                        return executePointers(leftValue_, rightValue_, pair.leftComparable, pair.rightComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                // Checked last, so pointer pairs go to executePointers when that bit is on and
                // never to the fallback.
                if ((state & (0b100000)) != 0) {
                    if (checkOperands(state, leftValue, rightValue)) {
                        return executeFallback(leftValue, rightValue);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue, rightValue);
        }

        /**
         * Same shape selection as the outer node. Pointer/pointer has no dedicated shape, so a
         * node whose only bit is 0b10000 runs executeBothGeneric.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = this.state;
            // Exactly 0b10 among the five specialization bits.
            if ((state & (0b100 | 0b1000 | 0b10000 | 0b100000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                return executeBothLongs(state, frameValue);
            } else if ((state & (0b10 | 0b1000 | 0b10000 | 0b100000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                return executeLeftLongRightGeneric(state, frameValue);
            } else if ((state & (0b10 | 0b100 | 0b10000 | 0b100000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                return executeLeftGenericRightLong(state, frameValue);
            } else {
                return executeBothGeneric(state, frameValue);
            }
        }

        /**
         * Unboxed evaluation of both children for the single long/long state.
         */
        private Object executeBothLongs(int state, VirtualFrame frameValue) {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                // The right child is evaluated generically only after the left child failed, so it
                // still runs once.
                Object rightValue = rightNode.executeGeneric(frameValue);
                return specialize(ex.getResult(), rightValue);
            }
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return specialize(leftValue_, ex.getResult());
            }
            // Interpreter-only reset hook for an AOT-prepared node.
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue_, rightValue_);
            }
            assert (state_0 & 0b10) != 0;
            return executeLongs(leftValue_, rightValue_);
        }

        /**
         * Shape for the single long/pointer state.
         */
        private Object executeLeftLongRightGeneric(int state, VirtualFrame frameValue) {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return specialize(ex.getResult(), rightValue);
            }
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue_, rightValue);
            }
            assert (state_0 & 0b100) != 0;
            if (LLVMTypes.isPointer(rightValue)) {
                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                {
                    ToComparableValue toComparable = this.rightComp;
                    // Value guard of the long/pointer specialization: a long for which
                    // canDoManaged holds goes to specialize.
                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue_, rightValue);
        }

        /**
         * Shape for the single pointer/long state; the left child still runs first.
         */
        private Object executeLeftGenericRightLong(int state, VirtualFrame frameValue) {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return specialize(leftValue, ex.getResult());
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue, rightValue_);
            }
            assert (state_0 & 0b1000) != 0;
            // A left value that is not a pointer, or a right long that fails the guard, leads to
            // specialize.
            if (LLVMTypes.isPointer(leftValue)) {
                LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                {
                    ToComparableValue toComparable = this.leftComp;
                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                        return executePointerLong(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue, rightValue_);
        }

        /**
         * General shape, covering pointer/pointer, mixed, fallback, empty and AOT-prepared states.
         */
        private Object executeBothGeneric(int state, VirtualFrame frameValue) {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue, rightValue);
            }
            if ((state_0 & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                if ((state_0 & (0b10 | 0b100)) != 0) {
                    if (leftValue instanceof Long) {
                        long leftValue_ = (long) leftValue;
                        if ((state_0 & (0b10)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                return executeLongs(leftValue_, rightValue_);
                            }
                        }
                        if ((state_0 & (0b100)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    ToComparableValue toComparable = this.rightComp;
                                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                // Groups the two pointer-left behaviours under one isPointer test, as in
                // executeWithTarget.
                if ((state_0 & (0b1000 | 0b10000)) != 0) {
                    if (LLVMTypes.isPointer(leftValue)) {
                        LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                        if ((state_0 & (0b1000)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                {
                                    ToComparableValue toComparable = this.leftComp;
                                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                                        return executePointerLong(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                        if ((state_0 & (0b10000)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    // The pair cache is read once so both comparators come from
                                    // the same published node.
                                    PairOperandCacheNode pair = this.pairCache;
                                    if (pair != null) {
                                        return executePointers(leftValue_, rightValue_, pair.leftComparable, pair.rightComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                if ((state_0 & (0b100000)) != 0) {
                    if (checkOperands(state_0, leftValue, rightValue)) {
                        return executeFallback(leftValue, rightValue);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue, rightValue);
        }

        /**
         * Long-returning entry. The fallback bit 0b100000 is handled first through executeGeneric
         * and expectLong, so the later masks leave it out.
         */
        @Override
        public long executeI64(VirtualFrame frameValue) throws UnexpectedResultException {
            int state = this.state;
            // For example, state 0b110000 (pointer/pointer plus fallback) takes this branch.
            if ((state & (0b100000)) != 0) {
                return LLVMTypesGen.expectLong(executeGeneric(frameValue));
            } else if ((state & (0b100 | 0b1000 | 0b10000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                return executeBothLongsUnboxed(state, frameValue);
            } else if ((state & (0b10 | 0b1000 | 0b10000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                return executeLeftLongRightGenericUnboxed(state, frameValue);
            } else if ((state & (0b10 | 0b100 | 0b10000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                return executeLeftGenericRightLongUnboxed(state, frameValue);
            } else {
                // Covers state 0, several typed bits, or pointer/pointer alone, since
                // pointer/pointer has no unboxed shape of its own.
                return executeBothGenericUnboxed(state, frameValue);
            }
        }

        /**
         * Unboxed twin of executeBothLongs; all slow paths pass the specialize result through
         * expectLong.
         */
        private long executeBothLongsUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return LLVMTypesGen.expectLong(specialize(ex.getResult(), rightValue));
            }
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return LLVMTypesGen.expectLong(specialize(leftValue_, ex.getResult()));
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue_));
            }
            assert (state_0 & 0b10) != 0;
            return executeLongs(leftValue_, rightValue_);
        }

        /**
         * Unboxed twin for the single long/pointer state.
         */
        private long executeLeftLongRightGenericUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return LLVMTypesGen.expectLong(specialize(ex.getResult(), rightValue));
            }
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue));
            }
            assert (state_0 & 0b100) != 0;
            if (LLVMTypes.isPointer(rightValue)) {
                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                {
                    ToComparableValue toComparable = this.rightComp;
                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue));
        }

        /**
         * Unboxed twin for the single pointer/long state.
         */
        private long executeLeftGenericRightLongUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return LLVMTypesGen.expectLong(specialize(leftValue, ex.getResult()));
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue, rightValue_));
            }
            assert (state_0 & 0b1000) != 0;
            if (LLVMTypes.isPointer(leftValue)) {
                LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                {
                    ToComparableValue toComparable = this.leftComp;
                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                        return executePointerLong(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue, rightValue_));
        }

        /**
         * Unboxed general shape without a fallback branch, because executeI64 routes any state
         * with 0b100000 elsewhere. executePointers' result is returned as a long.
         */
        private long executeBothGenericUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue, rightValue));
            }
            // Mask of the four typed bits; state 0 skips straight to specialize.
            if ((state_0 & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                if ((state_0 & (0b10 | 0b100)) != 0) {
                    if (leftValue instanceof Long) {
                        long leftValue_ = (long) leftValue;
                        if ((state_0 & (0b10)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                return executeLongs(leftValue_, rightValue_);
                            }
                        }
                        if ((state_0 & (0b100)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    ToComparableValue toComparable = this.rightComp;
                                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                if ((state_0 & (0b1000 | 0b10000)) != 0) {
                    if (LLVMTypes.isPointer(leftValue)) {
                        LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                        if ((state_0 & (0b1000)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                {
                                    ToComparableValue toComparable = this.leftComp;
                                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                                        return executePointerLong(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                        if ((state_0 & (0b10000)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    PairOperandCacheNode pair = this.pairCache;
                                    if (pair != null) {
                                        return executePointers(leftValue_, rightValue_, pair.leftComparable, pair.rightComparable);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue, rightValue));
        }

        /**
         * Same order as the outer specialize, with pointer/pointer inserted before the fallback.
         * For example, two pointers create the pair cache, set 0b10000 and return executePointers.
         */
        private Object specialize(Object leftValue, Object rightValue) {
            int state_0 = this.state;
            if ((state_0 & 0b1) != 0) {
                // drop the AOT-prepared state before specializing
                reset();
                state_0 = state;
            }
            // Long/long has no guard and wins for any two boxed longs.
            if (leftValue instanceof Long) {
                long leftValue_ = (long) leftValue;
                if (rightValue instanceof Long) {
                    long rightValue_ = (long) rightValue;
                    this.state = state_0 = state_0 | 0b10;
                    return executeLongs(leftValue_, rightValue_);
                } else if (LLVMTypes.isPointer(rightValue)) {
                    LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                    if (!(canDoManaged(leftValue_))) {
                        ToComparableValue toComparable = insert(ToComparableValueNodeGen.create());
                        Objects.requireNonNull(toComparable,
                                        "Specialization 'doManagedRight(long, LLVMPointer, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.rightComp = toComparable;
                        this.state = state_0 = state_0 | 0b100;
                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            // A pointer left is tried with a long right first and then with a pointer right.
            if (LLVMTypes.isPointer(leftValue)) {
                LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                if (rightValue instanceof Long) {
                    long rightValue_ = (long) rightValue;
                    if (!(canDoManaged(rightValue_))) {
                        ToComparableValue toComparable = insert(ToComparableValueNodeGen.create());
                        Objects.requireNonNull(toComparable,
                                        "Specialization 'doManagedLeft(LLVMPointer, long, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.leftComp = toComparable;
                        this.state = state_0 = state_0 | 0b1000;
                        return executePointerLong(leftValue_, rightValue_, toComparable);
                    }
                }
                // Reached with a pointer right, or when the right value was a long for which
                // canDoManaged holds. In that second case the test fails and the input goes to the
                // fallback.
                if (LLVMTypes.isPointer(rightValue)) {
                    LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                    // The pair node is adopted by this node, and both comparators are adopted by
                    // the pair, giving the parent chain this node, then pair, then comparator.
                    PairOperandCacheNode pair = insert(new PairOperandCacheNode());
                    // Both comparators are created and stored in the pair before anything is
                    // published.
                    ToComparableValue toComparableValueLeft = pair.insert(ToComparableValueNodeGen.create());
                    Objects.requireNonNull(toComparableValueLeft,
                                    "Specialization 'doManaged(LLVMPointer, LLVMPointer, ToComparableValue, ToComparableValue)' cache 'toComparableValueLeft' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    pair.leftComparable = toComparableValueLeft;
                    ToComparableValue toComparableValueRight = pair.insert(ToComparableValueNodeGen.create());
                    Objects.requireNonNull(toComparableValueRight,
                                    "Specialization 'doManaged(LLVMPointer, LLVMPointer, ToComparableValue, ToComparableValue)' cache 'toComparableValueRight' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    pair.rightComparable = toComparableValueRight;
                    // One fence covers both comparator stores, since the pair is the only
                    // reference that publishes them.
                    VarHandle.storeStoreFence();
                    // Publishing the pair makes both comparators reachable at once; the state bit
                    // follows.
                    this.pairCache = pair;
                    this.state = state_0 = state_0 | 0b10000;
                    return executePointers(leftValue_, rightValue_, toComparableValueLeft, toComparableValueRight);
                }
            }
            // Input that matched nothing above, for example a long with a right value that is
            // neither long nor pointer, enables the fallback.
            this.state = state_0 = state_0 | 0b100000;
            return executeFallback(leftValue, rightValue);
        }

        /**
         * Polymorphism from the five specialization bits.
         */
        @Override
        public NodeCost getCost() {
            int state = this.state;
            if ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Single-bit test via x & (x - 1). For example, 0b110000 & 0b101111 is 0b100000,
                // which is nonzero, so the node is POLYMORPHIC.
                if ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)
                                & ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Prepares all five behaviours: both single comparators, then the pair cache with its two
         * comparators, then the remaining bits, with bit 0 last.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert ((!isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread())) : "During prepare AST lock must be held.";
            if ((state & 0b1) != 0) {
                return;
            }
            // Long/long needs no cache, so its bit is set first.
            this.state |= 0b10;
            ToComparableValue rightToComparable = insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(rightToComparable,
                            "Specialization 'doManagedRight(long, LLVMPointer, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.rightComp = rightToComparable;
            assert (NodeUtil.assertRecursion(rightComp, 1));
            ((GenerateAOT.Provider) rightComp).prepareForAOT(language, root);
            this.state |= 0b100;
            ToComparableValue leftToComparable = insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(leftToComparable,
                            "Specialization 'doManagedLeft(LLVMPointer, long, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.leftComp = leftToComparable;
            assert (NodeUtil.assertRecursion(leftComp, 1));
            ((GenerateAOT.Provider) leftComp).prepareForAOT(language, root);
            this.state |= 0b1000;
            // Both children must be assigned to the pair before the fence and before pairCache is
            // published.
            PairOperandCacheNode pair = insert(new PairOperandCacheNode());
            ToComparableValue toComparableValueLeft = pair.insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(toComparableValueLeft,
                            "Specialization 'doManaged(LLVMPointer, LLVMPointer, ToComparableValue, ToComparableValue)' cache 'toComparableValueLeft' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            pair.leftComparable = toComparableValueLeft;
            ToComparableValue toComparableValueRight = pair.insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(toComparableValueRight,
                            "Specialization 'doManaged(LLVMPointer, LLVMPointer, ToComparableValue, ToComparableValue)' cache 'toComparableValueRight' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            pair.rightComparable = toComparableValueRight;
            VarHandle.storeStoreFence();
            // The pair is published first and its two comparators are prepared afterwards.
            this.pairCache = pair;
            // The pair's comparators are prepared one at a time, left before right.
            assert (NodeUtil.assertRecursion(pair.leftComparable, 1));
            ((GenerateAOT.Provider) pair.leftComparable).prepareForAOT(language, root);
            assert (NodeUtil.assertRecursion(pair.rightComparable, 1));
            ((GenerateAOT.Provider) pair.rightComparable).prepareForAOT(language, root);
            // Bit 0b10000 is set only after the pair is published and both of its comparators are
            // prepared.
            this.state |= 0b10000;
            this.state |= 0b100000;
            // Marks the node as prepared; the first interpreted call will reset it.
            this.state |= 0b1;
        }

        /**
         * Clears state and all three caches, but only for an AOT-prepared node.
         */
        private void reset() {
            if ((state & 0b1) == 0) {
                return;
            }
            this.state = 0;
            this.rightComp = null;
            this.leftComp = null;
            // The pair is dropped as a whole, which also drops both of its comparators.
            this.pairCache = null;
        }

        /**
         * Static factory for the pair variant.
         */
        public static PointerArithmeticNode.PointerPairArithmeticNode create(ArithmeticOperation operation, LLVMExpressionNode left, LLVMExpressionNode right) {
            return new PointerPairArithmeticNodeGen(operation, left, right);
        }

        /**
         * Groups the two pointer/pointer comparators under one child so they can be published with
         * a single store. DenyReplace keeps the node from being replaced, and its NONE cost keeps
         * it out of cost counts.
         */
        @DenyReplace
        @GeneratedBy(PointerArithmeticNode.PointerPairArithmeticNode.class)
        private static final class PairOperandCacheNode extends Node implements DSLSupport.SpecializationDataNode {

            /**
             * Assigned by specialize or prepareForAOT before the pair is published.
             */
            @Child ToComparableValue leftComparable;
            @Child ToComparableValue rightComparable;

            PairOperandCacheNode() {
            }

            /**
             * Reports NONE because the node only holds cached children and does no work itself.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

    }

    /**
     * Subtract variant. It keeps the long and mixed behaviours of the outer node and adds a case
     * for two managed pointers, which delegates to a ManagedPointerSubtractNode child. Bits: 0b10
     * long/long, 0b100 long/pointer, 0b1000 pointer/long, 0b10000 managed/managed, 0b100000
     * fallback, 0b1 AOT-prepared.
     */
    @GeneratedBy(PointerArithmeticNode.ManagedSubtractNode.class)
    static final class ManagedPointerArithmeticNode extends PointerArithmeticNode.ManagedSubtractNode implements GenerateAOT.Provider {

        @Child private LLVMArithmeticNode.PointerToI64Node leftNode;
        @Child private LLVMArithmeticNode.PointerToI64Node rightNode;

        /**
         * Read once into a local per call so every test in that call uses one value.
         */
        @CompilerDirectives.CompilationFinal private int state;
        @Child private ToComparableValue rightComp;
        @Child private ToComparableValue leftComp;
        /**
         * Subtract child for the managed/managed case, created by specialize or prepareForAOT and
         * cleared by reset().
         */
        @Child private PointerArithmeticNode.ManagedPointerSubtractNode managed;

        /**
         * Unlike the other two factories, it takes no ArithmeticOperation argument.
         */
        private ManagedPointerArithmeticNode(LLVMExpressionNode left, LLVMExpressionNode right) {
            super();
            this.leftNode = pointerToI64Node(left);
            this.rightNode = pointerToI64Node(right);
        }

        /**
         * Fallback guard with an extra last rule: two managed pointers are refused while 0b10000
         * is clear, so they reach specialize and get the subtract child.
         */
        private boolean checkOperands(int state, Object leftValue0, Object rightValue1) {
            if (leftValue0 instanceof Long) {
                long leftValue0_ = (long) leftValue0;
                if (!((state & 0b10) != 0) && rightValue1 instanceof Long) {
                    return false;
                } else if (LLVMTypes.isPointer(rightValue1)) {
                    if (!(canDoManaged(leftValue0_))) {
                        return false;
                    }
                }
            }
            // A pointer left with a long right is refused only when canDoManaged(right) is false,
            // the pointer/long specialization's condition.
            if (LLVMTypes.isPointer(leftValue0)) {
                if (rightValue1 instanceof Long) {
                    long rightValue1_ = (long) rightValue1;
                    if (!(canDoManaged(rightValue1_))) {
                        return false;
                    }
                }
            }
            // Checked after the long rules, so it applies whatever the earlier checks let through.
            if (!((state & 0b10000) != 0) && LLVMTypes.isManagedPointer(leftValue0) && LLVMTypes.isManagedPointer(rightValue1)) {
                return false;
            }
            return true;
        }

        /**
         * Ordered dispatch: long/long, long/pointer, pointer/long, managed/managed, then fallback.
         */
        @Override
        public Object executeWithTarget(Object leftValue, Object rightValue) {
            int state = this.state;
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                return specialize(leftValue, rightValue);
            } else if ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                if ((state & (0b10 | 0b100)) != 0) {
                    if (leftValue instanceof Long) {
                        long leftValue_ = (long) leftValue;
                        if ((state & (0b10)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                return executeLongs(leftValue_, rightValue_);
                            }
                        }
                        if ((state & (0b100)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    ToComparableValue toComparable = this.rightComp;
                                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                // Pointer/long branch, tried once the long-left branches did not return.
                if ((state & (0b1000)) != 0) {
                    if (LLVMTypes.isPointer(leftValue)) {
                        LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                        if (rightValue instanceof Long) {
                            long rightValue_ = (long) rightValue;
                            {
                                ToComparableValue toComparable = this.leftComp;
                                if (toComparable != null && !(canDoManaged(rightValue_))) {
                                    return executePointerLong(leftValue_, rightValue_, toComparable);
                                }
                            }
                        }
                    }
                }
                // The managed branch tests with isManagedPointer and hands typed
                // LLVMManagedPointer values to executeManaged.
                if ((state & (0b10000)) != 0) {
                    if (LLVMTypes.isManagedPointer(leftValue)) {
                        LLVMManagedPointer leftValue_ = LLVMTypes.asManagedPointer(leftValue);
                        if (LLVMTypes.isManagedPointer(rightValue)) {
                            LLVMManagedPointer rightValue_ = LLVMTypes.asManagedPointer(rightValue);
                            {
                                PointerArithmeticNode.ManagedPointerSubtractNode sub = this.managed;
                                // managed can be null after reset(), so it is loaded once and
                                // tested.
                                if (sub != null) {
                                    return executeManaged(leftValue_, rightValue_, sub);
                                }
                            }
                        }
                    }
                }
                // The fallback is tried last and only with checkOperands' approval.
                if ((state & (0b100000)) != 0) {
                    if (checkOperands(state, leftValue, rightValue)) {
                        return executeFallback(leftValue, rightValue);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue, rightValue);
        }

        /**
         * Shape selection as in the other classes. The managed/managed bit alone has no dedicated
         * shape and runs executeBothGeneric.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = this.state;
            // Exactly 0b10 among the five specialization bits.
            if ((state & (0b100 | 0b1000 | 0b10000 | 0b100000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                return executeBothLongs(state, frameValue);
            } else if ((state & (0b10 | 0b1000 | 0b10000 | 0b100000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                return executeLeftLongRightGeneric(state, frameValue);
            } else if ((state & (0b10 | 0b100 | 0b10000 | 0b100000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                return executeLeftGenericRightLong(state, frameValue);
            } else {
                return executeBothGeneric(state, frameValue);
            }
        }

        /**
         * Unboxed evaluation for the single long/long state; each child failure passes the child's
         * value on to specialize.
         */
        private Object executeBothLongs(int state, VirtualFrame frameValue) {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return specialize(ex.getResult(), rightValue);
            }
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return specialize(leftValue_, ex.getResult());
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue_, rightValue_);
            }
            assert (state_0 & 0b10) != 0;
            return executeLongs(leftValue_, rightValue_);
        }

        /**
         * Shape for the single long/pointer state.
         */
        private Object executeLeftLongRightGeneric(int state, VirtualFrame frameValue) {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return specialize(ex.getResult(), rightValue);
            }
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue_, rightValue);
            }
            assert (state_0 & 0b100) != 0;
            if (LLVMTypes.isPointer(rightValue)) {
                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                {
                    ToComparableValue toComparable = this.rightComp;
                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue_, rightValue);
        }

        /**
         * Shape for the single pointer/long state; the left child is evaluated first.
         */
        private Object executeLeftGenericRightLong(int state, VirtualFrame frameValue) {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return specialize(leftValue, ex.getResult());
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue, rightValue_);
            }
            assert (state_0 & 0b1000) != 0;
            if (LLVMTypes.isPointer(leftValue)) {
                LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                {
                    ToComparableValue toComparable = this.leftComp;
                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                        return executePointerLong(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue, rightValue_);
        }

        /**
         * General shape covering managed/managed, mixed, fallback, empty and AOT-prepared states.
         */
        private Object executeBothGeneric(int state, VirtualFrame frameValue) {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return specialize(leftValue, rightValue);
            }
            if ((state_0 & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) != 0) {
                if ((state_0 & (0b10 | 0b100)) != 0) {
                    if (leftValue instanceof Long) {
                        long leftValue_ = (long) leftValue;
                        if ((state_0 & (0b10)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                return executeLongs(leftValue_, rightValue_);
                            }
                        }
                        if ((state_0 & (0b100)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    ToComparableValue toComparable = this.rightComp;
                                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                if ((state_0 & (0b1000)) != 0) {
                    if (LLVMTypes.isPointer(leftValue)) {
                        LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                        if (rightValue instanceof Long) {
                            long rightValue_ = (long) rightValue;
                            {
                                ToComparableValue toComparable = this.leftComp;
                                if (toComparable != null && !(canDoManaged(rightValue_))) {
                                    return executePointerLong(leftValue_, rightValue_, toComparable);
                                }
                            }
                        }
                    }
                }
                // Both operands must be managed pointers; any other pointer pair goes on to the
                // fallback test or to specialize.
                if ((state_0 & (0b10000)) != 0) {
                    if (LLVMTypes.isManagedPointer(leftValue)) {
                        LLVMManagedPointer leftValue_ = LLVMTypes.asManagedPointer(leftValue);
                        if (LLVMTypes.isManagedPointer(rightValue)) {
                            LLVMManagedPointer rightValue_ = LLVMTypes.asManagedPointer(rightValue);
                            {
                                PointerArithmeticNode.ManagedPointerSubtractNode sub = this.managed;
                                if (sub != null) {
                                    return executeManaged(leftValue_, rightValue_, sub);
                                }
                            }
                        }
                    }
                }
                if ((state_0 & (0b100000)) != 0) {
                    if (checkOperands(state_0, leftValue, rightValue)) {
                        return executeFallback(leftValue, rightValue);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(leftValue, rightValue);
        }

        /**
         * Long-returning entry; the fallback bit 0b100000 is checked first because its result need
         * not be a long.
         */
        @Override
        public long executeI64(VirtualFrame frameValue) throws UnexpectedResultException {
            int state = this.state;
            // Routes fallback states through executeGeneric and converts the result with
            // expectLong.
            if ((state & (0b100000)) != 0) {
                return LLVMTypesGen.expectLong(executeGeneric(frameValue));
            } else if ((state & (0b100 | 0b1000 | 0b10000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                return executeBothLongsUnboxed(state, frameValue);
            } else if ((state & (0b10 | 0b1000 | 0b10000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                return executeLeftLongRightGenericUnboxed(state, frameValue);
            } else if ((state & (0b10 | 0b100 | 0b10000)) == 0 &&
                            (state & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                return executeLeftGenericRightLongUnboxed(state, frameValue);
            } else {
                return executeBothGenericUnboxed(state, frameValue);
            }
        }

        /**
         * Unboxed twin of executeBothLongs for the single long/long state.
         */
        private long executeBothLongsUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return LLVMTypesGen.expectLong(specialize(ex.getResult(), rightValue));
            }
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return LLVMTypesGen.expectLong(specialize(leftValue_, ex.getResult()));
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue_));
            }
            assert (state_0 & 0b10) != 0;
            return executeLongs(leftValue_, rightValue_);
        }

        /**
         * Unboxed twin for the single long/pointer state.
         */
        private long executeLeftLongRightGenericUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            long leftValue_;
            try {
                leftValue_ = leftNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                Object rightValue = rightNode.executeGeneric(frameValue);
                return LLVMTypesGen.expectLong(specialize(ex.getResult(), rightValue));
            }
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue));
            }
            assert (state_0 & 0b100) != 0;
            if (LLVMTypes.isPointer(rightValue)) {
                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                {
                    ToComparableValue toComparable = this.rightComp;
                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue_, rightValue));
        }

        /**
         * Unboxed twin for the single pointer/long state.
         */
        private long executeLeftGenericRightLongUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            long rightValue_;
            try {
                rightValue_ = rightNode.executeI64(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return LLVMTypesGen.expectLong(specialize(leftValue, ex.getResult()));
            }
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue, rightValue_));
            }
            assert (state_0 & 0b1000) != 0;
            if (LLVMTypes.isPointer(leftValue)) {
                LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                {
                    ToComparableValue toComparable = this.leftComp;
                    if (toComparable != null && !(canDoManaged(rightValue_))) {
                        return executePointerLong(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue, rightValue_));
        }

        /**
         * Unboxed general shape. The fallback is absent because executeI64 diverts states that
         * have it, and executeManaged's result is returned as a long.
         */
        private long executeBothGenericUnboxed(int state, VirtualFrame frameValue) throws UnexpectedResultException {
            int state_0 = state;
            Object leftValue = leftNode.executeGeneric(frameValue);
            Object rightValue = rightNode.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (state_0 & 0b1) != 0) {
                return LLVMTypesGen.expectLong(specialize(leftValue, rightValue));
            }
            // Four typed bits; with none of them set, control goes to specialize.
            if ((state_0 & (0b10 | 0b100 | 0b1000 | 0b10000)) != 0) {
                if ((state_0 & (0b10 | 0b100)) != 0) {
                    if (leftValue instanceof Long) {
                        long leftValue_ = (long) leftValue;
                        if ((state_0 & (0b10)) != 0) {
                            if (rightValue instanceof Long) {
                                long rightValue_ = (long) rightValue;
                                return executeLongs(leftValue_, rightValue_);
                            }
                        }
                        if ((state_0 & (0b100)) != 0) {
                            if (LLVMTypes.isPointer(rightValue)) {
                                LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                                {
                                    ToComparableValue toComparable = this.rightComp;
                                    if (toComparable != null && !(canDoManaged(leftValue_))) {
                                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                                    }
                                }
                            }
                        }
                    }
                }
                if ((state_0 & (0b1000)) != 0) {
                    if (LLVMTypes.isPointer(leftValue)) {
                        LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                        if (rightValue instanceof Long) {
                            long rightValue_ = (long) rightValue;
                            {
                                ToComparableValue toComparable = this.leftComp;
                                if (toComparable != null && !(canDoManaged(rightValue_))) {
                                    return executePointerLong(leftValue_, rightValue_, toComparable);
                                }
                            }
                        }
                    }
                }
                if ((state_0 & (0b10000)) != 0) {
                    if (LLVMTypes.isManagedPointer(leftValue)) {
                        LLVMManagedPointer leftValue_ = LLVMTypes.asManagedPointer(leftValue);
                        if (LLVMTypes.isManagedPointer(rightValue)) {
                            LLVMManagedPointer rightValue_ = LLVMTypes.asManagedPointer(rightValue);
                            {
                                PointerArithmeticNode.ManagedPointerSubtractNode sub = this.managed;
                                if (sub != null) {
                                    return executeManaged(leftValue_, rightValue_, sub);
                                }
                            }
                        }
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return LLVMTypesGen.expectLong(specialize(leftValue, rightValue));
        }

        /**
         * Same order as the other specialize methods, with managed/managed before the fallback.
         * For example, two managed pointers pass the pointer-left test, miss the long-right case,
         * and then create the subtract child, set 0b10000 and call executeManaged.
         */
        private Object specialize(Object leftValue, Object rightValue) {
            int state_0 = this.state;
            if ((state_0 & 0b1) != 0) {
                // drop the AOT-prepared state before specializing
                reset();
                state_0 = state;
            }
            if (leftValue instanceof Long) {
                long leftValue_ = (long) leftValue;
                if (rightValue instanceof Long) {
                    long rightValue_ = (long) rightValue;
                    this.state = state_0 = state_0 | 0b10;
                    return executeLongs(leftValue_, rightValue_);
                } else if (LLVMTypes.isPointer(rightValue)) {
                    LLVMPointer rightValue_ = LLVMTypes.asPointer(rightValue);
                    if (!(canDoManaged(leftValue_))) {
                        ToComparableValue toComparable = insert(ToComparableValueNodeGen.create());
                        Objects.requireNonNull(toComparable,
                                        "Specialization 'doManagedRight(long, LLVMPointer, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.rightComp = toComparable;
                        this.state = state_0 = state_0 | 0b100;
                        return executeLongPointer(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            if (LLVMTypes.isPointer(leftValue)) {
                LLVMPointer leftValue_ = LLVMTypes.asPointer(leftValue);
                if (rightValue instanceof Long) {
                    long rightValue_ = (long) rightValue;
                    if (!(canDoManaged(rightValue_))) {
                        ToComparableValue toComparable = insert(ToComparableValueNodeGen.create());
                        Objects.requireNonNull(toComparable,
                                        "Specialization 'doManagedLeft(LLVMPointer, long, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        this.leftComp = toComparable;
                        this.state = state_0 = state_0 | 0b1000;
                        return executePointerLong(leftValue_, rightValue_, toComparable);
                    }
                }
            }
            // Reached by a managed pair, or by a pointer/long pair that failed canDoManaged; only
            // the first passes these tests.
            if (LLVMTypes.isManagedPointer(leftValue)) {
                LLVMManagedPointer leftValue_ = LLVMTypes.asManagedPointer(leftValue);
                if (LLVMTypes.isManagedPointer(rightValue)) {
                    LLVMManagedPointer rightValue_ = LLVMTypes.asManagedPointer(rightValue);
                    // The subtract child comes from ManagedSubArithmeticNode.create() and is
                    // adopted by this node through insert.
                    PointerArithmeticNode.ManagedPointerSubtractNode sub = insert(ManagedSubArithmeticNode.create());
                    Objects.requireNonNull(sub,
                                    "Specialization 'doManaged(LLVMManagedPointer, LLVMManagedPointer, ManagedSub)' cache 'sub' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence orders the child's construction before the store that publishes it
                    // in managed.
                    VarHandle.storeStoreFence();
                    this.managed = sub;
                    this.state = state_0 = state_0 | 0b10000;
                    return executeManaged(leftValue_, rightValue_, sub);
                }
            }
            // Everything else enables the fallback, which is then run directly.
            this.state = state_0 = state_0 | 0b100000;
            return executeFallback(leftValue, rightValue);
        }

        /**
         * Polymorphism from the five specialization bits; a node whose only bit is 0b10000 is
         * MONOMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int state = this.state;
            if ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)
                                & ((state & (0b10 | 0b100 | 0b1000 | 0b10000 | 0b100000)) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Prepares every behaviour, including the subtract child. That child's own prepareForAOT
         * fills its same-object and different-object caches and sets its own bit 0.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert ((!isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread())) : "During prepare AST lock must be held.";
            if ((state & 0b1) != 0) {
                return;
            }
            this.state |= 0b10;
            ToComparableValue rightToComparable = insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(rightToComparable,
                            "Specialization 'doManagedRight(long, LLVMPointer, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.rightComp = rightToComparable;
            assert (NodeUtil.assertRecursion(rightComp, 1));
            ((GenerateAOT.Provider) rightComp).prepareForAOT(language, root);
            this.state |= 0b100;
            ToComparableValue leftToComparable = insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(leftToComparable,
                            "Specialization 'doManagedLeft(LLVMPointer, long, ToComparableValue)' cache 'toComparable' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.leftComp = leftToComparable;
            assert (NodeUtil.assertRecursion(leftComp, 1));
            ((GenerateAOT.Provider) leftComp).prepareForAOT(language, root);
            this.state |= 0b1000;
            // Same create, null check, fence and publish sequence as in specialize.
            PointerArithmeticNode.ManagedPointerSubtractNode sub = insert(ManagedSubArithmeticNode.create());
            Objects.requireNonNull(sub,
                            "Specialization 'doManaged(LLVMManagedPointer, LLVMManagedPointer, ManagedSub)' cache 'sub' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.managed = sub;
            assert (NodeUtil.assertRecursion(managed, 1));
            ((GenerateAOT.Provider) managed).prepareForAOT(language, root);
            // The managed/managed bit is set only after the subtract child is published and
            // prepared.
            this.state |= 0b10000;
            this.state |= 0b100000;
            this.state |= 0b1;
        }

        /**
         * Drops state and all three cached children, only for an AOT-prepared node.
         */
        private void reset() {
            if ((state & 0b1) == 0) {
                return;
            }
            this.state = 0;
            this.rightComp = null;
            this.leftComp = null;
            // Dropping managed also discards the subtract child's own caches with it.
            this.managed = null;
        }

        /**
         * Static factory for the subtract variant.
         */
        public static PointerArithmeticNode.ManagedSubtractNode create(LLVMExpressionNode left, LLVMExpressionNode right) {
            return new ManagedPointerArithmeticNode(left, right);
        }

    }

    /**
     * Subtracts two managed pointers by choosing between two behaviours per call: doSameObject
     * when an LLVMSameObjectNode reports both pointers' objects as the same, and doDifferentObject
     * otherwise. Each behaviour keeps a linked list of cache entries, and each entry owns its own
     * LLVMSameObjectNode; the different-object entries also own two comparators.
     */
    @GeneratedBy(PointerArithmeticNode.ManagedPointerSubtractNode.class)
    static final class ManagedSubArithmeticNode extends PointerArithmeticNode.ManagedPointerSubtractNode implements GenerateAOT.Provider {

        // bit 0: prepared for AOT; bit 1: same-object cache active; bit 2: different-object cache active
        @CompilerDirectives.CompilationFinal private int specializationState0_;
        /**
         * Head of the same-object list. New entries are prepended, through sameObjectCacheRef's
         * compareAndSet in specialize and by plain stores in prepareForAOT and reset().
         */
        @Child private SameObjectCacheNode sameObject_cache;
        /**
         * Head of the different-object list, maintained the same way through
         * differentObjectCacheRef.
         */
        @Child private DifferentObjectCacheNode differentObject_cache;

        /**
         * Starts with state 0 and both lists empty.
         */
        private ManagedSubArithmeticNode() {
            super();
        }

        @ExplodeLoop
        @Override
        long subtract(LLVMManagedPointer left, LLVMManagedPointer right) {
            // The state is read once so both list tests in this call agree.
            int state = this.specializationState0_;
            // An AOT-prepared node goes once through specialize, which resets it.
            if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
                return specialize(left, right);
            }
            // 0b110 covers both cache bits; with neither set the call goes directly to specialize.
            if ((state & 0b110) != 0) {
                if ((state & 0b10) != 0) {
                    // The same-object list is walked first, so a pair that a same-object entry
                    // accepts never reaches the different-object list.
                    for (SameObjectCacheNode sameCache = this.sameObject_cache; sameCache != null; sameCache = sameCache.next_) {
                        if (sameCache.sameObjectNode_.execute(left.getObject(), right.getObject())) {
                            return doSameObject(left, right, sameCache.sameObjectNode_);
                        }
                    }
                }
                if ((state & 0b100) != 0) {
                    // The test is negated here: an entry is used when its node reports the objects
                    // as different.
                    for (DifferentObjectCacheNode differentCache = this.differentObject_cache; differentCache != null; differentCache = differentCache.next_) {
                        if (!differentCache.sameObjectNode_.execute(left.getObject(), right.getObject())) {
                            return doDifferentObject(left, right, differentCache.sameObjectNode_,
                                            differentCache.leftComparable_, differentCache.rightComparable_);
                        }
                    }
                }
            }
            // No entry accepted the pair, so compiled code is invalidated and specialize may add
            // an entry.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return specialize(left, right);
        }

        /**
         * Runs two stages in order, same-object and then different-object. Each stage retries a
         * compareAndSet loop until it either finds a matching entry, decides to add none, or
         * successfully prepends a new one.
         */
        private long specialize(LLVMManagedPointer left, LLVMManagedPointer right) {
            int state = this.specializationState0_;
            // An AOT-prepared node first drops its prepared entries and then rereads the cleared
            // state.
            if ((state & 0b1) != 0) {
                reset();
                state = this.specializationState0_;
            }
            // each cache list holds at most 3 entries
            SameObjectCacheNode sameCache;
            while (true) {
                // count records how many non-matching entries were passed; 3 or more stops the
                // list from growing.
                int count = 0;
                // A volatile read of the head, so entries that another thread prepended are seen
                // before a new one is added.
                sameCache = sameObjectCacheRef.getVolatile(this);
                SameObjectCacheNode sameHead = sameCache;
                // The walk stops at the first entry that reports the objects as the same;
                // otherwise it ends at null after counting every entry.
                for (; sameCache != null && !sameCache.sameObjectNode_.execute(left.getObject(), right.getObject()); sameCache = sameCache.next_) {
                    count++;
                }
                // An existing entry matched, so nothing new is created.
                if (sameCache != null) {
                    break;
                }
                // A fresh node is tested on the current operands; insert gives it this node as
                // parent until the new entry adopts it.
                LLVMSameObjectNode sameObject = insert(LLVMSameObjectNodeGen.create());
                // Objects that are not the same, or a full list, leave sameCache null and move on
                // to the different-object stage. For example, with three non-matching entries,
                // count is 3 and no entry is added.
                if (!sameObject.execute(left.getObject(), right.getObject()) || count >= 3) {
                    break;
                }
                // The new entry's next_ is the head read above, so it is prepended.
                sameCache = insert(new SameObjectCacheNode(sameHead));
                // The new entry adopts the fresh node before the compareAndSet makes the entry
                // visible.
                Objects.requireNonNull(sameCache.insert(sameObject),
                                "Specialization 'doSameObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode)' cache 'sameObject' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                sameCache.sameObjectNode_ = sameObject;
                // The head is swapped only if no other thread changed it since the read. On
                // failure the loop rereads the head and walks again, and may then find an entry
                // the other thread added.
                if (sameObjectCacheRef.compareAndSet(this, sameHead, sameCache)) {
                    state |= 0b10;
                    this.specializationState0_ = state;
                    break;
                }
            }
            // A found or newly added same-object entry handles this call.
            if (sameCache != null) {
                return doSameObject(left, right, sameCache.sameObjectNode_);
            }
            // Second stage, built the same way as the first but for objects that are not the same.
            DifferentObjectCacheNode differentCache;
            while (true) {
                int count = 0;
                // Volatile read of the different-object head.
                differentCache = differentObjectCacheRef.getVolatile(this);
                DifferentObjectCacheNode differentHead = differentCache;
                // The walk passes over entries that report the objects as the same and stops at
                // the first that reports them different.
                for (; differentCache != null && differentCache.sameObjectNode_.execute(left.getObject(), right.getObject()); differentCache = differentCache.next_) {
                    count++;
                }
                if (differentCache != null) {
                    break;
                }
                LLVMSameObjectNode sameObject = insert(LLVMSameObjectNodeGen.create());
                // Objects that are the same, or a full list, leave differentCache null.
                if (sameObject.execute(left.getObject(), right.getObject()) || count >= 3) {
                    break;
                }
                // The new entry is prepended and gets its own same-object node and both
                // comparators, all assigned before the compareAndSet.
                differentCache = insert(new DifferentObjectCacheNode(differentHead));
                Objects.requireNonNull(differentCache.insert(sameObject),
                                "Specialization 'doDifferentObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode, ToComparableValue, ToComparableValue)' cache 'sameObject' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                differentCache.sameObjectNode_ = sameObject;
                // The comparators are adopted by the entry, so each entry carries its own pair.
                ToComparableValue toComparableValueLeft = differentCache.insert(ToComparableValueNodeGen.create());
                Objects.requireNonNull(toComparableValueLeft,
                                "Specialization 'doDifferentObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode, ToComparableValue, ToComparableValue)' cache 'toComparableValueLeft' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                differentCache.leftComparable_ = toComparableValueLeft;
                ToComparableValue toComparableValueRight = differentCache.insert(ToComparableValueNodeGen.create());
                Objects.requireNonNull(toComparableValueRight,
                                "Specialization 'doDifferentObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode, ToComparableValue, ToComparableValue)' cache 'toComparableValueRight' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                differentCache.rightComparable_ = toComparableValueRight;
                // On success the cache bit is published together with the state this call read
                // earlier.
                if (differentObjectCacheRef.compareAndSet(this, differentHead, differentCache)) {
                    this.specializationState0_ = state | 0b100;
                    break;
                }
            }
            // A found or newly added different-object entry handles the call with its own node and
            // comparators.
            if (differentCache != null) {
                return doDifferentObject(left, right, differentCache.sameObjectNode_, differentCache.leftComparable_, differentCache.rightComparable_);
            }
            // Reached when neither stage yields an entry. For example, the objects count as the
            // same while the same-object list already holds three entries that all reported
            // otherwise, and no different-object entry reports them as different.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, left, right);
        }

        /**
         * Polymorphism from the two cache bits and the length of the lists.
         */
        @Override
        public NodeCost getCost() {
            int state = this.specializationState0_;
            if ((state & 0b110) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Exactly one of bits 1 and 2 set passes this single-bit test.
                if ((state & 0b110 & ((state & 0b110) - 1)) == 0) {
                    SameObjectCacheNode sameObjectCache__ = this.sameObject_cache;
                    DifferentObjectCacheNode differentObjectCache__ = this.differentObject_cache;
                    // A null head or a head without next_ means the list has at most one entry;
                    // both lists must meet this for MONOMORPHIC.
                    if ((sameObjectCache__ == null || sameObjectCache__.next_ == null) && (differentObjectCache__ == null || differentObjectCache__.next_ == null)) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
            }
            return NodeCost.POLYMORPHIC;
        }

        /**
         * Prepends one fully built entry to each list, keeping any existing entries behind it,
         * then prepares the new children and sets the cache bits and bit 0.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert ((!isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread())) : "During prepare AST lock must be held.";
            if ((specializationState0_ & 0b1) != 0) {
                return;
            }
            // The existing head becomes the new entry's next_, so earlier entries stay reachable.
            SameObjectCacheNode sameObjectCache_cached = this.insert(new SameObjectCacheNode(sameObject_cache));
            LLVMSameObjectNode sameObjectNode = sameObjectCache_cached.insert(LLVMSameObjectNodeGen.create());
            Objects.requireNonNull(sameObjectNode,
                            "Specialization 'doSameObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode)' cache 'sameObject' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            sameObjectCache_cached.sameObjectNode_ = sameObjectNode;
            // The fence orders the entry's field stores before the store that publishes it as the
            // list head.
            VarHandle.storeStoreFence();
            this.sameObject_cache = sameObjectCache_cached;
            assert (NodeUtil.assertRecursion(sameObjectCache_cached.sameObjectNode_, 1));
            ((GenerateAOT.Provider) sameObjectCache_cached.sameObjectNode_).prepareForAOT(language, root);
            // The same-object bit is set only after its entry is published and prepared.
            this.specializationState0_ |= 0b10;
            // Same sequence for the different-object list, with two comparators added to the
            // entry.
            DifferentObjectCacheNode differentObjectCache_cached = this.insert(new DifferentObjectCacheNode(differentObject_cache));
            LLVMSameObjectNode differentSameObjectNode = differentObjectCache_cached.insert(LLVMSameObjectNodeGen.create());
            Objects.requireNonNull(differentSameObjectNode,
                            "Specialization 'doDifferentObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode, ToComparableValue, ToComparableValue)' cache 'sameObject' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            differentObjectCache_cached.sameObjectNode_ = differentSameObjectNode;
            ToComparableValue toComparableValueLeft = differentObjectCache_cached.insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(toComparableValueLeft,
                            "Specialization 'doDifferentObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode, ToComparableValue, ToComparableValue)' cache 'toComparableValueLeft' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            differentObjectCache_cached.leftComparable_ = toComparableValueLeft;
            ToComparableValue toComparableValueRight = differentObjectCache_cached.insert(ToComparableValueNodeGen.create());
            Objects.requireNonNull(toComparableValueRight,
                            "Specialization 'doDifferentObject(LLVMManagedPointer, LLVMManagedPointer, LLVMSameObjectNode, ToComparableValue, ToComparableValue)' cache 'toComparableValueRight' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            differentObjectCache_cached.rightComparable_ = toComparableValueRight;
            // One fence covers the node and both comparators before the entry becomes the head.
            VarHandle.storeStoreFence();
            this.differentObject_cache = differentObjectCache_cached;
            assert (NodeUtil.assertRecursion(differentObjectCache_cached.sameObjectNode_, 1));
            ((GenerateAOT.Provider) differentObjectCache_cached.sameObjectNode_).prepareForAOT(language, root);
            assert (NodeUtil.assertRecursion(differentObjectCache_cached.leftComparable_, 1));
            ((GenerateAOT.Provider) differentObjectCache_cached.leftComparable_).prepareForAOT(language, root);
            assert (NodeUtil.assertRecursion(differentObjectCache_cached.rightComparable_, 1));
            ((GenerateAOT.Provider) differentObjectCache_cached.rightComparable_).prepareForAOT(language, root);
            // The different-object bit comes before bit 0, which is set last.
            this.specializationState0_ |= 0b100;
            this.specializationState0_ |= 0b1;
        }

        /**
         * Only an AOT-prepared node is cleared; otherwise both lists stay as built by specialize.
         */
        private void reset() {
            if ((specializationState0_ & 0b1) == 0) {
                return;
            }
            this.specializationState0_ = 0;
            this.sameObject_cache = null;
            this.differentObject_cache = null;
        }

        /**
         * Static factory used by ManagedPointerArithmeticNode's specialize and prepareForAOT.
         */
        public static PointerArithmeticNode.ManagedPointerSubtractNode create() {
            return new ManagedSubArithmeticNode();
        }

        /**
         * compareAndSet in specialize goes through these field handles. They are looked up by
         * field name, so renaming sameObject_cache or differentObject_cache breaks them at class
         * initialization.
         */
        static final InlineSupport.ReferenceField<SameObjectCacheNode> sameObjectCacheRef = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                        "sameObject_cache", SameObjectCacheNode.class);

        static final InlineSupport.ReferenceField<DifferentObjectCacheNode> differentObjectCacheRef = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                        "differentObject_cache", DifferentObjectCacheNode.class);

        /**
         * One entry of the same-object list. next_ links to the entry that was the head when this
         * one was added, and sameObjectNode_ decides whether the entry accepts a pair.
         */
        @GeneratedBy(PointerArithmeticNode.ManagedPointerSubtractNode.class)
        @DenyReplace
        private static final class SameObjectCacheNode extends Node implements DSLSupport.SpecializationDataNode {

            /**
             * Older entry, or null at the end of the list.
             */
            @Child SameObjectCacheNode next_;
            /**
             * Assigned before the entry is published, so readers never see it null.
             */
            @Child LLVMSameObjectNode sameObjectNode_;

            SameObjectCacheNode(SameObjectCacheNode next_) {
                this.next_ = next_;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

        /**
         * One entry of the different-object list. Besides its own LLVMSameObjectNode it carries
         * the two comparators that doDifferentObject receives.
         */
        @GeneratedBy(PointerArithmeticNode.ManagedPointerSubtractNode.class)
        @DenyReplace
        private static final class DifferentObjectCacheNode extends Node implements DSLSupport.SpecializationDataNode {

            @Child DifferentObjectCacheNode next_;
            @Child LLVMSameObjectNode sameObjectNode_;
            /**
             * Left and right comparators, assigned before the entry is published.
             */
            @Child ToComparableValue leftComparable_;
            @Child ToComparableValue rightComparable_;

            DifferentObjectCacheNode(DifferentObjectCacheNode next_) {
                this.next_ = next_;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

    }

}
