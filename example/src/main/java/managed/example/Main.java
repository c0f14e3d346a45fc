/*
 * Runs one numbered job against the LLVM runtime and prints what it finds. main splits the command
 * line into llvm.key=value options and plain values, builds the language and its active
 * configuration from the options, then passes the job name and values to run. Each job drives
 * runtime nodes directly, evaluating them with a null frame, and inspects managed blocks through
 * the uncached read and write libraries. The static language, configuration and node factory are
 * set once in main, and run and every helper depend on them being set first.
 */
package managed.example;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.InternalLibraryLocator;
import com.oracle.truffle.llvm.runtime.LLVMIntrinsicProvider;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.PlatformCapability;
import com.oracle.truffle.llvm.runtime.ToolchainConfig;
import com.oracle.truffle.llvm.runtime.config.Configuration;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.floating.LLVM80BitFloat;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMNativeLibrary;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemory;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.ArrayType;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for one job: starts the runtime from the options given (llvm.managed is on
 * unless given), builds the job's nodes through the active configuration and prints what comes
 * back. Usage: job [llvm.option=value ...] [values ...]
 */
public final class Main {

    /**
     * Seeded with llvm.managed=true and copied into a LinkedHashMap so the command line can
     * replace or add keys. Insertion order prints llvm.managed first, then user options in the
     * order given; replacing llvm.managed keeps its first position.
     */
    private static final Map<String, String> options = new LinkedHashMap<>(Map.of("llvm.managed", "true"));
    /**
     * Set once by main; run and all helpers read these three fields, so none of them may be called
     * before main has filled them.
     */
    private static LLVMLanguage language;
    private static Configuration configuration;
    private static NodeFactory nodes;

    public static void main(String[] args) {
        // Collects, in order, each argument after the job name that is not an llvm. option; jobs
        // read it as v[0], v[1] and so on.
        List<String> values = new ArrayList<>();
        // Skips args[0], the job name; Math.min keeps subList(0, 0) valid when there are no
        // arguments. For args 3 llvm.x=1 5 the loop sees llvm.x=1 and then 5.
        for (String arg : Arrays.asList(args).subList(Math.min(1, args.length), args.length)) {
            // Splits at the first '=', so llvm.a=b=c sets key llvm.a to b=c; an llvm.-prefixed
            // argument without '=' falls through to values.
            if (arg.startsWith("llvm.") && arg.contains("=")) {
                options.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                values.add(arg);
            }
        }
        // Any exception or assertion error from startup or from the job ends as one printed error
        // line.
        try {
            language = LLVMLanguage.create(options);
            configuration = language.getActiveConfiguration();
            // Without an active configuration there is no node factory to build, so nothing runs.
            if (configuration == null) {
                System.out.println("no managed configuration for " + options);
                return;
            }
            // The node factory gets a DataLayout from its no-argument constructor, not one read
            // from a module.
            nodes = configuration.createNodeFactory(language, new DataLayout());
            // An empty command line gives the job name "", which falls to the default branch.
            run(args.length == 0 ? "" : args[0], values.toArray(new String[0]));
        } catch (Exception | AssertionError e) {
            System.out.println("error: " + e);
        }
    }

