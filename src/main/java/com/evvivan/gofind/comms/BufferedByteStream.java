package com.evvivan.gofind.comms;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Circular byte buffer. When read equals write it can be either empty or full, and the empty flag
 * decides which.
 */
public class BufferedByteStream {

    private static final String TAG = BufferedByteStream.class.getSimpleName();

    private static final byte[] EMPTY = new byte[0];

    public static final int DEFAULT_BUFFER_SIZE = 1024;

    protected final int size;
    protected final byte[] buffer;
    protected final ByteBuffer appender;

    protected boolean overwrite;

    protected int read = 0;
    protected int write = 0;

    protected boolean empty = true;

    /**
     * Forward distance from read to write. Equal indices give size, not 0. For example, read 1000,
     * write 24, size 1024 gives -976 + 1024 = 48.
     */
    public static int getWrappedSize(int read, int write, int size) {
        int dist = (write - read);
        return dist > 0 ? dist : dist + size;
    }

    /**
     * True when index lies in the circular range [read, write), and for any index when read equals
     * write. For example, read 1000, write 24, index 5 gives max 1000 (read) and min 5 (index), so
     * it is true.
     */
    public static boolean intersects(int index, int read, int write) {
        if(read == write || index == read)
            return true;
        else if(index == write)
            return false;

        // index lies within the circular range [read, write) for exactly these orderings
        int n1 = Math.max(index, Math.max(read, write));
        int n2 = Math.min(index, Math.min(read, write));

        return ( (n1 == read  && n2 == index) ||
                 (n1 == write && n2 == read) ||
                 (n1 == index && n2 == write) );
    }

    /**
     * Brings any index into [0, size), even one several sizes out of range. size must be positive
     * or this never ends.
     */
    public int wrap(int index) {
        while(index < 0 || index >= size) {
            if(index < 0)
                index += size;
            else
                index -= size;
        }
        return index;
    }

    public BufferedByteStream() {
        this(DEFAULT_BUFFER_SIZE, true);
    }

    public BufferedByteStream(int size, boolean overwrite) {
        this.size = size;
        buffer = new byte[size];
        appender = ByteBuffer.allocate(size);
        this.overwrite = overwrite;
    }

    public BufferedByteStream(int size) {
        this(size, true);
    }

    public BufferedByteStream(boolean overwrite) {
        this(DEFAULT_BUFFER_SIZE, overwrite);
    }

    public void reset() {
        read = write = 0;
        empty = true;
    }

    public synchronized int availableForRead() {
        // Equal indices mean 0 bytes or size bytes, depending on the empty flag.
        return read == write ? (empty ? 0 : size) : ( read < write ? write - read : size - read + write);
    }

    public synchronized int availableForWrite() {
        return read == write ? (empty ? size : 0) : (read > write ? read - write : size - write + read);
    }

    public boolean overwrite() {
        return overwrite;
    }

    protected synchronized void moveRead(int offset) {
        // Moving past everything readable marks the buffer empty and snaps read onto write.
        empty = offset >= availableForRead();

        if(empty)
            read = write;
        else {
            read += offset;

            if(read >= size)
                read -= size;
        }
    }

    /**
     * Out-of-range targets and the current position are ignored. The offset wraps: read 1020, pos
     * 4, size 1024 gives offset 8.
     */
    protected synchronized void moveReadTo(int pos) {

        if(pos == read || pos < 0 || pos >= size)
            return;

        int offset = pos - read;

        if(offset < 0)
            offset += size;

        moveRead(offset);
    }

    protected synchronized void moveWrite(int offset) {

        // ... but still need to move "read" to first available byte in current buffer i.e. "write"
        boolean overwriting = offset >= availableForWrite();

        if( (write += offset) >= size)
            write -= size;

        if(overwriting)
            read = write;

        empty = !(offset > 0);
    }

