/*
 * Robolectric host stand-in for libGDX's native BufferUtils: direct buffers from the JVM, and the
 * copies done in Java. Offsets and counts of the copies are in bytes, counted from the start of
 * the destination buffer, as in the native code.
 */
package device;

import com.badlogic.gdx.utils.BufferUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

@Implements(BufferUtils.class)
public class ShadowBufferUtils {

    /**
     * Does nothing in this stub, because newDisposableByteBuffer's memory comes from the JVM and
     * is reclaimed by its garbage collector, whereas libGDX's native code frees it at once.
     */
    @Implementation
    protected static void freeMemory(ByteBuffer buffer) {
    }

    @Implementation
    protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
        return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
    }

    @Implementation
    protected static long getBufferAddress(Buffer buffer) {
        // Always 0 in this stub, unlike libGDX, which returns the address of the buffer's native
        // memory.
        return 0;
    }

    @Implementation
    public static void clear(ByteBuffer buffer, int numBytes) {
        ByteBuffer target = buffer.duplicate();
        target.clear();
        for (int i = 0; i < numBytes; i++) {
            target.put(i, (byte) 0);
        }
    }

    @Implementation
    protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
        write(bytes(src, offset * 4, numFloats * 4), dst, 0);
    }

    @Implementation
    protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        write(bytes(src, srcOffset, numBytes), dst, dstOffset);
    }

    /** numBytes of the source's memory from srcOffset, in native byte order. */
    private static ByteBuffer bytes(Object src, int srcOffset, int numBytes) {
        ByteBuffer all;
        if (src instanceof byte[]) {
            all = ByteBuffer.wrap((byte[]) src);
        } else if (src instanceof char[]) {
            all = allocate(((char[]) src).length * 2);
            all.asCharBuffer().put((char[]) src);
        } else if (src instanceof short[]) {
            all = allocate(((short[]) src).length * 2);
            all.asShortBuffer().put((short[]) src);
        } else if (src instanceof int[]) {
            all = allocate(((int[]) src).length * 4);
            all.asIntBuffer().put((int[]) src);
        } else if (src instanceof long[]) {
            all = allocate(((long[]) src).length * 8);
            all.asLongBuffer().put((long[]) src);
        } else if (src instanceof float[]) {
            all = allocate(((float[]) src).length * 4);
            all.asFloatBuffer().put((float[]) src);
        } else if (src instanceof double[]) {
            all = allocate(((double[]) src).length * 8);
            all.asDoubleBuffer().put((double[]) src);
        } else {
            all = bytesOf((Buffer) src);
        }
        ByteBuffer slice = all.duplicate().order(ByteOrder.nativeOrder());
        slice.position(srcOffset);
        slice.limit(srcOffset + numBytes);
        return slice.slice().order(ByteOrder.nativeOrder());
    }

    private static ByteBuffer allocate(int numBytes) {
        return ByteBuffer.allocate(numBytes).order(ByteOrder.nativeOrder());
    }

    /** The whole memory of a buffer, from its start to its capacity. */
    private static ByteBuffer bytesOf(Buffer buffer) {
        if (buffer instanceof ByteBuffer) {
            ByteBuffer all = ((ByteBuffer) buffer).duplicate();
            all.clear();
            return all;
        }
        ByteBuffer all;
        if (buffer instanceof FloatBuffer) {
            FloatBuffer source = ((FloatBuffer) buffer).duplicate();
            source.clear();
            all = allocate(source.capacity() * 4);
            all.asFloatBuffer().put(source);
        } else if (buffer instanceof ShortBuffer) {
            ShortBuffer source = ((ShortBuffer) buffer).duplicate();
            source.clear();
            all = allocate(source.capacity() * 2);
            all.asShortBuffer().put(source);
        } else if (buffer instanceof IntBuffer) {
            IntBuffer source = ((IntBuffer) buffer).duplicate();
            source.clear();
            all = allocate(source.capacity() * 4);
            all.asIntBuffer().put(source);
        } else if (buffer instanceof CharBuffer) {
            CharBuffer source = ((CharBuffer) buffer).duplicate();
            source.clear();
            all = allocate(source.capacity() * 2);
            all.asCharBuffer().put(source);
        } else if (buffer instanceof LongBuffer) {
            LongBuffer source = ((LongBuffer) buffer).duplicate();
            source.clear();
            all = allocate(source.capacity() * 8);
            all.asLongBuffer().put(source);
        } else {
            DoubleBuffer source = ((DoubleBuffer) buffer).duplicate();
            source.clear();
            all = allocate(source.capacity() * 8);
            all.asDoubleBuffer().put(source);
        }
        return all;
    }

    /** Writes the bytes into the destination's memory at dstOffset bytes from its start. */
    private static void write(ByteBuffer bytes, Buffer dst, int dstOffset) {
        if (dst instanceof ByteBuffer) {
            ByteBuffer target = ((ByteBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset);
            target.put(bytes);
        } else if (dst instanceof FloatBuffer) {
            FloatBuffer target = ((FloatBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset / 4);
            target.put(bytes.asFloatBuffer());
        } else if (dst instanceof ShortBuffer) {
            ShortBuffer target = ((ShortBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset / 2);
            target.put(bytes.asShortBuffer());
        } else if (dst instanceof IntBuffer) {
            IntBuffer target = ((IntBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset / 4);
            target.put(bytes.asIntBuffer());
        } else if (dst instanceof CharBuffer) {
            CharBuffer target = ((CharBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset / 2);
            target.put(bytes.asCharBuffer());
        } else if (dst instanceof LongBuffer) {
            LongBuffer target = ((LongBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset / 8);
            target.put(bytes.asLongBuffer());
        } else {
            DoubleBuffer target = ((DoubleBuffer) dst).duplicate();
            target.clear();
            target.position(dstOffset / 8);
            target.put(bytes.asDoubleBuffer());
        }
    }
}
