/*
 * Specializes the utimensat node over three argument shapes: a String path with a times pointer, a
 * pointer path with a times pointer, and Long path and times values. Each shape has its own bit in
 * ac and its own pair of cached timestamp reader children. Both execute methods require dirFd and
 * flags to be Long. They pick the first shape whose bit is set and whose types match, and they
 * call it only if both of its cached children are non-null. They pass those children in place of
 * the accessTimeRead and modificationTimeRead arguments, which are never read. A miss deoptimizes
 * into the slow path a. That path creates and adopts the pair for the matching shape, publishes it
 * behind a store fence, sets the bit and calls. prepareForAOT builds and prepares all six children
 * and sets every bit. The first interpreter call afterwards clears them through s.
 */
package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.managed.nodes.structs.ManagedAMD64TimespecReadNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances come only from aT, because the constructor is private.
 */
@GeneratedBy(bk.class)
public final class bl extends bk implements GenerateAOT.Provider {

    // bit 0: prepared for AOT; bits 1-3: active String, pointer and long path specializations
    @CompilerDirectives.CompilationFinal private int ac;
    /**
     * hk and hl are the access- and modification-time readers of the String-path shape. They stay
     * null until that shape is first taken or prepareForAOT runs, and s sets them back to null.
     */
    @Node.Child private ManagedAMD64TimespecReadNode hk;
    @Node.Child private ManagedAMD64TimespecReadNode hl;
    /**
     * hm and hn are the same pair for the pointer-path shape.
     */
    @Node.Child private ManagedAMD64TimespecReadNode hm;
    @Node.Child private ManagedAMD64TimespecReadNode hn;
    /**
     * ho and hp are the same pair for the Long path-and-times shape.
     */
    @Node.Child private ManagedAMD64TimespecReadNode ho;
    @Node.Child private ManagedAMD64TimespecReadNode hp;

    private bl() {
    }