    /**
     * Returns false only when overwrite is off and data exceeds the free space. In overwrite mode
     * the oldest bytes are lost instead.
     */
    public synchronized boolean write(byte[] data) {

        boolean overwriting = data.length > availableForWrite();

        // A refused write leaves the buffer as it was.
        if(empty && data.length > 0 && (overwrite || !overwriting))
            empty = false;

        if(overwriting && !overwrite) {
            Log.w(TAG, "Overwrite set to false, and trying to write byte[] larger than available space");
            return false;
        }

        // iterate data & write to buffer
        for (byte b : data) {
            buffer[write] = b;

            if (++write >= size)    // wrap if necessary
                write = 0;
        }

        if(overwriting) {
            Log.w(TAG, "writing byte[] larger than available space, consider increasing size of buffer if this occurs frequently.");
            // Data longer than the buffer wraps more than once. Pulling read onto write, with
            // empty false, leaves the buffer full of the newest size bytes.
            read = write;
        }

        return true;
    }

    public synchronized byte[] readAvailable() {

        byte[] buf;

        // if both pointers point to the same location, AND empty flag is true, then either no bytes have been written, OR bytes have been read, in which case data should be available, otherwise no data is available for reading
        if(!empty) {
            // need to consider the wrapping of indices around the end/beginning of the buffer
            if(write <= read) {
                // Wrapped length, for example size 1024, read 1000, write 24 gives 48. A full
                // buffer (write equals read) gives size.
                buf = new byte[buffer.length - read + write];

                // copy bytes
                appender.clear();

                // appender has capacity size, so both segments always fit.
                appender.put(buffer, read, buffer.length - read);  // write right-side to appender
                appender.put(buffer, 0, write);                    // write left-side to appender

                appender.position(0);
                appender.get(buf);

            } else {
                // direct copy
                buf = Arrays.copyOfRange(buffer, read, write);
            }

            // adjust read pointer
            moveRead(buf.length);

            empty = read == write;

            return buf;
        }

        return EMPTY;
    }

    /**
     *
     * @param dst destination buffer where bytes will be copied to
     * @return <b>int</b> representing number of bytes read
     *
     */
    public synchronized int read(byte[] dst) {

        int bytes = 0;

        if(dst == null || dst.length == 0 || empty)
            return bytes;

        // Copies min(dst.length, available) bytes.
        int available = availableForRead();

        for(int ix = 0; ix < dst.length && ix < available; ix++) {
            dst[ix] = buffer[this.read];

            if(++this.read >= size)
                this.read = 0;
        }

        empty = this.read == write;

        return available >= dst.length ? dst.length : available;
    }

    /**
     *
     * @param pos index of position <b>AFTER</b> the last byte to copy to destination buffer ("read" pointer)
     * @return <b>byte[]</b> buffer containing all bytes read, or empty byte-array if nothing could be read, <b>NOT</b> null
     */
    public synchronized byte[] read(int pos) {
        // pos is exclusive. A length of 0 or less wraps, so pos equal to read asks for the whole
        // buffer, and read 1000, pos 8 gives 32.
        int len = pos - read;
        byte[] buf = EMPTY;

        if(len <= 0)
            len += size;

        if(!empty && len <= availableForRead()) {
            buf = new byte[len];

            if (read(buf) != len)
                Log.w(TAG, "WARNING: read(int): calculated length is different to value return by read(byte[length]). This shouldn't happen, there must be an issue with implementation");
        }

        return buf;
    }


    /**
     * pos is an absolute index into the backing array, not an offset from read.
     */
    public synchronized byte peekByte(int pos) {
        return buffer[pos];
    }

    public synchronized int peekUByte(int pos) {
        return peekByte(pos) & 0xff;
    }

    public synchronized int peekUShort(int pos) {
        // The high byte is at pos and the low byte at the next index, which wraps to 0 at the last
        // slot.
        return (pos == size - 1) ? peekUByte(pos) << 8 | peekUByte(0) : peekUByte(pos) << 8 | peekUByte(pos + 1);
    }

    public int find(byte b) {
        return findFrom(b, read);
    }

    /**
     * Returns the absolute index of the first match from start up to write, or -1. start must lie
     * in the readable range.
     */
    public int findFrom(byte b, int start) {
        if(empty || !intersects(start))
            return -1;
        else if(buffer[start] == b)
            return start;

        int ix = wrap(start + 1);

        while(ix != write) {
            if(buffer[ix] == b)
                return ix;
            ix = wrap(ix + 1);
        }
        return -1;
    }

    public boolean intersects(int index) {
        return !empty && intersects(index, read, write);
    }
}
