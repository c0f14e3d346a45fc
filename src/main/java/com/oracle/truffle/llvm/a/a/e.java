/*
 * Exports six Truffle libraries for receivers of class j, each in a cached and an uncached form:
 * native pointer access, managed reads, managed writes, library f, the isForeign test and interop.
 * Every implementation accepts a receiver only when the DynamicDispatchLibrary built from at
 * accepts it and dispatches it to class c; it then casts it to j and forwards to static helpers on
 * c and a. Cached forms whose helpers take extra arguments specialize lazily. Their fast path
 * tests bits in a CompilationFinal mask ac and reads child caches; on a miss they deoptimize,
 * build and publish the caches behind a store-store fence, set the bit and call the same helper.
 * Uncached forms keep no state and pass uncached helpers instead of children.
 */
package com.oracle.truffle.llvm.a.a;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.ConditionProfile;
import com.oracle.truffle.api.profiles.LoopConditionProfile;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMToPointerNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMToPointerNodeGen;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMAddressEqualsNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMAddressEqualsNodeGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
final class e {
    /**
     * Shared by every implementation below. Cached ones insert at.create(receiver) as their child
     * P, and uncached ones keep at.getUncached(receiver). Each accepts method then asks P two
     * things: whether it can serve the receiver, and whether the receiver dispatches to class c.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> at = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Used only by the library f export, for the five-argument a(receiver, offset, other,
     * otherOffset, length). There it asks whether other is foreign. The cached slow path builds
     * dispatched instances with limit 3, and the uncached path calls getUncached() on every check.
     */
    private static final LibraryFactory<LLVMAsForeignLibrary> au = LibraryFactory.resolve(LLVMAsForeignLibrary.class);
    /**
     * Supplies the library f handed to the helper when other is foreign. The cached slow path
     * creates it dispatched with limit 3 inside holder f; the uncached path uses getUncached().
     */
    private static final LibraryFactory<com.oracle.truffle.llvm.a.a.f> av = LibraryFactory.resolve(com.oracle.truffle.llvm.a.a.f.class);
    /**
     * Read-library factory for the library f export. The cached form builds dispatched instances
     * with limit 1 for the typed four-argument a and for a(receiver, offset, pointer, length). The
     * uncached form uses getUncached() each time.
     */
    private static final LibraryFactory<LLVMManagedReadLibrary> aw = LibraryFactory.resolve(LLVMManagedReadLibrary.class);
    /**
     * Write-library factory for the same export. It is used for the typed four-argument a and for
     * a(receiver, offset, length, value), both with limit 1, and for b(receiver, offset, pointer,
     * length) with limit 3. The uncached form takes getUncached().
     */
    private static final LibraryFactory<LLVMManagedWriteLibrary> ax = LibraryFactory.resolve(LLVMManagedWriteLibrary.class);

    // Registers all library exports of c for receivers of type j.
    static {
        // The exports are registered under class c, the same class every accepts method below
        // requires as the dispatch result. Each array entry exports a different library class, so
        // there is exactly one entry per library, and the block runs once when e is initialized.
        LibraryExport.register(com.oracle.truffle.llvm.a.a.c.class,
                new LibraryExport[]{new f(), new d(), new e_2(), new c(), new b(), new a()});
    }

    /**
     * e is never instantiated; it only holds the static factories, the registration block and the
     * nested export classes.
     */
    private e() {}

    @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
    private static final class f extends LibraryExport<LLVMNativeLibrary> {
        private f() {
            // Binds this export to library LLVMNativeLibrary and receiver class j. The two false
            // flags and the zero are passed the same way by all six exports in this class.
            super(LLVMNativeLibrary.class, j.class, false, false, 0);
        }

        /**
         * Builds the uncached implementation. The instanceof check is an assert, so it runs only
         * when assertions are enabled.
         */
        protected LLVMNativeLibrary c(Object receiver) {
            assert receiver instanceof j;
            return new b(receiver);
        }

        /**
         * Builds the cached implementation for one receiver; its constructor inserts its own
         * dispatch child.
         */
        protected LLVMNativeLibrary d(Object receiver) {
            assert receiver instanceof j;
            return new a(receiver);
        }

        /**
         * Entry point the library framework calls for a cached instance; it routes to d.
         */
        protected Library createCached(Object receiver) {
            return d(receiver);
        }