    /**
     * Each shape runs on its own cached reader children. The two trailing Object arguments are
     * ignored, and the slow path does not receive them.
     */
    @Override
    public Object executeGeneric(Object dirFd, Object path, Object times, Object flags, Object accessTimeRead, Object modificationTimeRead) {
        // The field is read once, so the whole dispatch sees one consistent state.
        int state = ac;
        // after AOT preparation the interpreter specializes again
        if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
            return a(dirFd, path, times, flags);
        }
        // Every shape needs a Long dirFd, so this test is shared and comes first.
        if ((state & 0b1110) != 0 && dirFd instanceof Long) {
            long dirFdLong = (long) dirFd;
            // Every shape needs Long flags as well, so this test is also shared.
            if ((flags instanceof Long)) {
                long flagsLong = (long) flags;
                // 0b110 covers both the String and the pointer shape, which are the two that take
                // times as a pointer.
                if ((state & 0b110) != 0 && LLVMTypes.isPointer(times)) {
                    LLVMPointer timesPointer = LLVMTypes.asPointer(times);
                    if ((state & 0b10) != 0 /* is-state_0 doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */ && (path instanceof String)) {
                        String pathString = (String) path;
                        ManagedAMD64TimespecReadNode accessTimeReadNodeStr_ = this.hk;
                        // The children are checked for null because s can clear them while a bit
                        // is still seen by another caller. A missing child makes the call fall
                        // through to the deoptimizing fallback instead of passing null.
                        if (accessTimeReadNodeStr_ != null) {
                            ManagedAMD64TimespecReadNode modificationTimeRead_ = this.hl;
                            if (modificationTimeRead_ != null) {
                                return a(dirFdLong, pathString, timesPointer, flagsLong, accessTimeReadNodeStr_, modificationTimeRead_);
                            }
                        }
                    }
                    if ((state & 0b100) != 0 /* is-state_0 doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */ && LLVMTypes.isPointer(path)) {
                        LLVMPointer pathPointer = LLVMTypes.asPointer(path);
                        ManagedAMD64TimespecReadNode accessTimeReadNodePtr_ = this.hm;
                        if (accessTimeReadNodePtr_ != null) {
                            ManagedAMD64TimespecReadNode modificationTimeRead_ = this.hn;
                            if (modificationTimeRead_ != null) {
                                return a(dirFdLong, pathPointer, timesPointer, flagsLong, accessTimeReadNodePtr_, modificationTimeRead_);
                            }
                        }
                    }
                }
                // This test is also reached when times was a pointer but the path matched neither
                // pointer-taking shape. It then fails on times instanceof Long.
                if ((state & 0b1000) != 0 /* is-state_0 doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */ && (path instanceof Long)) {
                    long pathLong = (long) path;
                    if ((times instanceof Long)) {
                        long timesLong = (long) times;
                        ManagedAMD64TimespecReadNode accessTimeReadNodeNative_ = this.ho;
                        if (accessTimeReadNodeNative_ != null) {
                            ManagedAMD64TimespecReadNode modificationTimeRead_ = this.hp;
                            if (modificationTimeRead_ != null) {
                                return a(dirFdLong, pathLong, timesLong, flagsLong, accessTimeReadNodeNative_, modificationTimeRead_);
                            }
                        }
                    }
                }
            }
        }
        // No active shape matched with its children present, so compiled code is discarded and the
        // slow path decides.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return a(dirFd, path, times, flags);
    }

    @Override
    public long executeLong(Object dirFd, Object path, Object times, Object flags, Object accessTimeRead, Object modificationTimeRead) {
        // Same dispatch as executeGeneric, with a long result.
        int state = ac;
        // after AOT preparation the interpreter specializes again
        if (CompilerDirectives.inInterpreter() && (state & 0b1) != 0) {
            return a(dirFd, path, times, flags);
        }
        if ((state & 0b1110) != 0 && dirFd instanceof Long) {
            long dirFdLong = (long) dirFd;
            if ((flags instanceof Long)) {
                long flagsLong = (long) flags;
                if ((state & 0b110) != 0 && LLVMTypes.isPointer(times)) {
                    LLVMPointer timesPointer = LLVMTypes.asPointer(times);
                    if ((state & 0b10) != 0 /* is-state_0 doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */ && (path instanceof String)) {
                        String pathString = (String) path;
                        ManagedAMD64TimespecReadNode accessTimeReadNodeStr_ = this.hk;
                        if (accessTimeReadNodeStr_ != null) {
                            ManagedAMD64TimespecReadNode modificationTimeRead_ = this.hl;
                            if (modificationTimeRead_ != null) {
                                return a(dirFdLong, pathString, timesPointer, flagsLong, accessTimeReadNodeStr_, modificationTimeRead_);
                            }
                        }
                    }
                    if ((state & 0b100) != 0 /* is-state_0 doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */ && LLVMTypes.isPointer(path)) {
                        LLVMPointer pathPointer = LLVMTypes.asPointer(path);
                        ManagedAMD64TimespecReadNode accessTimeReadNodePtr_ = this.hm;
                        if (accessTimeReadNodePtr_ != null) {
                            ManagedAMD64TimespecReadNode modificationTimeRead_ = this.hn;
                            if (modificationTimeRead_ != null) {
                                return a(dirFdLong, pathPointer, timesPointer, flagsLong, accessTimeReadNodePtr_, modificationTimeRead_);
                            }
                        }
                    }
                }
                if ((state & 0b1000) != 0 /* is-state_0 doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */ && (path instanceof Long)) {
                    long pathLong = (long) path;
                    if ((times instanceof Long)) {
                        long timesLong = (long) times;
                        ManagedAMD64TimespecReadNode accessTimeReadNodeNative_ = this.ho;
                        if (accessTimeReadNodeNative_ != null) {
                            ManagedAMD64TimespecReadNode modificationTimeRead_ = this.hp;
                            if (modificationTimeRead_ != null) {
                                return a(dirFdLong, pathLong, timesLong, flagsLong, accessTimeReadNodeNative_, modificationTimeRead_);
                            }
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return a(dirFd, path, times, flags);
    }

    private long a(Object dirFd, Object path, Object times, Object flags) {
        int state = ac;
        // An AOT-prepared node is reset first, which drops every child, so only the shape used now
        // is rebuilt.
        if ((state & 0b1) != 0) {
            s();
            state = ac;
        }
        if (dirFd instanceof Long) {
            long dirFdLong = (long) dirFd;
            if ((flags instanceof Long)) {
                long flagsLong = (long) flags;
                if (LLVMTypes.isPointer(times)) {
                    LLVMPointer timesPointer = LLVMTypes.asPointer(times);
                    if ((path instanceof String)) {
                        String pathString = (String) path;
                        // insert adopts the new reader as a child of this node. The null check
                        // ensures that a stored cache entry is never null.
                        ManagedAMD64TimespecReadNode accessTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
                        Objects.requireNonNull(accessTimeRead_, "Specialization 'doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'accessTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // The fence keeps the stores that built the child from being reordered
                        // after the field store, so any thread that reads hk sees a fully built
                        // node.
                        VarHandle.storeStoreFence();
                        hk = accessTimeRead_;
                        ManagedAMD64TimespecReadNode modificationTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
                        Objects.requireNonNull(modificationTimeRead_, "Specialization 'doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'modificationTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        hl = modificationTimeRead_;
                        // The bit is set only after both children are stored, so a fast path that
                        // sees it also finds the pair in place.
                        this.ac = state | 0b10 /* add-active doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */;
                        return a(dirFdLong, pathString, timesPointer, flagsLong, accessTimeRead_, modificationTimeRead_);
                    }
                    // A fresh pair is created here even if the pointer shape already had one, and
                    // it replaces the old hm and hn.
                    if (LLVMTypes.isPointer(path)) {
                        LLVMPointer pathPointer = LLVMTypes.asPointer(path);
                        ManagedAMD64TimespecReadNode accessTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
                        Objects.requireNonNull(accessTimeRead_, "Specialization 'doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'accessTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        hm = accessTimeRead_;
                        ManagedAMD64TimespecReadNode modificationTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
                        Objects.requireNonNull(modificationTimeRead_, "Specialization 'doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'modificationTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        hn = modificationTimeRead_;
                        this.ac = state | 0b100 /* add-active doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */;
                        return a(dirFdLong, pathPointer, timesPointer, flagsLong, accessTimeRead_, modificationTimeRead_);
                    }
                }
                // Also reached when times is not a pointer. This shape needs both path and times
                // to be Long.
                if ((path instanceof Long)) {
                    long pathLong = (long) path;
                    if ((times instanceof Long)) {
                        long timesLong = (long) times;
                        ManagedAMD64TimespecReadNode accessTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
                        Objects.requireNonNull(accessTimeRead_, "Specialization 'doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'accessTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        ho = accessTimeRead_;
                        ManagedAMD64TimespecReadNode modificationTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
                        Objects.requireNonNull(modificationTimeRead_, "Specialization 'doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'modificationTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        VarHandle.storeStoreFence();
                        hp = modificationTimeRead_;
                        this.ac = state | 0b1000 /* add-active doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */;
                        return a(dirFdLong, pathLong, timesLong, flagsLong, accessTimeRead_, modificationTimeRead_);
                    }
                }
            }
        }
        // Reached when dirFd or flags is not a Long, or when the path and times types fit no
        // shape. ac is left unchanged.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, dirFd, path, times, flags);
    }

    /**
     * The mask drops bit 0, and x & (x - 1) is zero only when exactly one bit is set. After
     * prepareForAOT, for example, 0b1110 & 0b1101 = 0b1100 is non-zero, which gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        final int state = ac;
        if ((state & 0b1110) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state & 0b1110) & ((state & 0b1110) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Does nothing once bit 0 is set. Otherwise it builds the three child pairs in dispatch order,
     * prepares each child for AOT, and sets each shape's bit after its pair is ready.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        if ((ac & 0b1) != 0) {
            return;
        }
        // The same creation, null check and fence as in the slow path, so the AOT-prepared state
        // matches what a regular first call would store.
        ManagedAMD64TimespecReadNode accessTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
        Objects.requireNonNull(accessTimeRead_, "Specialization 'doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'accessTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        hk = accessTimeRead_;
        ManagedAMD64TimespecReadNode modificationTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
        Objects.requireNonNull(modificationTimeRead_, "Specialization 'doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'modificationTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        hl = modificationTimeRead_;
        // Each child is cast to GenerateAOT.Provider and prepared as well, so its own state is
        // fixed for AOT before this node's bit is set.
        assert NodeUtil.assertRecursion(hk, 1);
        ((GenerateAOT.Provider) hk).prepareForAOT(language, root);
        assert NodeUtil.assertRecursion(hl, 1);
        ((GenerateAOT.Provider) hl).prepareForAOT(language, root);
        // The String-path shape is marked active only after both of its children are stored and
        // prepared.
        ac |= 0b10 /* add-active doOp(long, String, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */;
        accessTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
        Objects.requireNonNull(accessTimeRead_, "Specialization 'doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'accessTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        hm = accessTimeRead_;
        modificationTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
        Objects.requireNonNull(modificationTimeRead_, "Specialization 'doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'modificationTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        hn = modificationTimeRead_;
        assert NodeUtil.assertRecursion(hm, 1);
        ((GenerateAOT.Provider) hm).prepareForAOT(language, root);
        assert NodeUtil.assertRecursion(hn, 1);
        ((GenerateAOT.Provider) hn).prepareForAOT(language, root);
        // The pointer-path shape becomes active once hm and hn are in place.
        ac |= 0b100 /* add-active doOp(long, LLVMPointer, LLVMPointer, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */;
        accessTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
        Objects.requireNonNull(accessTimeRead_, "Specialization 'doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'accessTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        ho = accessTimeRead_;
        modificationTimeRead_ = super.insert(com.oracle.truffle.llvm.managed.nodes.structs.b.bW());
        Objects.requireNonNull(modificationTimeRead_, "Specialization 'doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode)' cache 'modificationTimeRead' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        hp = modificationTimeRead_;
        assert NodeUtil.assertRecursion(ho, 1);
        ((GenerateAOT.Provider) ho).prepareForAOT(language, root);
        assert NodeUtil.assertRecursion(hp, 1);
        ((GenerateAOT.Provider) hp).prepareForAOT(language, root);
        // The Long shape is the last one activated.
        ac |= 0b1000 /* add-active doOp(long, long, long, long, ManagedAMD64TimespecReadNode, ManagedAMD64TimespecReadNode) */;
        // Bit 0 is set after all three shape bits. Its presence is what makes the next interpreter
        // call reset the node.
        ac |= 0b1;
    }

    /**
     * Acts only on an AOT-prepared node. It clears every bit and every child, so the slow path
     * must insert new readers before any shape is used again.
     */
    private void s() {
        int state = ac;
        if ((state & 0b1) == 0) {
            return;
        }
        this.ac = 0;
        this.hk = null;
        this.hl = null;
        this.hm = null;
        this.hn = null;
        this.ho = null;
        this.hp = null;
    }

    /**
     * The only way to obtain an instance, returned as the abstract parent type.
     */
    public static bk aT() {
        return new bl();
    }
}
