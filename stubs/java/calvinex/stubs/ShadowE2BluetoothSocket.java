/*
 * Stand-in for the phone's RFCOMM link to the E2 (part of the E2 device stand-in): a Robolectric
 * shadow of android.bluetooth.BluetoothSocket, registered for the whole run in
 * robolectric.properties (shadows=calvinex.stubs.ShadowE2BluetoothSocket). connect() reaches the
 * E2Device attached at the socket's remote address, or fails with an IOException as an
 * unreachable device does; the streams are Pipe's, usable from any thread; close() ends the link.
 */
package calvinex.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BluetoothSocket.class)
public class ShadowE2BluetoothSocket {
    @RealObject private BluetoothSocket real;
    private volatile E2Device.Link link;
    private volatile boolean closed;

    @Implementation
    protected void connect() throws IOException {
        if (closed) throw new IOException("socket closed");
        BluetoothDevice dev = real.getRemoteDevice();
        E2Device e2 = E2Device.find(dev == null ? null : dev.getAddress());
        if (e2 == null) throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        link = e2.connect();
        if (closed) link.close();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().toApp.in();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().toDevice.out();
    }

    @Implementation
    protected boolean isConnected() {
        E2Device.Link l = link;
        return !closed && l != null && l.isOpen();
    }

    @Implementation
    protected void close() throws IOException {
        closed = true;
        E2Device.Link l = link;
        if (l != null) l.close();
    }

    private E2Device.Link connected() throws IOException {
        E2Device.Link l = link;
        if (l == null) throw new IOException("socket not connected");
        return l;
    }
}