        /**
         * Entry point for the uncached instance; it routes to c.
         */
        protected Library createUncached(Object receiver) {
            return c(receiver);
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        private static final class a extends LLVMNativeLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected a(Object receiver) {
                // insert adopts the dispatch node as a child of this library node, so it becomes
                // part of the same tree and is compiled with it.
                P = insert(e.at.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                // Both conditions are required. P.accepts confirms the dispatch node can serve
                // this receiver, and dispatch must name class c. Any other receiver yields false,
                // and the caller must then obtain a different library rather than use this one.
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            public boolean isPointer(Object receiver) {
                // Under assertions every message re-checks accepts first; without them a receiver
                // of another class would fail at the cast to j.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Answers through a.a, the same helper the interop export uses for isPointer, so
                // both libraries agree for a given receiver.
                return com.oracle.truffle.llvm.a.a.a.a((j) receiver);
            }

            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Delegates to a.b; an UnsupportedMessageException from it reaches the caller
                // unchanged.
                return com.oracle.truffle.llvm.a.a.a.b((j) receiver);
            }

            public LLVMNativePointer toNativePointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Passes this library node itself as the second argument, so c.a receives the
                // cached LLVMNativeLibrary instead of looking one up.
                return com.oracle.truffle.llvm.a.a.c.a((j) receiver, this);
            }

            public NodeCost getCost() {
                // Reported as MONOMORPHIC because this node has one fixed path per message and
                // never respecializes.
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        @DenyReplace
        private static final class b extends LLVMNativeLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected b(Object receiver) {
                // The uncached dispatch node is kept without insert, because this library is never
                // adopted into a tree.
                P = e.at.getUncached(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // Same two-part check as the cached form, behind a boundary.
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isAdoptable() {
                // Returning false stops the framework from adopting this node, which lets it be
                // shared across call sites.
                return false;
            }

            public NodeCost getCost() {
                // MEGAMORPHIC marks that this node serves every receiver through its generic path.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Same helper a.a as the cached form; only the boundary differs.
                return com.oracle.truffle.llvm.a.a.a.a((j) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.a.b((j) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public LLVMNativePointer toNativePointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // As in the cached form, the library itself is the second argument to c.a, here
                // the uncached instance.
                return com.oracle.truffle.llvm.a.a.c.a((j) receiver, this);
            }
        }
    }

    @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
    private static final class d extends LibraryExport<LLVMManagedReadLibrary> {
        private d() {
            // Same flag values as the other exports; the receiver class is j.
            super(LLVMManagedReadLibrary.class, j.class, false, false, 0);
        }

        protected LLVMManagedReadLibrary l(Object receiver) {
            assert receiver instanceof j;
            return new b(receiver);
        }

        protected LLVMManagedReadLibrary m(Object receiver) {
            assert receiver instanceof j;
            return new a(receiver);
        }

        protected Library createCached(Object receiver) {
            return m(receiver);
        }

        protected Library createUncached(Object receiver) {
            return l(receiver);
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        private static final class a extends LLVMManagedReadLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;
            // Bit set of the specializations that are already active.
            @CompilerDirectives.CompilationFinal
            private int ac;
            /**
             * One fallback node shared by all seven read messages. The first message that needs a
             * fallback inserts it, and every later one reuses that instance instead of inserting
             * its own.
             */
            @Node.Child
            private com.oracle.truffle.llvm.a.a.c.b aP;
            /**
             * Converter used only by readPointer's third case; no other message reads it.
             */
            @Node.Child
            private LLVMToPointerNode aQ;

            protected a(Object receiver) {
                // The dispatch child is inserted at construction; every other child is created
                // lazily by a slow path.
                P = insert(e.at.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public byte readI8(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // A cached library must be adopted before use, because its slow path inserts
                // children; the assert checks this only with assertions enabled.
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                // Early exit: when neither bit of this message's pair (mask 3) is set, no branch
                // below can match, and control goes straight to the slow path.
                if ((createdCachesMask & 3) != 0) {
                    if ((createdCachesMask & 1) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cU)) {
                        return com.oracle.truffle.llvm.a.a.c.k.j(target, offset);
                    }
                    if ((createdCachesMask & 2) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        // The fallback needs aP to be present and the guard to be false, which
                        // keeps it disjoint from the first branch; a null aP also sends the call
                        // to the slow path.
                        if (readNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cU)) {
                            return com.oracle.truffle.llvm.a.a.c.k.f(target, offset, readNode);
                        }
                    }
                }
                // The slow path edits the CompilationFinal ac and the children. Compiled code that
                // folded their old values must be invalidated first, so this transfer has to
                // happen before m runs.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return m(target, offset);
            }

            /**
             * Slow path, run in the interpreter. It takes the first specialization whose guard
             * holds, records its bit and returns that specialization's result, so the call that
             * triggers specialization still returns a value.
             */
            private byte m(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cU)) {
                    // ac is rebuilt from the value read on entry plus this bit; with the bit set,
                    // later calls whose guard holds stay on the fast branch.
                    this.ac = createdCachesMask | 1;
                    return com.oracle.truffle.llvm.a.a.c.k.j(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cU)) {
                    // If another read message already created aP, it is reused here, so all
                    // messages keep a single fallback node.
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        // insert adopts the node returned by d.a.t() as a child of this library
                        // before it is stored in aP.
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        // A null here cannot be cached, because a null aP is exactly what marks
                        // the fallback node as not yet created.
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        // The fence orders the stores that built and adopted the node before the
                        // store of aP. A thread that reads aP as non-null therefore also sees an
                        // initialized node.
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    // The bit is set only after aP is published. This matches the fast path, which
                    // needs both the bit and a non-null aP.
                    this.ac = createdCachesMask | 2;
                    return com.oracle.truffle.llvm.a.a.c.k.f(target, offset, readNode);
                }
                // Thrown when neither branch matched, carrying the receiver and offset; the Node
                // array holds nulls because no child nodes are involved.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            /**
             * Derived from the readI8 bit pair only (mask 3). x & (x - 1) clears the lowest set
             * bit, so a zero result means exactly one bit. A pair value of 0 gives UNINITIALIZED,
             * 1 or 2 gives MONOMORPHIC, and 3 gives 3 & 2 = 2, so POLYMORPHIC.
             */
            public NodeCost getCost() {
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 3) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                if ((createdCachesMask & 3 & (createdCachesMask & 3) - 1) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public short readI16(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 0xc) != 0) {
                    if ((createdCachesMask & 4) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cV)) {
                        return com.oracle.truffle.llvm.a.a.c.i.h(target, offset);
                    }
                    if ((createdCachesMask & 8) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        if (readNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cV)) {
                            return com.oracle.truffle.llvm.a.a.c.i.d(target, offset, readNode);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return n(target, offset);
            }

            /**
             * Slow path for readI16. Because aP is shared, if readI8 already inserted it, only the
             * bit is added. Example: ac 3 becomes 3 | 8 = 11 without a new child.
             */
            private short n(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cV)) {
                    this.ac = createdCachesMask | 4;
                    return com.oracle.truffle.llvm.a.a.c.i.h(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cV)) {
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    this.ac = createdCachesMask | 8;
                    return com.oracle.truffle.llvm.a.a.c.i.d(target, offset, readNode);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            public int readI32(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 0x30) != 0) {
                    if ((createdCachesMask & 0x10) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cW)) {
                        return com.oracle.truffle.llvm.a.a.c.j.i(target, offset);
                    }
                    if ((createdCachesMask & 0x20) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        if (readNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cW)) {
                            return com.oracle.truffle.llvm.a.a.c.j.e(target, offset, readNode);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return o(target, offset);
            }

            /**
             * Slow path for readI32; the guard is tested first, so a true guard never creates aP.
             */
            private int o(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cW)) {
                    this.ac = createdCachesMask | 0x10;
                    return com.oracle.truffle.llvm.a.a.c.j.i(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cW)) {
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    this.ac = createdCachesMask | 0x20;
                    return com.oracle.truffle.llvm.a.a.c.j.e(target, offset, readNode);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            public Object readGenericI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 0xc0) != 0) {
                    if ((createdCachesMask & 0x40) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cX)) {
                        return com.oracle.truffle.llvm.a.a.c.h.g(target, offset);
                    }
                    if ((createdCachesMask & 0x80) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        if (readNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cX)) {
                            return com.oracle.truffle.llvm.a.a.c.h.c(target, offset, readNode);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return p(target, offset);
            }

            /**
             * Slow path for readGenericI64; same order as the other widths, with results from h.g
             * or h.c.
             */
            private Object p(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cX)) {
                    this.ac = createdCachesMask | 0x40;
                    return com.oracle.truffle.llvm.a.a.c.h.g(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cX)) {
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    this.ac = createdCachesMask | 0x80;
                    return com.oracle.truffle.llvm.a.a.c.h.c(target, offset, readNode);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            public float readFloat(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 0x300) != 0) {
                    if ((createdCachesMask & 0x100) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cY)) {
                        return com.oracle.truffle.llvm.a.a.c.g.f(target, offset);
                    }
                    if ((createdCachesMask & 0x200) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        if (readNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cY)) {
                            return com.oracle.truffle.llvm.a.a.c.g.b(target, offset, readNode);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return q(target, offset);
            }

            /**
             * Slow path for readFloat; it sets 0x100 or 0x200 and shares aP with the other read
             * messages.
             */
            private float q(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cY)) {
                    this.ac = createdCachesMask | 0x100;
                    return com.oracle.truffle.llvm.a.a.c.g.f(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cY)) {
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    this.ac = createdCachesMask | 0x200;
                    return com.oracle.truffle.llvm.a.a.c.g.b(target, offset, readNode);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            public double readDouble(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 0xc00) != 0) {
                    if ((createdCachesMask & 0x400) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cZ)) {
                        return com.oracle.truffle.llvm.a.a.c.f.e(target, offset);
                    }
                    if ((createdCachesMask & 0x800) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        if (readNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cZ)) {
                            return com.oracle.truffle.llvm.a.a.c.f.a(target, offset, readNode);
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return r(target, offset);
            }

