/*
 * Stand-in for the CALVINEX E2 headset camera (a device: not rebuilt): speaks the E2 protocol of
 * PROJECT.md over ShadowE2BluetoothSocket, one reply per command, each written whole.
 * Its card is a folder: <card>/video/ and <card>/audio/ hold the recordings (every plain file,
 * by name; date = mtime). Where the app leaves the device open:
 * - a refused command (word before ':' in `refused`) answers "<word> FAIL", a refused list "BUSY"
 *   (the app reads a list until OK/EMPTY/NO TCARD/BUSY);
 * - a command whose word is in `silent` gets no reply (a device that does not answer);
 * - start video/audio only when idle (status 0) with a card, stop only in that mode;
 * - LC_STOP_SEND_VIDEO while nothing is sent gets no reply (nobody would read it);
 * - a send of a missing file answers "LC_SEND_FILE FAIL";
 * - file data goes in 1000-byte writes (one app read each), sendPauseMillis apart.
 */
package calvinex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class E2Device {
    private static final Map<String, E2Device> attached = new ConcurrentHashMap<>();

    public final String address;
    public final File card;
    public volatile int status;              // 0 idle, 1 video, 2 audio, 3 USB, 4 transfer, 5 call
    public volatile int battery = 80;        // %
    public volatile long cardTotalKb = 16L * 1024 * 1024;
    public volatile long cardFreeKb = 12L * 1024 * 1024;
    public volatile String quality = "NORMAL";
    public volatile String version = "2.19";
    public volatile boolean busy, noCard;    // lists answer BUSY, NO TCARD
    public final Set<String> refused = ConcurrentHashMap.newKeySet();
    public final Set<String> silent = ConcurrentHashMap.newKeySet();
    public volatile long sendPauseMillis = 2;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private Link link;

    private E2Device(String address, File card) {
        this.address = address;
        this.card = card;
    }

    /** Switches a device on at this address, its card being the folder card. */
    public static E2Device attach(String address, File card) {
        E2Device d = new E2Device(address, card), old = attached.put(address, d);
        if (old != null) old.drop();
        return d;
    }

    public static E2Device find(String address) {
        return address == null ? null : attached.get(address);
    }

    /** Switches every device off (their connections end). */
    public static void detachAll() {
        for (E2Device d : new ArrayList<>(attached.values())) d.detach();
    }

    public void detach() {
        attached.remove(address, this);
        drop();
    }

    /** Bonds a device of that name with the phone's (Robolectric's) Bluetooth adapter. */
    public static BluetoothDevice bond(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice dev = adapter.getRemoteDevice(address);
        shadowOf(dev).setName(name);
        shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(dev);
        shadowOf(adapter).setBondedDevices(bonded);
        return dev;
    }

    /** attach + bond as "CALVINEX E2". */
    public static E2Device pair(String address, File card) {
        E2Device d = attach(address, card);
        bond(address, "CALVINEX E2");
        return d;
    }

    public synchronized boolean isConnected() {
        return link != null && link.isOpen();
    }

    private synchronized void drop() {
        if (link != null) link.close();
        link = null;
    }

    /** A new connection from the phone (ends the previous one). */
    synchronized Link connect() {
        drop();
        Link l = link = new Link();
        Thread t = new Thread(() -> serve(l), "E2Device " + address);
        t.setDaemon(true);
        t.start();
        return l;
    }

    private void serve(Link l) {
        try {
            for (String cmd = null; cmd != null || (cmd = l.next(false)) != null; ) {
                int c = cmd.indexOf(':');
                String word = c < 0 ? cmd : cmd.substring(0, c), arg = c < 0 ? "" : cmd.substring(c + 1);
                cmd = null;
                if (!word.matches("LC_SEND_(VIDEO|AUDIO)") || refused.contains(word)) {
                    String r = reply(word, arg);
                    if (r != null && !silent.contains(word)) l.say(r);
                } else try {
                    cmd = send(l, word.equals("LC_SEND_VIDEO") ? "video" : "audio", arg.split("@"));
                } catch (NumberFormatException | FileNotFoundException e) {
                    l.say("LC_SEND_FILE FAIL");
                }
            }
        } catch (IOException | InterruptedException e) {
            // connection gone
        } finally {
            l.close();
        }
    }

    private String reply(String word, String arg) {
        boolean list = word.equals("LC_GET_VIDEOLIST") || word.equals("LC_GET_AUDIOLIST");
        if (refused.contains(word)) return list ? "BUSY" : word + " FAIL";
        switch (word) {
            case "time": return "LC_SET_TIME OK";
            case "LC_GET_SOFTVER":
                return "StatusReport:" + version + "," + battery + "," + (noCard ? 0 : cardTotalKb) + ","
                        + (noCard ? 0 : cardFreeKb) + "," + quality;
            case "LC_GET_STATUS": return "STATUS:" + status;
            case "LC_START_VIDEO": return change(word, 0, 1);
            case "LC_STOP_VIDEO": return change(word, 1, 0);
            case "LC_START_AUDIO": return change(word, 0, 2);
            case "LC_STOP_AUDIO": return change(word, 2, 0);
            case "LC_SET_VIDEO_QTY":
                if (!arg.equals("NORMAL") && !arg.equals("GOOD")) return word + " FAIL";
                quality = arg;
                return word + " OK";
            case "LC_GET_VIDEOLIST": return list("video");
            case "LC_GET_AUDIOLIST": return list("audio");
            case "LC_DELE_VIDEO":
            case "LC_DELE_AUDIO":
                File f = file(word.equals("LC_DELE_VIDEO") ? "video" : "audio", arg);
                return f != null && f.delete() ? "LC_DELE_FILE OK" : "LC_DELE_FILE FAIL";
            case "LC_STOP_SEND_VIDEO": return null;
            default: return "UNKNOWN " + word;
        }
    }

    private synchronized String change(String word, int from, int to) {
        if (status != from || (noCard && to != 0)) return word + " FAIL";
        status = to;
        return word + " OK";
    }

    private File[] files(String sub) {
        File[] fs = new File(card, sub).listFiles(File::isFile);
        if (fs == null || noCard) return new File[0];
        Arrays.sort(fs);
        return fs;
    }

    private File file(String sub, String name) {
        for (File f : files(sub)) if (f.getName().equals(name)) return f;
        return null;
    }

    private String list(String sub) {
        if (noCard) return "NO TCARD";
        if (busy) return "BUSY";
        File[] fs = files(sub);
        if (fs.length == 0) return "EMPTY";
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fs.length; i++)
            sb.append(i).append('@').append(fs[i].getName()).append('@').append(fs[i].length()).append('@')
              .append(df.format(new Date(fs[i].lastModified()))).append(';');
        return sb.append("OK").toString();
    }

    /** Sends name@offset@count; returns a command other than the stop that came in meanwhile. */
    private String send(Link l, String sub, String[] a) throws IOException, InterruptedException {
        File f = file(sub, a[0]);
        long pos = a.length > 1 ? Long.parseLong(a[1]) : 0, count = a.length > 2 ? Long.parseLong(a[2]) : -1;
        if (f == null || pos < 0) throw new FileNotFoundException(a[0]);
        long end = count > 0 ? Math.min(f.length(), pos + count) : f.length();
        String other = null;
        int before = status;
        status = 4;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(pos);
            while (pos < end) {
                String cmd = other == null ? l.next(true) : null;
                if ("LC_STOP_SEND_VIDEO".equals(cmd)) {
                    l.say(cmd);
                    break;
                }
                if (cmd != null) other = cmd;
                byte[] chunk = new byte[(int) Math.min(1000, end - pos)];
                in.readFully(chunk);
                l.toApp.put(chunk);
                pos += chunk.length;
                if (pos < end) Thread.sleep(sendPauseMillis);
            }
        } finally {
            status = before;
        }
        return other;
    }

    /** One connection: a pipe each way. */
    class Link {
        final Pipe toApp = new Pipe(), toDevice = new Pipe();

        /** The next command (null when closed, or, polling, when none is there). */
        String next(boolean poll) throws InterruptedException {
            byte[] p = poll ? toDevice.poll() : toDevice.take();
            if (p == null) return null;
            String cmd = new String(p, StandardCharsets.UTF_8);
            received.add(cmd);
            return cmd;
        }

        void say(String reply) throws IOException {
            toApp.put(reply.getBytes(StandardCharsets.UTF_8));
        }

        boolean isOpen() {
            return !toApp.isClosed() && !toDevice.isClosed();
        }

        void close() {
            toApp.close();
            toDevice.close();
        }
    }
}