    private static void run(String job, String[] v) throws Exception {
        switch (job) {
            case "1" -> {
                System.out.println("configuration: " + configuration.getClass().getSimpleName() + " for " + options);
                // asSubclass throws ClassCastException for a class that is not an LLVMCapability,
                // and a null answer fails at getClass(); main catches both.
                for (Class<?> capability : List.of(LLVMMemory.class, ToolchainConfig.class, InternalLibraryLocator.class, PlatformCapability.class, LLVMIntrinsicProvider.class,
                                LLVMLanguage.Loader.class)) {
                    Object answer = configuration.getCapability(capability.asSubclass(com.oracle.truffle.llvm.runtime.config.LLVMCapability.class));
                    // The library locator is printed through its own toString, every other answer
                    // by its class name.
                    System.out.println(capability.getSimpleName() + ": " + (answer instanceof InternalLibraryLocator ? answer : answer.getClass().getSimpleName()));
                }
                System.out.println("node factory: " + nodes.getClass().getSimpleName());
            }
            case "2" -> {
                // n is the count used by every allocation below; a missing v[0] throws
                // ArrayIndexOutOfBoundsException, caught in main.
                long n = Long.parseLong(v[0]);
                // The printed size comes from probing byte reads with size(), not from the type,
                // so it is whatever the block actually accepts.
                LLVMPointer alloca = (LLVMPointer) nodes.createAlloca(new StructureType(null, PrimitiveType.I32, new ArrayType(PrimitiveType.I64, n)), 8).executeGeneric(null);
                System.out.println("alloca {i32, [" + n + " x i64]}: " + size(alloca) + " bytes");
                System.out.println("alloca " + n + " x i32: " + size((LLVMPointer) nodes.createAllocaArray(PrimitiveType.I32, constant(n), 8).executeGeneric(null)) + " bytes");
                System.out.println("varargs area of " + n + ": " + size(nodes.createVarargsAreaStackAllocation().executeWithTarget(null, n)) + " bytes");
                LLVMPointer globals = nodes.createAllocateGlobalsBlock(n).executeWithTarget();
                System.out.println("globals block (malloc) of " + n + ": " + size(globals) + " bytes");
                // The free node takes the length explicitly, so the block is freed with the size
                // measured just above.
                nodes.createFreeGlobalsBlock().execute(globals, size(globals));
                LLVMPointer calloc = (LLVMPointer) intrinsic("calloc", n, 8L);
                System.out.println("calloc(" + n + ", 8): " + size(calloc) + " bytes, first word " + read(calloc).readI64(object(calloc), 0));
                // Writing 42 into the first word lets the next line show whether realloc carried
                // the old contents across.
                write(calloc).writeI64(object(calloc), 0, 42);
                // calloc asked for 8n bytes, realloc asks for 16n: with n = 4, 32 bytes grow to
                // 64.
                LLVMPointer realloc = (LLVMPointer) intrinsic("realloc", calloc, 16 * n);
                System.out.println("realloc to " + 16 * n + ": " + size(realloc) + " bytes, first word " + read(realloc).readI64(object(realloc), 0));
                intrinsic("free", realloc);
                // The read after free goes through attempt, so a refusal is printed instead of
                // ending the job.
                System.out.println("after free: " + attempt(() -> read(realloc).readI64(object(realloc), 0)));
            }
            case "3" -> {
                // A [6 x i64] block is 48 bytes; the writes below put the seven types at offsets
                // 0, 2, 4, 8, 16, 24 and 32, each at its natural alignment.
                LLVMPointer p = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, 6), 8).executeGeneric(null);
                Object b = object(p);
                write(p).writeI8(b, 0, Byte.parseByte(v[0]));
                write(p).writeI16(b, 2, Short.parseShort(v[1]));
                write(p).writeI32(b, 4, Integer.parseInt(v[2]));
                write(p).writeI64(b, 8, Long.parseLong(v[3]));
                write(p).writeFloat(b, 16, Float.parseFloat(v[4]));
                write(p).writeDouble(b, 24, Double.parseDouble(v[5]));
                // The block stores a pointer to itself, checked on read-back with equals.
                write(p).writePointer(b, 32, p);
                System.out.println("i8 " + read(p).readI8(b, 0) + ", i16 " + read(p).readI16(b, 2) + ", i32 " + read(p).readI32(b, 4) + ", i64 " + read(p).readI64(b, 8) + ", float " +
                                read(p).readFloat(b, 16) + ", double " + read(p).readDouble(b, 24) + ", pointer to itself " + (read(p).readPointer(b, 32).equals(p)));
                // Bytes 7 to 10 straddle the i32 written at 4 and the i64 at 8; this read is not
                // wrapped in attempt, so a refusal ends the job.
                System.out.println("i32 at 7 (misaligned): " + read(p).readI32(b, 7));
                // Offset 34 starts inside the slot where the pointer was written at 32, so the
                // read may be refused and goes through attempt.
                System.out.println("i32 at 34 (part of the pointer): " + attempt(() -> read(p).readI32(b, 34)));
                // Offset 44 plus 8 bytes reaches 52, past the 48-byte end.
                System.out.println("i64 at 44 (past the end): " + attempt(() -> read(p).readI64(b, 44)));
            }
            case "4" -> {
                // The block holds v[0] i64 elements; v[1] goes into the first before conversion.
                LLVMPointer p = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, Long.parseLong(v[0])), 8).executeGeneric(null);
                Object b = object(p);
                write(p).writeI64(b, 0, Long.parseLong(v[1]));
                // The same first word is then read both through the managed library and straight
                // from native memory at the returned address, to compare the two views.
                LLVMNativePointer address = LibraryFactory.resolve(LLVMNativeLibrary.class).getUncached(b).toNativePointer(b);
                System.out.println("converted to native at " + address + ": read through the library " + read(p).readI64(b, 0) + ", at the address " +
                                language.getLLVMMemory().getI64(null, address.asNative()));
                // On a little-endian layout this overwrites the upper half of the first i64; the
                // raw native read after it shows whether the managed write reached native memory.
                write(p).writeI32(b, 4, 7);
                System.out.println("after an i32 write at 4: " + language.getLLVMMemory().getI64(null, address.asNative()));
                intrinsic("free", p);
                // The second free of the same pointer runs inside attempt, so its refusal, if any,
                // is printed.
                System.out.println("freed; freeing again: " + attempt(() -> intrinsic("free", p)));
            }
            case "5" -> {
                byte value = Byte.parseByte(v[0]);
                long length = Long.parseLong(v[1]);
                // 32-byte block; memset starts at byte 2, so any length above 30 runs past its
                // end.
                LLVMPointer a = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I8, 32), 8).executeGeneric(null);
                nodes.createMemSet().executeWithTarget(a.increment(2), value, length);
                System.out.println("memset(a + 2, " + value + ", " + length + "): " + bytes(a, 32));
                // Destination bytes 4 to 19 overlap source bytes 0 to 15, the overlapping case
                // memmove must copy as if through a temporary buffer.
                nodes.createMemMove().executeWithTarget(a.increment(4), a, 16);
                System.out.println("memmove(a + 4, a, 16), overlapping: " + bytes(a, 32));
                // Raw native memory is zeroed first so a byte the move does not reach reads as 0,
                // then filled from the managed block and read back byte by byte.
                LLVMNativePointer n = language.getLLVMMemory().allocateMemory(null, 32);
                nodes.createMemSet().executeWithTarget(n, (byte) 0, 32);
                nodes.createMemMove().executeWithTarget(n, a, 32);
                StringBuilder copied = new StringBuilder();
                for (int i = 0; i < 32; i++) {
                    copied.append(language.getLLVMMemory().getI8(null, n.asNative() + i)).append(' ');
                }
                System.out.println("memmove to native memory: " + copied.toString().trim());
                // Freed by address through LLVMMemory, since no managed block owns this memory.
                language.getLLVMMemory().free(null, n.asNative());
            }
            case "6" -> {
                long offset = Long.parseLong(v[0]);
                LLVMPointer a = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, 8), 8).executeGeneric(null);
                // A second block gives a pointer difference across two blocks, beside the in-block
                // difference (a + offset) - a.
                LLVMPointer other = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, 8), 8).executeGeneric(null);
                // Pointer arithmetic goes through the I64 scalar op node with a pointer operand;
                // printing add and then subtract of the same offset shows whether the round trip
                // returns a.
                Object plus = arithmetic(ArithmeticOperation.ADD, a, offset);
                System.out.println("a + " + offset + ": " + plus + "; minus " + offset + " again: " + arithmetic(ArithmeticOperation.SUB, plus, offset));
                System.out.println("(a + " + offset + ") - a: " + arithmetic(ArithmeticOperation.SUB, plus, a) + "; other - a: " + arithmetic(ArithmeticOperation.SUB, other, a));
                // -8 is all ones except the low three bits, so the AND rounds down to a multiple
                // of 8: an offset of 13 on an 8-aligned base becomes 8.
                System.out.println("a * 2: " + arithmetic(ArithmeticOperation.MUL, a, 2L) + "; (a + " + offset + ") & -8: " + arithmetic(ArithmeticOperation.AND, plus, -8L));
                // 7 goes into bytes 12 to 15, the slot the exchange below is labelled with.
                write(a).writeI32(object(a), 12, 7);
                LLVMExpressionNode element = nodes.createTypedElementPointer(8, PrimitiveType.I32, constant(4L), constant(a));
                // With the {i32, i1} result type, the returned block holds the old value as an i32
                // at 0 and the success flag, read as a byte, at 4.
                LLVMExpressionNode cmpxchg = nodes.createCompareExchangeInstruction(new StructureType(null, PrimitiveType.I32, PrimitiveType.I1), PrimitiveType.I32, element, constant(7),
                                constant(9));
                // Runs the same node twice so the second run sees the first one's store: if the
                // first swaps 7 for 9, the second finds 9 and fails.
                for (int i = 0; i < 2; i++) {
                    LLVMPointer result = (LLVMPointer) cmpxchg.executeGeneric(null);
                    System.out.println("cmpxchg(a + 12, 7, 9): old " + read(result).readI32(object(result), 0) + ", success " + read(result).readI8(object(result), 4));
                }
            }
            case "7" -> {
                LLVMPointer a = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, 2), 8).executeGeneric(null);
                Object b = object(a);
                // Stores into the block a pointer to the block itself, moved by v[0] bytes.
                write(a).writePointer(b, 0, a.increment(Long.parseLong(v[0])));
                // readGenericI64 returns Object, so a stored pointer may come back as a pointer
                // rather than a long; readI32 at 0 reads only part of that slot.
                Object asLong = read(a).readGenericI64(b, 0);
                System.out.println("stored pointer read as i64: " + asLong + "; as i32 (part of it): " + read(a).readI32(b, 0));
                write(a).writeI64(b, 8, 64);
                // OR with 0 shows what the I64 arithmetic node makes of a pointer operand; the
                // plain 64 at offset 8 is read the other way, as a pointer.
                System.out.println("pointer to int: " + arithmetic(ArithmeticOperation.OR, asLong, 0L) + "; the int 64 read as a pointer: " + read(a).readPointer(b, 8));
            }
            case "8" -> {
                LLVMPointer a = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, 2), 8).executeGeneric(null);
                Object b = object(a);
                // Resolved for the block object, not for the pointer.
                InteropLibrary interop = LibraryFactory.resolve(InteropLibrary.class).getUncached(b);
                System.out.println("block as seen through interop: " + interop.toDisplayString(b, false) + ", pointer " + interop.isPointer(b) + ", foreign " +
                                LibraryFactory.resolve(LLVMAsForeignLibrary.class).getUncached(b).isForeign(b));
                System.out.println("sulong_native_identity(" + v[0] + "): " + intrinsic("sulong_native_identity", Long.parseLong(v[0])));
                // After toNative the block is asked again, through the native and interop
                // libraries, whether it has a native address.
                interop.toNative(b);
                System.out.println("after toNative: native at " + LibraryFactory.resolve(LLVMNativeLibrary.class).getUncached(b).asPointer(b) + ", native address through interop " +
                                LibraryFactory.resolve(InteropLibrary.class).getUncached(b).hasNativeAddress(b));
            }
            case "9" -> {
                LLVMPointer integral = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I64, 2), 8).executeGeneric(null);
                // modfl returns the fractional part and stores the integral part as an 80-bit
                // value through the pointer.
                Object fraction = intrinsic("modfl", LLVM80BitFloat.fromDouble(Double.parseDouble(v[0])), integral);
                Object b = object(integral);
                // x87 extended layout: 64-bit significand at offset 0, 16-bit sign and exponent at
                // offset 8; a negative short means the top bit, the sign, is set.
                LLVM80BitFloat stored = LLVM80BitFloat.fromRawValues(read(integral).readI16(b, 8) < 0, read(integral).readI16(b, 8), read(integral).readI64(b, 0));
                System.out.println("modfl(" + v[0] + "): fraction " + fraction + ", integral part " + stored);
            }
            case "10" -> {
                // The newline ends the line written to standard output; getBytes uses the default
                // charset, so text.length counts bytes, not characters.
                byte[] text = (v[0] + "\n").getBytes();
                LLVMPointer buffer = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I8, text.length), 8).executeGeneric(null);
                for (int i = 0; i < text.length; i++) {
                    write(buffer).writeI8(object(buffer), i, text[i]);
                }
                // Syscall numbers are Linux x86-64 ones: 1 is write, here to fd 1.
                System.out.println("write(1, ..., " + text.length + ") = " + syscall(1, 1L, buffer, (long) text.length));
                LLVMPointer random = (LLVMPointer) nodes.createAlloca(new ArrayType(PrimitiveType.I8, 8), 8).executeGeneric(null);
                // 318 is getrandom filling the 8-byte block with flags 0; the first word is
                // printed in hex.
                System.out.println("getrandom(8) = " + syscall(318, random, 8L, 0L) + ": " + Long.toHexString(read(random).readI64(object(random), 0)));
                // 104, 107 and 108 take no arguments; syscall passes six nulls.
                System.out.println("getgid " + syscall(104) + ", geteuid " + syscall(107) + ", getegid " + syscall(108));
                // 280 is utimensat; -100 is AT_FDCWD, so a relative v[1] resolves against the
                // working directory, and a NULL times pointer sets both timestamps to the current
                // time. The path is passed as a Java String.
                System.out.println("utimensat(AT_FDCWD, " + v[1] + ", NULL, 0) = " + syscall(280, -100L, v[1], LLVMNativePointer.create(0), 0L) + ", modified " +
                                Files.getLastModifiedTime(Path.of(v[1])));
                // 0 is read from fd 0 into the buffer, run through attempt since it may be
                // refused.
                System.out.println("syscall 0 (read): " + attempt(() -> syscall(0, 0L, buffer, 1L)));
            }
            case "11" -> {
                long fd = Long.parseLong(v[0]);
                Path link = Path.of("/proc/self/fd", v[0]);
                // /proc/self/fd/N names the open descriptor N, so Files.size follows the link to
                // the file's size; a descriptor with no entry maps 0 bytes.
                long size = Files.exists(link) ? Files.size(link) : 0;
                // 9 is mmap, with PROT_READ = 1 and MAP_PRIVATE = 2, at file offset 0.
                Object mapped = syscall(9, 0L, size, 1L, 2L, fd, 0L);
                System.out.println("mmap(NULL, " + size + ", PROT_READ, MAP_PRIVATE, " + fd + ", 0) = " + mapped);
                // A result that is not a pointer, such as an error code, ends the job before any
                // read.
                if (!(mapped instanceof LLVMPointer)) {
                    return;
                }
                LLVMManagedReadLibrary reader = read((LLVMPointer) mapped);
                Object buffer = object((LLVMPointer) mapped);
                System.out.println("i8 at 0 = " + attempt(() -> reader.readI8(buffer, 0)) + ", i32 at 0 = " + attempt(() -> reader.readI32(buffer, 0)));
                // size is one past the last mapped byte: for a 100-byte file this reads byte 100.
                System.out.println("i8 at " + size + " (past the end): " + attempt(() -> reader.readI8(buffer, size)));
                // 11 is munmap; the same reader and buffer are reused afterwards to show whether
                // the unmapped object still answers.
                System.out.println("munmap = " + syscall(11, mapped, size) + "; i8 at 0 after munmap: " + attempt(() -> reader.readI8(buffer, 0)));
            }
            case "12" -> {
                ToolchainConfig toolchain = configuration.getCapability(ToolchainConfig.class);
                System.out.println("subdirectory " + toolchain.getToolchainSubdir() + ", C++ " + toolchain.enableCXX() + ", CL " + toolchain.enableCL() + ", root override " +
                                toolchain.getToolchainRootOverride());
            }
            // Any other job name, including "", only prints the valid range.
            default -> System.out.println("jobs are 1 to 12");
        }
    }

    /**
     * Like a Supplier but allowed to throw checked exceptions, so library calls can be handed to
     * attempt as lambdas.
     */
    private interface Attempt {
        Object run() throws Exception;
    }

    // What the code gives, or the error it raises.
    private static Object attempt(Attempt attempt) {
        // Callers get either the value or a "refused: ..." string and must tell them apart by
        // type, as size() does with instanceof Byte.
        try {
            return attempt.run();
        } catch (Exception | AssertionError e) {
            return "refused: " + e;
        }
    }

    /**
     * Wraps a Java value in an expression node that ignores its frame and returns the value, so
     * plain values can feed node-factory inputs; each call makes a new node.
     */
    private static LLVMExpressionNode constant(Object value) {
        return new LLVMExpressionNode() {
            @Override
            public Object executeGeneric(VirtualFrame frame) {
                return value;
            }
        };
    }

    private static Object intrinsic(String name, Object... arguments) {
        // Slot 0 stays null and the given arguments start at index 1: intrinsic("calloc", n, 8L)
        // builds [null, n, 8].
        LLVMExpressionNode[] args = new LLVMExpressionNode[arguments.length + 1];
        for (int i = 0; i < arguments.length; i++) {
            args[i + 1] = constant(arguments[i]);
        }
        // The intrinsic node is generated anew on each call and executed once with a null frame.
        return configuration.getCapability(LLVMIntrinsicProvider.class).generateIntrinsicNode(name, args).executeGeneric(null);
    }

    private static Object arithmetic(ArithmeticOperation operation, Object left, Object right) {
        // Always typed I64 whatever the operands, so pointers and longs can be mixed on either
        // side.
        return nodes.createScalarArithmeticOp(operation, PrimitiveType.I64, constant(left), constant(right)).executeGeneric(null);
    }

    private static Object syscall(long number, Object... arguments) {
        // Arrays.copyOf pads to exactly six arguments with null and drops any beyond six:
        // syscall(104) passes six nulls.
        Object[] a = Arrays.copyOf(arguments, 6);
        return configuration.getCapability(PlatformCapability.class).createSyscallNode(number).executeGeneric(a[0], a[1], a[2], a[3], a[4], a[5]);
    }

    private static Object object(LLVMPointer pointer) {
        // Only the object is kept and the pointer's own offset is dropped, so reads and writes
        // through read() and write() use offsets from the block start; a.increment(2) and a give
        // the same object.
        return ((LLVMManagedPointer) pointer).getObject();
    }

    private static LLVMManagedReadLibrary read(LLVMPointer pointer) {
        // Resolved uncached on every call, for the block object rather than the pointer.
        return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(object(pointer));
    }

    private static LLVMManagedWriteLibrary write(LLVMPointer pointer) {
        return LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(object(pointer));
    }

    // The size of the block as loads see it: the first offset whose byte is refused.
    private static long size(LLVMPointer pointer) {
        long size = 0;
        // Stops at the first offset whose byte read does not return a Byte: a block that gives
        // bytes 0 to 15 and refuses 16 measures 16.
        while (attempt(offset(pointer, size)) instanceof Byte) {
            size++;
        }
        return size;
    }

    private static Attempt offset(LLVMPointer pointer, long offset) {
        // The read happens only when the returned Attempt is run, at an offset from the block
        // start.
        return () -> read(pointer).readI8(object(pointer), offset);
    }

    private static String bytes(LLVMPointer pointer, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // These reads are not wrapped in attempt, so a refused byte ends the whole job.
            text.append(read(pointer).readI8(object(pointer), i)).append(' ');
        }
        return text.toString().trim();
    }
}