            /**
             * Slow path for readDouble; the fallback reuses aP when any earlier message created
             * it.
             */
            private double r(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cZ)) {
                    this.ac = createdCachesMask | 0x400;
                    return com.oracle.truffle.llvm.a.a.c.f.e(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cZ)) {
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    this.ac = createdCachesMask | 0x800;
                    return com.oracle.truffle.llvm.a.a.c.f.a(target, offset, readNode);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            public LLVMPointer readPointer(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 0x7000) != 0) {
                    if ((createdCachesMask & 0x1000) != 0 && com.oracle.truffle.llvm.a.a.c.a(target, offset, k.da)) {
                        return com.oracle.truffle.llvm.a.a.c.l.k(target, offset);
                    }
                    // Tested only after the first guard, so when both guards hold, the first
                    // branch's result is used.
                    if ((createdCachesMask & 0x2000) != 0 && com.oracle.truffle.llvm.a.a.c.b(target, offset)) {
                        return com.oracle.truffle.llvm.a.a.c.l.l(target, offset);
                    }
                    if ((createdCachesMask & 0x4000) != 0) {
                        com.oracle.truffle.llvm.a.a.c.b readNode = this.aP;
                        if (readNode != null) {
                            LLVMToPointerNode toPointerNode = this.aQ;
                            // The fallback repeats both negated guards, so it never overlaps
                            // either specialized branch, and it needs both aP and aQ.
                            if (toPointerNode != null && !com.oracle.truffle.llvm.a.a.c.a(target, offset, k.da)
                                    && !com.oracle.truffle.llvm.a.a.c.b(target, offset)) {
                                return com.oracle.truffle.llvm.a.a.c.l.a(target, offset, readNode, toPointerNode);
                            }
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return s(target, offset);
            }

            /**
             * The slow path follows the same order as the fast path: first guard, then c.b, then
             * the fallback. Example: if c.a fails and c.b holds, ac gains 0x2000 and l.l answers,
             * while aP and aQ stay untouched.
             */
            private LLVMPointer s(j target, long offset) {
                int createdCachesMask = this.ac;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.da)) {
                    this.ac = createdCachesMask | 0x1000;
                    return com.oracle.truffle.llvm.a.a.c.l.k(target, offset);
                }
                if (com.oracle.truffle.llvm.a.a.c.b(target, offset)) {
                    this.ac = createdCachesMask | 0x2000;
                    return com.oracle.truffle.llvm.a.a.c.l.l(target, offset);
                }
                // Both guards were just found false above, so this branch runs whenever control
                // reaches it.
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.da) && !com.oracle.truffle.llvm.a.a.c.b(target, offset)) {
                    com.oracle.truffle.llvm.a.a.c.b cachedReadNode = this.aP;
                    com.oracle.truffle.llvm.a.a.c.b readNode;
                    if (cachedReadNode != null) {
                        readNode = cachedReadNode;
                    } else {
                        readNode = (com.oracle.truffle.llvm.a.a.c.b) insert(com.oracle.truffle.llvm.a.a.d.a.t());
                        if (readNode == null) {
                            throw new IllegalStateException("Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode, LLVMToPointerNode)' contains a shared cache with name 'read' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aP == null) {
                        VarHandle.storeStoreFence();
                        this.aP = readNode;
                    }
                    // Each pass through this branch inserts a new LLVMToPointerNode.
                    // requireNonNull rejects a null result, because a null aQ must keep meaning
                    // not yet created.
                    LLVMToPointerNode node = insert(LLVMToPointerNodeGen.create());
                    Objects.requireNonNull(node,
                            "Specialization 'doOther(ManagedMemoryBlock, long, GenericFallbackReadNode, LLVMToPointerNode)' cache 'toPointer' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    // The fence comes before aQ is published so its initialization is visible
                    // first; ac is written last, so the fast path never sees bit 0x4000 before aQ.
                    VarHandle.storeStoreFence();
                    aQ = node;
                    this.ac = createdCachesMask | 0x4000;
                    return com.oracle.truffle.llvm.a.a.c.l.a(target, offset, readNode, node);
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            /**
             * No specialization: isReadable answers from c.e for every receiver and leaves ac
             * alone. The write export answers isWritable from the same helper.
             */
            public boolean isReadable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert d.assertAdopted(this);
                return com.oracle.truffle.llvm.a.a.c.e((j) receiver);
            }
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        @DenyReplace
        private static final class b extends LLVMManagedReadLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected b(Object receiver) {
                P = e.at.getUncached(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public byte readI8(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cU)) {
                    return com.oracle.truffle.llvm.a.a.c.k.j(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cU)) {
                    return com.oracle.truffle.llvm.a.a.c.k.f(target, offset, com.oracle.truffle.llvm.a.a.d.a.u());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public short readI16(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cV)) {
                    return com.oracle.truffle.llvm.a.a.c.i.h(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cV)) {
                    return com.oracle.truffle.llvm.a.a.c.i.d(target, offset, com.oracle.truffle.llvm.a.a.d.a.u());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public int readI32(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cW)) {
                    return com.oracle.truffle.llvm.a.a.c.j.i(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cW)) {
                    return com.oracle.truffle.llvm.a.a.c.j.e(target, offset, com.oracle.truffle.llvm.a.a.d.a.u());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readGenericI64(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cX)) {
                    return com.oracle.truffle.llvm.a.a.c.h.g(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cX)) {
                    return com.oracle.truffle.llvm.a.a.c.h.c(target, offset, com.oracle.truffle.llvm.a.a.d.a.u());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public float readFloat(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cY)) {
                    return com.oracle.truffle.llvm.a.a.c.g.f(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cY)) {
                    return com.oracle.truffle.llvm.a.a.c.g.b(target, offset, com.oracle.truffle.llvm.a.a.d.a.u());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public double readDouble(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cZ)) {
                    return com.oracle.truffle.llvm.a.a.c.f.e(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.cZ)) {
                    return com.oracle.truffle.llvm.a.a.c.f.a(target, offset, com.oracle.truffle.llvm.a.a.d.a.u());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public LLVMPointer readPointer(Object receiver, long offset) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (com.oracle.truffle.llvm.a.a.c.a(target, offset, k.da)) {
                    return com.oracle.truffle.llvm.a.a.c.l.k(target, offset);
                }
                if (com.oracle.truffle.llvm.a.a.c.b(target, offset)) {
                    return com.oracle.truffle.llvm.a.a.c.l.l(target, offset);
                }
                if (!com.oracle.truffle.llvm.a.a.c.a(target, offset, k.da) && !com.oracle.truffle.llvm.a.a.c.b(target, offset)) {
                    return com.oracle.truffle.llvm.a.a.c.l.a(target, offset, com.oracle.truffle.llvm.a.a.d.a.u(),
                            LLVMToPointerNodeGen.getUncached());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null}, new Object[]{target, offset});
            }

            /**
             * Stateless like the cached isReadable, and forwarded to c.e behind a boundary.
             */
            @CompilerDirectives.TruffleBoundary
            public boolean isReadable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.e((j) receiver);
            }
        }
    }

    @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
    private static final class e_2 extends LibraryExport<LLVMManagedWriteLibrary> {
        private e_2() {
            super(LLVMManagedWriteLibrary.class, j.class, false, false, 0);
        }

        protected LLVMManagedWriteLibrary n(Object receiver) {
            assert receiver instanceof j;
            return new b(receiver);
        }

        protected LLVMManagedWriteLibrary o(Object receiver) {
            assert receiver instanceof j;
            return new a(receiver);
        }

        protected Library createCached(Object receiver) {
            return o(receiver);
        }

        protected Library createUncached(Object receiver) {
            return n(receiver);
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        private static final class a extends LLVMManagedWriteLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;
            // Bit set of the specializations that are already active.
            @CompilerDirectives.CompilationFinal
            private int ac;
            /**
             * Shared by all nine specializations: whichever message specializes first inserts it
             * from d.b.v(), and the rest reuse it.
             */
            @Node.Child
            private com.oracle.truffle.llvm.a.a.c.c_2 aR;
            /**
             * Marked CompilationFinal rather than Child because ConditionProfile is not a Node.
             * writeGenericI64's pointer case and writePointer feed the same profile.
             */
            @CompilerDirectives.CompilationFinal
            private ConditionProfile aS;

            protected a(Object receiver) {
                P = insert(e.at.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public void writeGenericI64(Object receiver, long offset, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 3) != 0) {
                    // Bit 1 alone is not enough; value must also be a Long on this call, or
                    // control moves on to the pointer test.
                    if ((createdCachesMask & 1) != 0 && value instanceof Long) {
                        long longValue = (Long) value;
                        com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                        if (updateObjects != null) {
                            com.oracle.truffle.llvm.a.a.c.m.b(target, offset, longValue, updateObjects);
                            return;
                        }
                    }
                    // The pointer branch needs both shared caches; if either is null, the call
                    // goes to the slow path.
                    if ((createdCachesMask & 2) != 0 && value instanceof LLVMPointer pointer) {
                        ConditionProfile isNative = this.aS;
                        if (isNative != null) {
                            com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                            if (updateObjects != null) {
                                com.oracle.truffle.llvm.a.a.c.m.b(target, offset, pointer, isNative, updateObjects);
                                return;
                            }
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                c(target, offset, value);
            }

            /**
             * Slow path. The Long case is tested before the pointer case, and a value that is
             * neither throws UnsupportedSpecializationException with all three arguments. The
             * chosen bit is set only after its caches are published.
             */
            private void c(j target, long offset, Object value) {
                int createdCachesMask = this.ac;
                if (value instanceof Long) {
                    long longValue = (Long) value;
                    com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                    if (cachedUpdateObjects != null) {
                        updateObjects = cachedUpdateObjects;
                    } else {
                        // The shared node is created only if no other message has done so; the
                        // null check keeps null free to mean not yet created.
                        updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                        if (updateObjects == null) {
                            throw new IllegalStateException("Specialization 'doLong(ManagedMemoryBlock, long, long, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aR == null) {
                        VarHandle.storeStoreFence();
                        this.aR = updateObjects;
                    }
                    this.ac = createdCachesMask | 1;
                    com.oracle.truffle.llvm.a.a.c.m.b(target, offset, longValue, updateObjects);
                    return;
                }
                if (value instanceof LLVMPointer pointer) {
                    ConditionProfile cachedIsNative = this.aS;
                    ConditionProfile profile;
                    if (cachedIsNative != null) {
                        profile = cachedIsNative;
                    } else {
                        // A new profile is made only if neither pointer path has run yet;
                        // otherwise the existing aS is reused, so both paths feed one profile.
                        profile = ConditionProfile.create();
                        if (profile == null) {
                            throw new IllegalStateException("Specialization 'doNativePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, GenericUpdateObjectsNode)' contains a shared cache with name 'isNative' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aS == null) {
                        VarHandle.storeStoreFence();
                        this.aS = profile;
                    }
                    com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                    if (cachedUpdateObjects != null) {
                        updateObjects = cachedUpdateObjects;
                    } else {
                        updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                        if (updateObjects == null) {
                            throw new IllegalStateException("Specialization 'doNativePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.aR == null) {
                        VarHandle.storeStoreFence();
                        this.aR = updateObjects;
                    }
                    // Bit 2 goes in after aS and aR are both published, because the fast pointer
                    // branch reads both.
                    this.ac = createdCachesMask | 2;
                    com.oracle.truffle.llvm.a.a.c.m.b(target, offset, pointer, profile, updateObjects);
                    return;
                }
                // Reached for any value that is neither a Long nor an LLVMPointer, including null.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null},
                        new Object[]{target, offset, value});
            }

            /**
             * Only writeGenericI64's two bits are counted (mask 3). With the same x & (x - 1)
             * test, 1 or 2 gives MONOMORPHIC and 3 gives POLYMORPHIC.
             */
            public NodeCost getCost() {
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 3) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                if ((createdCachesMask & 3 & (createdCachesMask & 3) - 1) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            /**
             * Answers from c.e without state, so for any receiver it returns the same value as the
             * read export's isReadable.
             */
            @Override
            public boolean isWritable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                return com.oracle.truffle.llvm.a.a.c.e((j) receiver);
            }

            @Override
            public void writeI8(Object receiver, long offset, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 4) != 0) {
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                    if (updateObjects != null) {
                        com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, value);
            }

            /**
             * Slow path for writeI8. It reuses or creates aR, sets bit 4 and writes through the
             * c.a overload chosen by the byte type of value.
             */
            private void a(j target, long offset, byte value) {
                int createdCachesMask = this.ac;
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writeI8(ManagedMemoryBlock, long, byte, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 4;
                // Java picks the c.a overload from the static type of value, here byte; the
                // sibling methods differ only in that type and their bit.
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
            }

            @Override
            public void writeI16(Object receiver, long offset, short value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 8) != 0) {
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                    if (updateObjects != null) {
                        com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, value);
            }

            /**
             * Slow path for writeI16; if another message already made aR, only bit 8 is added.
             */
            private void a(j target, long offset, short value) {
                int createdCachesMask = this.ac;
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writeI16(ManagedMemoryBlock, long, short, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 8;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
            }

            @Override
            public void writeI32(Object receiver, long offset, int value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x10) != 0) {
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                    if (updateObjects != null) {
                        com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                f(target, offset, value);
            }

            /**
             * Slow path for writeI32: reuse or create aR, publish it, set 0x10, then write.
             */
            private void f(j target, long offset, int value) {
                int createdCachesMask = this.ac;
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writeI32(ManagedMemoryBlock, long, int, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 0x10;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
            }

            @Override
            public void writeI64(Object receiver, long offset, long value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x20) != 0) {
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                    if (updateObjects != null) {
                        com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, value);
            }

            /**
             * Slow path for writeI64. Example: if writeI8 ran first, ac 4 becomes 4 | 0x20 = 0x24,
             * with aR already in place.
             */
            private void a(j target, long offset, long value) {
                int createdCachesMask = this.ac;
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writeI64(ManagedMemoryBlock, long, long, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 0x20;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
            }

            @Override
            public void writeFloat(Object receiver, long offset, float value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x40) != 0) {
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                    if (updateObjects != null) {
                        com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, value);
            }

            /**
             * Slow path for writeFloat; same steps as the other fixed-width writers.
             */
            private void a(j target, long offset, float value) {
                int createdCachesMask = this.ac;
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writeFloat(ManagedMemoryBlock, long, float, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 0x40;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
            }

            @Override
            public void writeDouble(Object receiver, long offset, double value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x80) != 0) {
                    com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                    if (updateObjects != null) {
                        com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
                        return;
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, value);
            }

            /**
             * Slow path for writeDouble; same steps, setting bit 0x80.
             */
            private void a(j target, long offset, double value) {
                int createdCachesMask = this.ac;
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writeDouble(ManagedMemoryBlock, long, double, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 0x80;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, updateObjects);
            }

            @Override
            public void writePointer(Object receiver, long offset, LLVMPointer value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert e_2.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x100) != 0) {
                    ConditionProfile isNative = this.aS;
                    if (isNative != null) {
                        com.oracle.truffle.llvm.a.a.c.c_2 updateObjects = this.aR;
                        if (updateObjects != null) {
                            com.oracle.truffle.llvm.a.a.c.a(target, offset, value, isNative, updateObjects);
                            return;
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, value);
            }

            /**
             * Slow path for writePointer. The profile is settled first, then aR, and the bit last.
             * If writeGenericI64 already saw a pointer, both caches exist and only the bit is
             * added. Example: ac 2 becomes 2 | 0x100 = 0x102.
             */
            private void a(j target, long offset, LLVMPointer value) {
                int createdCachesMask = this.ac;
                ConditionProfile cachedIsNative = this.aS;
                ConditionProfile profile;
                if (cachedIsNative != null) {
                    profile = cachedIsNative;
                } else {
                    profile = ConditionProfile.create();
                    if (profile == null) {
                        throw new IllegalStateException("Specialization 'writePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, GenericUpdateObjectsNode)' contains a shared cache with name 'isNative' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aS == null) {
                    VarHandle.storeStoreFence();
                    this.aS = profile;
                }
                com.oracle.truffle.llvm.a.a.c.c_2 cachedUpdateObjects = this.aR;
                com.oracle.truffle.llvm.a.a.c.c_2 updateObjects;
                if (cachedUpdateObjects != null) {
                    updateObjects = cachedUpdateObjects;
                } else {
                    updateObjects = (com.oracle.truffle.llvm.a.a.c.c_2) insert(com.oracle.truffle.llvm.a.a.d.b.v());
                    if (updateObjects == null) {
                        throw new IllegalStateException("Specialization 'writePointer(ManagedMemoryBlock, long, LLVMPointer, ConditionProfile, GenericUpdateObjectsNode)' contains a shared cache with name 'updateObjects' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.aR == null) {
                    VarHandle.storeStoreFence();
                    this.aR = updateObjects;
                }
                this.ac = createdCachesMask | 0x100;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, value, profile, updateObjects);
            }
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        @DenyReplace
        private static final class b extends LLVMManagedWriteLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected b(Object receiver) {
                P = e.at.getUncached(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeGenericI64(Object receiver, long offset, Object value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (value instanceof Long) {
                    com.oracle.truffle.llvm.a.a.c.m.b(target, offset, ((Long) value).longValue(),
                            com.oracle.truffle.llvm.a.a.d.b.w());
                    return;
                }
                if (value instanceof LLVMPointer pointer) {
                    com.oracle.truffle.llvm.a.a.c.m.b(target, offset, pointer, ConditionProfile.getUncached(),
                            com.oracle.truffle.llvm.a.a.d.b.w());
                    return;
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null},
                        new Object[]{target, offset, value});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isWritable(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.e((j) receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeI8(Object receiver, long offset, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The value's static type selects the c.a overload, as in the cached writeI8.
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, com.oracle.truffle.llvm.a.a.d.b.w());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeI16(Object receiver, long offset, short value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, com.oracle.truffle.llvm.a.a.d.b.w());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeI32(Object receiver, long offset, int value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, com.oracle.truffle.llvm.a.a.d.b.w());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeI64(Object receiver, long offset, long value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, com.oracle.truffle.llvm.a.a.d.b.w());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeFloat(Object receiver, long offset, float value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, com.oracle.truffle.llvm.a.a.d.b.w());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeDouble(Object receiver, long offset, double value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, com.oracle.truffle.llvm.a.a.d.b.w());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writePointer(Object receiver, long offset, LLVMPointer value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Pointer writes take the uncached profile in place of the shared aS.
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, value, ConditionProfile.getUncached(),
                        com.oracle.truffle.llvm.a.a.d.b.w());
            }
        }
    }

    @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
    private static final class c extends LibraryExport<com.oracle.truffle.llvm.a.a.f> {
        private c() {
            super(com.oracle.truffle.llvm.a.a.f.class, j.class, false, false, 0);
        }

        protected com.oracle.truffle.llvm.a.a.f g(Object receiver) {
            assert receiver instanceof j;
            return new b(receiver);
        }

        protected com.oracle.truffle.llvm.a.a.f h(Object receiver) {
            assert receiver instanceof j;
            return new a(receiver);
        }

        protected Library createCached(Object receiver) {
            return h(receiver);
        }

        protected Library createUncached(Object receiver) {
            return g(receiver);
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        private static final class a extends com.oracle.truffle.llvm.a.a.f {
            @Node.Child
            private DynamicDispatchLibrary P;
            // Bit set of the specializations that are already active.
            @CompilerDirectives.CompilationFinal
            private int ac;
            /**
             * Shared by the Long and LLVMPointer variants of the four-argument a; the first of
             * them to specialize creates it.
             */
            @Node.Child
            private LLVMAddressEqualsNode.Operation ay;
            /**
             * Holder for the foreign case of the five-argument a; its two libraries are published
             * together through this one field.
             */
            @Node.Child
            private f az;
            /**
             * Holder for the non-foreign case, holding its own LLVMAsForeignLibrary and the node
             * from d.c.x().
             */
            @Node.Child
            private g aA;
            /**
             * aB through aF are one holder each for the Byte, Short, Integer, Long and LLVMPointer
             * operand pairs, each with its own read and write library.
             */
            @Node.Child
            private a_2 aB;
            @Node.Child
            private b aC;
            @Node.Child
            private c_2 aD;
            @Node.Child
            private d aE;
            @Node.Child
            private e_2 aF;
            /**
             * aG and aH serve a(receiver, offset, length, value); its slow path sets both before
             * bit 0x80.
             */
            @Node.Child
            private LLVMManagedWriteLibrary aG;
            @CompilerDirectives.CompilationFinal
            private LoopConditionProfile aH;
            /**
             * aI and aJ serve a(receiver, offset, pointer, length) under bit 0x100.
             */
            @Node.Child
            private LLVMManagedReadLibrary aI;
            @CompilerDirectives.CompilationFinal
            private LoopConditionProfile aJ;
            /**
             * aK and aL serve b under bit 0x200.
             */
            @Node.Child
            private LLVMManagedWriteLibrary aK;
            @CompilerDirectives.CompilationFinal
            private LoopConditionProfile aL;

            protected a(Object receiver) {
                P = insert(e.at.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public void a(Object receiver, long offset, Object other, long otherOffset, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 3) != 0) {
                    if ((createdCachesMask & 1) != 0) {
                        f foreignCache = this.az;
                        // The holder's aM was created dispatched, so it can be asked about any
                        // other value, not only the first one seen.
                        if (foreignCache != null && foreignCache.aM.isForeign(other)) {
                            com.oracle.truffle.llvm.a.a.c.d.a(target, offset, other, otherOffset, length, foreignCache.aM, foreignCache.aN);
                            return;
                        }
                    }
                    if ((createdCachesMask & 2) != 0) {
                        g localCache = this.aA;
                        if (localCache != null && !localCache.aM.isForeign(other)) {
                            com.oracle.truffle.llvm.a.a.c.d.a(target, offset, other, otherOffset, length, localCache.aM, localCache.aO);
                            return;
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, other, otherOffset, length);
            }

            /**
             * Slow path. A fresh dispatched LLVMAsForeignLibrary decides the case. If other is
             * foreign, holder f gets that library plus an f library from av. Otherwise a second
             * dispatched library and the node from d.c.x() go into holder g.
             */
            private void a(j target, long offset, Object other, long otherOffset, long length) {
                int createdCachesMask = this.ac;
                // Limit 3 lets the dispatched library serve up to three receiver classes before it
                // becomes generic.
                LLVMAsForeignLibrary library = insert(e.au.createDispatched(3));
                if (library.isForeign(other)) {
                    f foreignCache = insert(new f());
                    // foreignCache.insert adopts the library under the holder. The null check
                    // keeps null reserved for an empty cache.
                    Objects.requireNonNull(foreignCache.insert(library),
                            "Specialization 'memmoveForeign(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, LLVMManagedBulkAccessLibrary)' cache 'foreignLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    foreignCache.aM = library;
                    com.oracle.truffle.llvm.a.a.f targetLib = foreignCache.insert(e.av.createDispatched(3));
                    Objects.requireNonNull(targetLib,
                            "Specialization 'memmoveForeign(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, LLVMManagedBulkAccessLibrary)' cache 'targetLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    foreignCache.aN = targetLib;
                    // Both holder fields are set before the fence, so a thread that reads az as
                    // non-null also sees aM and aN.
                    VarHandle.storeStoreFence();
                    az = foreignCache;
                    this.ac = createdCachesMask | 1;
                    com.oracle.truffle.llvm.a.a.c.d.a(target, offset, other, otherOffset, length, library, targetLib);
                    return;
                }
                // A separate library is created for the local check and adopted by holder g, so
                // the two holders never share a child.
                LLVMAsForeignLibrary localForeignLib = insert(e.au.createDispatched(3));
                if (!localForeignLib.isForeign(other)) {
                    g localCache = insert(new g());
                    Objects.requireNonNull(localCache.insert(localForeignLib),
                            "Specialization 'memmoveLocal(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, MemmoveManaged)' cache 'foreignLib' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    localCache.aM = localForeignLib;
                    // The memmove node comes from d.c.x() and is adopted by holder g before it is
                    // stored in aO.
                    com.oracle.truffle.llvm.a.a.c.e memmoveManaged = (com.oracle.truffle.llvm.a.a.c.e) localCache.insert(com.oracle.truffle.llvm.a.a.d.c.x());
                    Objects.requireNonNull(memmoveManaged,
                            "Specialization 'memmoveLocal(ManagedMemoryBlock, long, Object, long, long, LLVMAsForeignLibrary, MemmoveManaged)' cache 'memmoveManaged' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    localCache.aO = memmoveManaged;
                    VarHandle.storeStoreFence();
                    aA = localCache;
                    this.ac = createdCachesMask | 2;
                    com.oracle.truffle.llvm.a.a.c.d.a(target, offset, other, otherOffset, length, localForeignLib, memmoveManaged);
                    return;
                }
                // Reached only if the second isForeign call answers true after the first answered
                // false.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null},
                        new Object[]{target, offset, other, otherOffset, length});
            }

            /**
             * Only the two bits of the five-argument a are counted (mask 3). The x & (x - 1) test
             * gives MONOMORPHIC for 1 or 2 and POLYMORPHIC for 3.
             */
            public NodeCost getCost() {
                int createdCachesMask = this.ac;
                if ((createdCachesMask & 3) == 0) {
                    return NodeCost.UNINITIALIZED;
                }
                if ((createdCachesMask & 3 & (createdCachesMask & 3) - 1) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }

            @Override
            public com.oracle.truffle.llvm.managed.nodes.memory.a.a_2 a(Object receiver, long offset, Object lhs, Object rhs) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                j target = (j) receiver;
                int createdCachesMask = this.ac;
                // 0x7c is 4 | 8 | 0x10 | 0x20 | 0x40, the five bits of this message; if none is
                // set, the tests below are skipped.
                if ((createdCachesMask & 0x7c) != 0) {
                    if ((createdCachesMask & 4) != 0 && lhs instanceof Byte) {
                        byte lhsValue = (Byte) lhs;
                        if (rhs instanceof Byte) {
                            byte rhsValue = (Byte) rhs;
                            a_2 cache = this.aB;
                            if (cache != null) {
                                return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, cache.ao, cache.ap);
                            }
                        }
                    }
                    if ((createdCachesMask & 8) != 0 && lhs instanceof Short) {
                        short lhsValue = (Short) lhs;
                        if (rhs instanceof Short) {
                            short rhsValue = (Short) rhs;
                            b cache = this.aC;
                            if (cache != null) {
                                return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, cache.ao, cache.ap);
                            }
                        }
                    }
                    if ((createdCachesMask & 0x10) != 0 && lhs instanceof Integer) {
                        int lhsValue = (Integer) lhs;
                        if (rhs instanceof Integer) {
                            int rhsValue = (Integer) rhs;
                            c_2 cache = this.aD;
                            if (cache != null) {
                                return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, cache.ao, cache.ap);
                            }
                        }
                    }
                    if ((createdCachesMask & 0x20) != 0 && lhs instanceof Long) {
                        long lhsValue = (Long) lhs;
                        if (rhs instanceof Long) {
                            long rhsValue = (Long) rhs;
                            d cache = this.aE;
                            if (cache != null) {
                                // The Long variant also needs the shared ay; until ay is set,
                                // calls take the slow path.
                                LLVMAddressEqualsNode.Operation equalsOperation = this.ay;
                                if (equalsOperation != null) {
                                    return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, cache.ao,
                                            cache.ap, equalsOperation);
                                }
                            }
                        }
                    }
                    if ((createdCachesMask & 0x40) != 0 && lhs instanceof LLVMPointer lhsPointer && rhs instanceof LLVMPointer rhsPointer) {
                        e_2 cache = this.aF;
                        if (cache != null) {
                            LLVMAddressEqualsNode.Operation equalsOperation = this.ay;
                            if (equalsOperation != null) {
                                return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsPointer, rhsPointer, cache.ao, cache.ap, equalsOperation);
                            }
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return a(target, offset, lhs, rhs);
            }

            /**
             * Slow path. It tries the types in the order Byte, Short, Integer, Long, LLVMPointer
             * and builds a new holder whose read and write libraries are dispatched with limit 1,
             * so each caches one receiver class before going generic.
             */
            private com.oracle.truffle.llvm.managed.nodes.memory.a.a_2 a(j target, long offset, Object lhs, Object rhs) {
                int createdCachesMask = this.ac;
                if (lhs instanceof Byte) {
                    byte lhsValue = (Byte) lhs;
                    if (rhs instanceof Byte) {
                        byte rhsValue = (Byte) rhs;
                        a_2 cache = insert(new a_2());
                        LLVMManagedReadLibrary read = cache.insert(e.aw.createDispatched(1));
                        Objects.requireNonNull(read,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, byte, byte, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ao = read;
                        LLVMManagedWriteLibrary write = cache.insert(e.ax.createDispatched(1));
                        Objects.requireNonNull(write,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, byte, byte, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ap = write;
                        // The fence publishes the holder's two libraries before aB is set, and the
                        // bit follows.
                        VarHandle.storeStoreFence();
                        aB = cache;
                        this.ac = createdCachesMask | 4;
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, read, write);
                    }
                }
                if (lhs instanceof Short) {
                    short lhsValue = (Short) lhs;
                    if (rhs instanceof Short) {
                        short rhsValue = (Short) rhs;
                        b cache = insert(new b());
                        LLVMManagedReadLibrary read = cache.insert(e.aw.createDispatched(1));
                        Objects.requireNonNull(read,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, short, short, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ao = read;
                        LLVMManagedWriteLibrary write = cache.insert(e.ax.createDispatched(1));
                        Objects.requireNonNull(write,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, short, short, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ap = write;
                        VarHandle.storeStoreFence();
                        aC = cache;
                        this.ac = createdCachesMask | 8;
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, read, write);
                    }
                }
                if (lhs instanceof Integer) {
                    int lhsValue = (Integer) lhs;
                    if (rhs instanceof Integer) {
                        int rhsValue = (Integer) rhs;
                        c_2 cache = insert(new c_2());
                        LLVMManagedReadLibrary read = cache.insert(e.aw.createDispatched(1));
                        Objects.requireNonNull(read,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, int, int, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ao = read;
                        LLVMManagedWriteLibrary write = cache.insert(e.ax.createDispatched(1));
                        Objects.requireNonNull(write,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, int, int, LLVMManagedReadLibrary, LLVMManagedWriteLibrary)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ap = write;
                        VarHandle.storeStoreFence();
                        aD = cache;
                        this.ac = createdCachesMask | 0x10;
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, read, write);
                    }
                }
                if (lhs instanceof Long) {
                    long lhsValue = (Long) lhs;
                    if (rhs instanceof Long) {
                        long rhsValue = (Long) rhs;
                        d cache = insert(new d());
                        LLVMManagedReadLibrary read = cache.insert(e.aw.createDispatched(1));
                        Objects.requireNonNull(read,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ao = read;
                        LLVMManagedWriteLibrary write = cache.insert(e.ax.createDispatched(1));
                        Objects.requireNonNull(write,
                                "Specialization 'doManaged(ManagedMemoryBlock, long, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cache.ap = write;
                        // ay is reused when the pointer variant created it first; otherwise the
                        // new operation node is inserted under this holder.
                        LLVMAddressEqualsNode.Operation cachedOperation = this.ay;
                        LLVMAddressEqualsNode.Operation operation;
                        if (cachedOperation != null) {
                            operation = cachedOperation;
                        } else {
                            operation = cache.insert(LLVMAddressEqualsNodeGen.OperationNodeGen.create());
                            if (operation == null) {
                                throw new IllegalStateException("Specialization 'doManaged(ManagedMemoryBlock, long, long, long, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' contains a shared cache with name 'eqNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        // ay is stored without a fence of its own; the fence below orders this
                        // store before aE and the mask bit.
                        if (this.ay == null) {
                            this.ay = operation;
                        }
                        VarHandle.storeStoreFence();
                        aE = cache;
                        this.ac = createdCachesMask | 0x20;
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, rhsValue, read, write,
                                operation);
                    }
                }
                // Both operands must be LLVMPointer; a pointer paired with a Long matches no
                // branch.
                if (lhs instanceof LLVMPointer lhsPointer && rhs instanceof LLVMPointer rhsPointer) {
                    e_2 cache = insert(new e_2());
                    LLVMManagedReadLibrary read = cache.insert(e.aw.createDispatched(1));
                    Objects.requireNonNull(read,
                            "Specialization 'doManaged(ManagedMemoryBlock, long, LLVMPointer, LLVMPointer, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cache.ao = read;
                    LLVMManagedWriteLibrary write = cache.insert(e.ax.createDispatched(1));
                    Objects.requireNonNull(write,
                            "Specialization 'doManaged(ManagedMemoryBlock, long, LLVMPointer, LLVMPointer, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    cache.ap = write;
                    LLVMAddressEqualsNode.Operation cachedOperation = this.ay;
                    LLVMAddressEqualsNode.Operation operation;
                    if (cachedOperation != null) {
                        operation = cachedOperation;
                    } else {
                        operation = cache.insert(LLVMAddressEqualsNodeGen.OperationNodeGen.create());
                        if (operation == null) {
                            throw new IllegalStateException("Specialization 'doManaged(ManagedMemoryBlock, long, LLVMPointer, LLVMPointer, LLVMManagedReadLibrary, LLVMManagedWriteLibrary, Operation)' contains a shared cache with name 'eqNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.ay == null) {
                        this.ay = operation;
                    }
                    VarHandle.storeStoreFence();
                    aF = cache;
                    this.ac = createdCachesMask | 0x40;
                    return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsPointer, rhsPointer, read, write, operation);
                }
                // Reached for any pair of types not covered above, including mixed or null
                // operands.
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null},
                        new Object[]{target, offset, lhs, rhs});
            }

            /**
             * isForeign, i and j are stateless: each forwards the receiver, cast to j, to c.d, c.g
             * or c.h. isForeign here matches the LLVMAsForeignLibrary export, which also uses c.d.
             */
            @Override
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                return com.oracle.truffle.llvm.a.a.c.d((j) receiver);
            }

            @Override
            public boolean i(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                return com.oracle.truffle.llvm.a.a.c.g((j) receiver);
            }

            @Override
            public long j(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                return com.oracle.truffle.llvm.a.a.c.h((j) receiver);
            }

            /**
             * With bit 0x80 set and both aG and aH present, the call takes the fast path; the
             * LoopConditionProfile goes to the helper together with length.
             */
            @Override
            public void a(Object receiver, long offset, long length, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x80) != 0) {
                    LLVMManagedWriteLibrary write = this.aG;
                    if (write != null) {
                        LoopConditionProfile profile = this.aH;
                        if (profile != null) {
                            com.oracle.truffle.llvm.a.a.c.a(target, offset, length, value, write, profile);
                            return;
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, length, value);
            }

            /**
             * Slow path. A write library dispatched with limit 1 and a new LoopConditionProfile
             * are each published behind a fence, and then the bit is set. A later pass through
             * here replaces both.
             */
            private void a(j target, long offset, long length, byte value) {
                int createdCachesMask = this.ac;
                LLVMManagedWriteLibrary library = insert(e.ax.createDispatched(1));
                Objects.requireNonNull(library,
                        "Specialization 'memset(ManagedMemoryBlock, long, long, byte, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                aG = library;
                LoopConditionProfile profile = LoopConditionProfile.create();
                Objects.requireNonNull(profile,
                        "Specialization 'memset(ManagedMemoryBlock, long, long, byte, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'profile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                aH = profile;
                this.ac = createdCachesMask | 0x80;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, length, value, library, profile);
            }

            /**
             * Same shape with bit 0x100, read library aI and profile aJ.
             */
            @Override
            public void a(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x100) != 0) {
                    LLVMManagedReadLibrary read = this.aI;
                    if (read != null) {
                        LoopConditionProfile profile = this.aJ;
                        if (profile != null) {
                            com.oracle.truffle.llvm.a.a.c.a(target, offset, pointer, length, read, profile);
                            return;
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                a(target, offset, pointer, length);
            }

            /**
             * Slow path for the read direction; the read library is dispatched with limit 1.
             */
            private void a(j target, long offset, LLVMNativePointer pointer, long length) {
                int createdCachesMask = this.ac;
                LLVMManagedReadLibrary library = insert(e.aw.createDispatched(1));
                Objects.requireNonNull(library,
                        "Specialization 'memmoveToNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedReadLibrary, LoopConditionProfile)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                aI = library;
                LoopConditionProfile profile = LoopConditionProfile.create();
                Objects.requireNonNull(profile,
                        "Specialization 'memmoveToNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedReadLibrary, LoopConditionProfile)' cache 'profile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                aJ = profile;
                this.ac = createdCachesMask | 0x100;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, pointer, length, library, profile);
            }

            /**
             * b mirrors the method above but passes write library aK and profile aL under bit
             * 0x200.
             */
            @Override
            public void b(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                j target = (j) receiver;
                if ((ac & 0x200) != 0) {
                    LLVMManagedWriteLibrary write = this.aK;
                    if (write != null) {
                        LoopConditionProfile profile = this.aL;
                        if (profile != null) {
                            com.oracle.truffle.llvm.a.a.c.a(target, offset, pointer, length, write, profile);
                            return;
                        }
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                b(target, offset, pointer, length);
            }

            private void b(j target, long offset, LLVMNativePointer pointer, long length) {
                int createdCachesMask = this.ac;
                // This write library is dispatched with limit 3, unlike the limit 1 used for aG.
                LLVMManagedWriteLibrary library = insert(e.ax.createDispatched(3));
                Objects.requireNonNull(library,
                        "Specialization 'memmoveFromNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'write' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                aK = library;
                LoopConditionProfile profile = LoopConditionProfile.create();
                Objects.requireNonNull(profile,
                        "Specialization 'memmoveFromNative(ManagedMemoryBlock, long, LLVMNativePointer, long, LLVMManagedWriteLibrary, LoopConditionProfile)' cache 'profile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                aL = profile;
                this.ac = createdCachesMask | 0x200;
                com.oracle.truffle.llvm.a.a.c.a(target, offset, pointer, length, library, profile);
            }

            /**
             * Stateless: forwards to c.i and never touches ac.
             */
            @Override
            public void k(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert c.assertAdopted(this);
                com.oracle.truffle.llvm.a.a.c.i((j) receiver);
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class f extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMAsForeignLibrary aM;
                @Node.Child
                com.oracle.truffle.llvm.a.a.f aN;

                f() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class g extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMAsForeignLibrary aM;
                @Node.Child
                com.oracle.truffle.llvm.a.a.c.e aO;

                g() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class a_2 extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMManagedReadLibrary ao;
                @Node.Child
                LLVMManagedWriteLibrary ap;

                a_2() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class b extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMManagedReadLibrary ao;
                @Node.Child
                LLVMManagedWriteLibrary ap;

                b() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class c_2 extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMManagedReadLibrary ao;
                @Node.Child
                LLVMManagedWriteLibrary ap;

                c_2() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class d extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMManagedReadLibrary ao;
                @Node.Child
                LLVMManagedWriteLibrary ap;

                d() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }

            @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
            @DenyReplace
            private static final class e_2 extends Node implements DSLSupport.SpecializationDataNode {
                @Node.Child
                LLVMManagedReadLibrary ao;
                @Node.Child
                LLVMManagedWriteLibrary ap;

                e_2() {}

                public NodeCost getCost() {
                    return NodeCost.NONE;
                }
            }
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        @DenyReplace
        private static final class b extends com.oracle.truffle.llvm.a.a.f {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected b(Object receiver) {
                P = e.at.getUncached(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void a(Object receiver, long offset, Object other, long otherOffset, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                // isForeign is asked through au.getUncached(); if the answer is false, the second
                // test asks again before taking the local branch.
                if (e.au.getUncached().isForeign(other)) {
                    com.oracle.truffle.llvm.a.a.c.d.a(target, offset, other, otherOffset, length, e.au.getUncached(),
                            e.av.getUncached());
                    return;
                }
                if (!e.au.getUncached().isForeign(other)) {
                    com.oracle.truffle.llvm.a.a.c.d.a(target, offset, other, otherOffset, length, e.au.getUncached(),
                            com.oracle.truffle.llvm.a.a.d.c.y());
                    return;
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null, null},
                        new Object[]{target, offset, other, otherOffset, length});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public com.oracle.truffle.llvm.managed.nodes.memory.a.a_2 a(Object receiver, long offset, Object lhs, Object rhs) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                j target = (j) receiver;
                if (lhs instanceof Byte) {
                    byte lhsValue = (Byte) lhs;
                    if (rhs instanceof Byte) {
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, ((Byte) rhs).byteValue(),
                                e.aw.getUncached(),
                                e.ax.getUncached());
                    }
                }
                if (lhs instanceof Short) {
                    short lhsValue = (Short) lhs;
                    if (rhs instanceof Short) {
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, ((Short) rhs).shortValue(),
                                e.aw.getUncached(),
                                e.ax.getUncached());
                    }
                }
                if (lhs instanceof Integer) {
                    int lhsValue = (Integer) lhs;
                    if (rhs instanceof Integer) {
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, ((Integer) rhs).intValue(),
                                e.aw.getUncached(),
                                e.ax.getUncached());
                    }
                }
                if (lhs instanceof Long) {
                    long lhsValue = (Long) lhs;
                    if (rhs instanceof Long) {
                        return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsValue, ((Long) rhs).longValue(),
                                e.aw.getUncached(),
                                e.ax.getUncached(),
                                LLVMAddressEqualsNodeGen.OperationNodeGen.getUncached());
                    }
                }
                if (lhs instanceof LLVMPointer lhsPointer && rhs instanceof LLVMPointer rhsPointer) {
                    return com.oracle.truffle.llvm.a.a.c.a.a(target, offset, lhsPointer, rhsPointer,
                            e.aw.getUncached(), e.ax.getUncached(),
                            LLVMAddressEqualsNodeGen.OperationNodeGen.getUncached());
                }
                throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null},
                        new Object[]{target, offset, lhs, rhs});
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.d((j) receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean i(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.g((j) receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long j(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.h((j) receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void a(Object receiver, long offset, long length, byte value) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, length, value, e.ax.getUncached(),
                        LoopConditionProfile.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void a(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, pointer, length, e.aw.getUncached(),
                        LoopConditionProfile.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void b(Object receiver, long offset, LLVMNativePointer pointer, long length) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Uses the uncached write library where the cached b keeps aK.
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, offset, pointer, length, e.ax.getUncached(),
                        LoopConditionProfile.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void k(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                com.oracle.truffle.llvm.a.a.c.i((j) receiver);
            }
        }
    }

    @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
    private static final class b extends LibraryExport<LLVMAsForeignLibrary> {
        private b() {
            super(LLVMAsForeignLibrary.class, j.class, false, false, 0);
        }

        protected LLVMAsForeignLibrary e(Object receiver) {
            assert receiver instanceof j;
            return new b_2(receiver);
        }

        protected LLVMAsForeignLibrary f(Object receiver) {
            assert receiver instanceof j;
            return new a(receiver);
        }

        protected Library createCached(Object receiver) {
            return f(receiver);
        }

        protected Library createUncached(Object receiver) {
            return e(receiver);
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        private static final class a extends LLVMAsForeignLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected a(Object receiver) {
                P = insert(e.at.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.d((j) receiver);
            }
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        @DenyReplace
        private static final class b_2 extends LLVMAsForeignLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected b_2(Object receiver) {
                P = e.at.getUncached(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isForeign(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.c.d((j) receiver);
            }
        }
    }

    @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
    private static final class a extends LibraryExport<InteropLibrary> {
        private a() {
            super(InteropLibrary.class, j.class, false, false, 0);
        }

        protected InteropLibrary a(Object receiver) {
            assert receiver instanceof j;
            return new b(receiver);
        }

        protected InteropLibrary b(Object receiver) {
            assert receiver instanceof j;
            return new a_2(receiver);
        }

        protected Library createCached(Object receiver) {
            return b(receiver);
        }

        protected Library createUncached(Object receiver) {
            return a(receiver);
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        private static final class a_2 extends InteropLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected a_2(Object receiver) {
                P = insert(e.at.create(receiver));
            }

            @Override
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.a.a((j) receiver);
            }

            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.a.b((j) receiver);
            }

            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // allowSideEffects is passed unchanged to a.a.
                return com.oracle.truffle.llvm.a.a.a.a((j) receiver, allowSideEffects);
            }

            public void toNative(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Passes this node, whose static type is InteropLibrary, as c.a's second argument.
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, this);
            }

            public NodeCost getCost() {
                // MONOMORPHIC because this node has no specialization state.
                return NodeCost.MONOMORPHIC;
            }
        }

        @GeneratedBy(com.oracle.truffle.llvm.a.a.c.class)
        @DenyReplace
        private static final class b extends InteropLibrary {
            @Node.Child
            private DynamicDispatchLibrary P;

            protected b(Object receiver) {
                P = e.at.getUncached(receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                return P.accepts(receiver) && P.dispatch(receiver) == com.oracle.truffle.llvm.a.a.c.class;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isPointer(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.a.a((j) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public long asPointer(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.a.b((j) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return com.oracle.truffle.llvm.a.a.a.a((j) receiver, allowSideEffects);
            }

            @CompilerDirectives.TruffleBoundary
            public void toNative(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Passes the uncached InteropLibrary itself to c.a.
                com.oracle.truffle.llvm.a.a.c.a((j) receiver, this);
            }
        }
    }
}
