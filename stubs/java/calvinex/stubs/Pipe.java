/*
 * Stand-in for one direction of the RFCOMM channel between the phone and the E2 (part of the E2
 * device stand-in): a queue of the writes. A read blocks until data is there and returns at most
 * what is left of the oldest write (as a socket read returns one received packet); available()
 * tells what is queued. Not a
 * java.io.Piped*Stream, so no thread owns it. Once closed, reads and writes fail.
 */
package calvinex.stubs;

import java.io.*;
import java.util.ArrayDeque;
import java.util.Arrays;

class Pipe {
    private static final int LIMIT = 64 * 1024; // bytes queued before a writer waits
    private final ArrayDeque<byte[]> packets = new ArrayDeque<>();
    private int pos;      // read position in the oldest write
    private int queued;
    private boolean closed;

    synchronized void put(byte[] b) throws IOException {
        while (!closed && queued > LIMIT) pause();
        if (closed) throw new IOException("socket closed");
        packets.add(b);
        queued += b.length;
        notifyAll();
    }

    /** The next whole write, waiting for it; null once closed. */
    synchronized byte[] take() throws InterruptedException {
        while (!closed && packets.isEmpty()) wait();
        return closed ? null : poll();
    }

    /** The next whole write if there is one. */
    synchronized byte[] poll() {
        byte[] b = packets.poll();
        if (b == null) return null;
        b = Arrays.copyOfRange(b, pos, b.length);
        queued -= b.length;
        pos = 0;
        notifyAll();
        return b;
    }

    synchronized int read(byte[] buf, int off, int len) throws IOException {
        while (!closed && packets.isEmpty() && len > 0) pause();
        if (closed) throw new IOException("socket closed");
        if (len == 0) return 0;
        byte[] head = packets.peek();
        int n = Math.min(len, head.length - pos);
        System.arraycopy(head, pos, buf, off, n);
        pos += n;
        queued -= n;
        if (pos == head.length) {
            packets.poll();
            pos = 0;
        }
        notifyAll();
        return n;
    }

    /**
     * The bytes queued. With none, waits up to 100 ms for some first: the time the app's
     * SystemClock.sleep between two polls gives the device on a phone, which Robolectric's clock does not.
     */
    synchronized int available() throws IOException {
        long end = System.currentTimeMillis() + 100;
        while (!closed && queued == 0 && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (closed) throw new IOException("socket closed");
        return queued;
    }

    private void pause() throws InterruptedIOException {
        try {
            wait();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    synchronized void close() {
        closed = true;
        packets.clear();
        notifyAll();
    }

    synchronized boolean isClosed() {
        return closed;
    }

    InputStream in() {
        return new InputStream() {
            public int read() throws IOException {
                byte[] one = new byte[1];
                Pipe.this.read(one, 0, 1);
                return one[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return Pipe.this.read(b, off, len);
            }

            public int available() throws IOException {
                return Pipe.this.available();
            }

            public void close() {
                Pipe.this.close();
            }
        };
    }

    OutputStream out() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                put(new byte[] {(byte) b});
            }

            public void write(byte[] b, int off, int len) throws IOException {
                if (len > 0) put(Arrays.copyOfRange(b, off, off + len));
            }

            public void close() {
                Pipe.this.close();
            }
        };
    }
}
