// A plain stand-in for the metal detector (a device), speaking the app's wire protocol.
package detector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Holds a detector's settings and answers the app's GET and SET frames with INF (or ERR), sends the
 * live detections it is given and a TIME_SYNC to each new client, and checks the two
 * authentication exchanges against its token. Clients come over TCP on 127.0.0.1 or through
 * {@link #attach}. Framing is SERCOMM (DLE STX id SIZE payload CRC-16 DLE ETX) or MUPPET
 * (0x7E seq CRC-8 type SIZE payload); inside, a control header (control << 6 | group, 16-bit
 * command id) and the command's data.
 * Run alone: java -cp target/classes detector.DetectorStandIn port|0 SERCOMM|MUPPET [token],
 * then one line per live detection: tick angleHundredths snr green red targetId depth.
 */
public final class DetectorStandIn {

    /** Raw bytes from one client, in any chunking. */
    public interface Link { void receive(byte[] raw); }

    private static final int GET = 0, SET = 1, INF = 2, ERR = 3;
    private static final int GENERIC = 2, PRODUCT = 3;
    private static final int LEGACY_AUTHENTICATION = 0x01, SOFTWARE_VERSION = 0x03, HEADPHONE_STATUS = 0x0B,
            UNIQUE_SERIAL_NUMBER = 0x11, PRODUCT_TYPE = 0x14, OPERATING_MODE = 0x17, PRODUCT_MODEL = 0x18,
            REQUEST_NONCE = 0x19, MOBILE_AUTH_TOKEN = 0x1A, BACKLIGHT_MODE = 0x1B, BACKLIGHT_PRESETS = 0x1C,
            BATTERY_LEVEL = 0x1D, TONE_PITCH = 0x1E, DISCRIMINATION_MODE = 0x1F, LIVE_DETECTION = 0x20,
            APP_SENSITIVITY = 0x21, APP_VOLUME = 0x22, HARDWARE_VERSION = 0x23, TARGET_ANGLE = 0x9F, TIME_SYNC = 0xA8;
    private static final int DLE = 0x10, STX = 0x02, ETX = 0x03, MUPPET_START = 0x7E;
    private static final int SETTINGS_TYPE = 0xFF, STATUS_TYPE = 0xFD;
    private static final int MAX_LEVEL = 5, VALID_BACKLIGHT_MODES = 0x1F, VALID_DISCRIMINATIONS = 0x0F;
    private static final int LOGOUT = 0, NONCE = 1, HASH = 2;

    private final boolean sercomm;
    private final String token;
    private final SecureRandom random = new SecureRandom();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private int sequence;

    // Detector state. presets[mode] = {enabled, backlight brightness, LED brightness}, modes 0-4.
    private final int[][] presets = {{1, 80, 80}, {1, 20, 20}, {1, 50, 50}, {0, 50, 50}, {0, 50, 50}};
    private int backlightMode = 0, lastPreset = 0, discrimination = 0, operatingMode = 0;
    private int volume = 3, sensitivity = 3, tonePitch = 1, timebase = 0, tick = 0;
    private int validBacklightModes = VALID_BACKLIGHT_MODES;
    private float targetAngle = 0f;
    private byte[] lastDetection;
    private byte[] legacyNonce, mobileNonce;
    private byte sessionId;

    public DetectorStandIn(String framing, String token) {
        if (!"SERCOMM".equals(framing) && !"MUPPET".equals(framing)) {
            throw new IllegalArgumentException("framing must be SERCOMM or MUPPET: " + framing);
        }
        this.sercomm = "SERCOMM".equals(framing);
        this.token = token;
    }

    /** Listens on 127.0.0.1 (0 = any free port) with a daemon accept thread; returns the bound port. */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop, "detector-accept");
        return server.getLocalPort();
    }

    /** Stops listening and closes every client. */
    public void close() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) closeQuietly(s);
        clients.clear();
    }

    /** A client not over TCP: frames for it go to out, starting with a TIME_SYNC. */
    public Link attach(Consumer<byte[]> out) {
        Client c = new Client(out);
        clients.add(c);
        c.send(frame(timeSync()));
        return c;
    }

    /** Sends one LIVE_DETECTION to every client. */
    public void sendLiveDetection(int tick, int angleHundredths, int snr, int greenLeds, int redLeds, int targetId, int depth) {
        byte[] d = {(byte) tick, (byte) (angleHundredths >> 8), (byte) angleHundredths, (byte) snr,
                (byte) greenLeds, (byte) redLeds, (byte) ((targetId << 4) | (depth & 0x0F))};
        synchronized (this) {
            this.tick = tick & 0xFF;
            targetAngle = angleHundredths / 100f;
            lastDetection = d;
        }
        byte[] f = frame(inner(INF, LIVE_DETECTION, d));
        for (Client c : clients) c.send(f);
    }

    /** As a model without some backlight modes: bit m set = mode m valid. */
    public synchronized void setValidBacklightModes(int mask) { validBacklightModes = mask; }

    /** A preset changed on the detector itself: enabled 0/1, backlight and LED brightness 0-100. */
    public synchronized void setPreset(int mode, int enabled, int backlight, int led) { presets[mode] = new int[] {enabled, backlight, led}; }

    /** The payload now held for a command id, or null; for BACKLIGHT_PRESETS the last preset answered. */
    public synchronized byte[] value(int commandId) {
        switch (commandId) {
            case BACKLIGHT_MODE: {
                int[] p = presets[backlightMode];
                return bytes(backlightMode, p[1], p[2], validBacklightModes, enabledModes());
            }
            case BACKLIGHT_PRESETS: return bytes(lastPreset, presets[lastPreset][0], presets[lastPreset][1], presets[lastPreset][2]);
            case DISCRIMINATION_MODE: return bytes(discrimination, VALID_DISCRIMINATIONS);
            case OPERATING_MODE: return bytes(operatingMode);
            case APP_VOLUME: return bytes(volume, MAX_LEVEL);
            case APP_SENSITIVITY: return bytes(sensitivity, MAX_LEVEL);
            case TONE_PITCH: return bytes(tonePitch);
            case BATTERY_LEVEL: return bytes(2);                  // Full
            case PRODUCT_MODEL: return bytes(3);                  // 1-based: the third model
            case SOFTWARE_VERSION: return bytes(1, 0, 0, 0, 1);   // 1.0.0 build 1
            case HARDWARE_VERSION: return bytes(1);
            case UNIQUE_SERIAL_NUMBER: return "DS-0000000000001".getBytes(StandardCharsets.US_ASCII);
            case PRODUCT_TYPE: return bytes(0, 1, 0, 1, 0, 1);    // type 1, version 1, compatible 1
            case HEADPHONE_STATUS: return bytes(0);               // not connected
            case TARGET_ANGLE: return ByteBuffer.allocate(4).putFloat(targetAngle).array();
            case TIME_SYNC: return bytes(timebase, tick);
            case LIVE_DETECTION: return lastDetection == null ? null : lastDetection.clone();
            default: return null;
        }
    }

    /** Answers one request (control header + data): the reply's inner bytes, or null when none is due. */
    private synchronized byte[] answer(byte[] p) {
        if (p.length < 3) return null;
        int control = (p[0] >> 6) & 0x03, id = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
        byte[] d = Arrays.copyOfRange(p, 3, p.length);
        byte[] v;
        if (control == GET) v = get(id, d);
        else if (control == SET) v = set(id, d);
        else return null;
        return inner(v == null ? ERR : INF, id, v == null ? new byte[0] : v);
    }

    private byte[] get(int id, byte[] d) {
        switch (id) {
            case BACKLIGHT_PRESETS:
                if (d.length < 1 || (d[0] & 0xFF) > 4) return null;
                lastPreset = d[0];
                return value(id);
            case REQUEST_NONCE:
                if (token == null) return null;
                mobileNonce = randomBytes(32);
                sessionId = (byte) random.nextInt(256);
                byte[] r = Arrays.copyOf(mobileNonce, 33);
                r[32] = sessionId;
                return r;
            case LEGACY_AUTHENTICATION: return legacy(d);
            default: return value(id);
        }
    }

    private byte[] set(int id, byte[] d) {
        int v = d.length > 0 ? d[0] & 0xFF : -1;
        switch (id) {
            case BACKLIGHT_MODE:
                if (v < 0 || v > 4 || ((enabledModes() >> v) & 1) == 0) return null;
                backlightMode = v;
                break;
            case BACKLIGHT_PRESETS: {
                if (d.length != 4 || v < 0 || v > 4 || (d[1] & 0xFF) > 1 || (d[2] & 0xFF) > 100 || (d[3] & 0xFF) > 100) return null;
                if (v < 2 && d[1] == 0) return null;              // Day and Night stay enabled
                presets[v] = new int[] {d[1], d[2], d[3]};
                lastPreset = v;
                if (d[1] == 0 && backlightMode == v) backlightMode = 0;
                break;
            }
            case DISCRIMINATION_MODE:
                if (v < 0 || v > 3 || ((VALID_DISCRIMINATIONS >> v) & 1) == 0) return null;
                discrimination = v;
                break;
            case OPERATING_MODE: if (v < 0 || v > 1) return null; operatingMode = v; break;
            case APP_VOLUME: if (v < 0 || v > MAX_LEVEL) return null; volume = v; break;
            case APP_SENSITIVITY: if (v < 0 || v > MAX_LEVEL) return null; sensitivity = v; break;
            case TONE_PITCH: if (v < 0 || v > 2) return null; tonePitch = v; break;
            case TIME_SYNC: if (d.length != 2) return null; timebase = v; break;
            case MOBILE_AUTH_TOKEN: return mobileAuth(d);
            case LEGACY_AUTHENTICATION: return legacy(d);
            default: return null;
        }
        return value(id);
    }

    /** MOBILE_AUTH_TOKEN: token hash (32), publisher hash (32, not checked), session id; one try per nonce. */
    private byte[] mobileAuth(byte[] d) {
        if (token == null || mobileNonce == null || d.length != 65) return null;
        boolean ok = d[64] == sessionId && Arrays.equals(Arrays.copyOf(d, 32), digest("SHA-256", mobileNonce));
        mobileNonce = null;
        return ok ? new byte[0] : null;
    }

    /** LEGACY_AUTHENTICATION: LOGOUT, NONCE (-> 4-byte nonce) or HASH (group, MD5 of nonce + token). */
    private byte[] legacy(byte[] d) {
        if (token == null || d.length < 1) return null;
        switch (d[0]) {
            case LOGOUT:
                legacyNonce = null;
                return bytes(LOGOUT, d.length > 1 ? d[1] : 0);
            case NONCE:
                legacyNonce = randomBytes(4);
                byte[] r = new byte[5];
                r[0] = NONCE;
                System.arraycopy(legacyNonce, 0, r, 1, 4);
                return r;
            case HASH:
                if (legacyNonce == null || d.length != 18) return null;
                boolean ok = Arrays.equals(Arrays.copyOfRange(d, 2, 18), digest("MD5", legacyNonce));
                legacyNonce = null;
                return ok ? bytes(HASH, d[1]) : null;
            default: return null;
        }
    }

    private byte[] digest(String algorithm, byte[] nonce) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(nonce);
            return md.digest(token.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private int enabledModes() {
        int mask = 0;
        for (int m = 0; m < presets.length; m++) mask |= presets[m][0] << m;
        return mask;
    }

    private synchronized byte[] timeSync() {
        return inner(INF, TIME_SYNC, bytes(timebase, tick));
    }

    /** Control header (control << 6 | group, id MSB, id LSB) followed by the data. */
    private static byte[] inner(int control, int id, byte[] data) {
        boolean generic = id == LEGACY_AUTHENTICATION || id == SOFTWARE_VERSION || id == HARDWARE_VERSION
                || id == HEADPHONE_STATUS || id == UNIQUE_SERIAL_NUMBER || id == PRODUCT_TYPE;
        byte[] b = new byte[3 + data.length];
        b[0] = (byte) (control << 6 | (generic ? GENERIC : PRODUCT));
        b[1] = (byte) (id >> 8);
        b[2] = (byte) id;
        System.arraycopy(data, 0, b, 3, data.length);
        return b;
    }

    /** Frames inner bytes for the app: SERCOMM with every DLE after STX doubled up to the final DLE ETX, or MUPPET. */
    private byte[] frame(byte[] p) {
        int type = p.length >= 3 && p[1] == 0 && p[2] == LIVE_DETECTION ? STATUS_TYPE : SETTINGS_TYPE;
        if (sercomm) {
            byte[] body = new byte[p.length + 4];
            body[0] = (byte) type;
            body[1] = (byte) p.length;
            System.arraycopy(p, 0, body, 2, p.length);
            int crc = crc16(body, 0, p.length + 2);
            body[p.length + 2] = (byte) (crc >> 8);
            body[p.length + 3] = (byte) crc;
            byte[] out = new byte[2 * body.length + 4];
            int n = 0;
            out[n++] = DLE;
            out[n++] = STX;
            for (byte b : body) {
                out[n++] = b;
                if (b == DLE) out[n++] = DLE;
            }
            out[n++] = DLE;
            out[n++] = ETX;
            return Arrays.copyOf(out, n);
        }
        byte[] out = new byte[p.length + 6];
        out[0] = MUPPET_START;
        synchronized (this) {
            out[1] = (byte) sequence++;
        }
        out[2] = (byte) crc8(p);
        out[3] = (byte) type;
        out[4] = (byte) (p.length >> 8);
        out[5] = (byte) p.length;
        System.arraycopy(p, 0, out, 6, p.length);
        return out;
    }

    /** CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, not reflected, no final xor. */
    static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** CRC-8: poly 0x07, init 0x00. */
    static int crc8(byte[] b) {
        int crc = 0;
        for (byte x : b) {
            crc ^= x & 0xFF;
            for (int k = 0; k < 8; k++) crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
        }
        return crc;
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                OutputStream os = s.getOutputStream();
                Client c = new Client(f -> {
                    try {
                        os.write(f);
                        os.flush();
                    } catch (IOException e) {
                        closeQuietly(s);
                    }
                });
                sockets.add(s);
                clients.add(c);
                c.send(frame(timeSync()));
                daemon(() -> readLoop(s, c), "detector-client");
            }
        } catch (IOException closed) {
            // server closed
        }
    }

    private void readLoop(Socket s, Client c) {
        try (InputStream in = s.getInputStream()) {
            byte[] b = new byte[1024];
            for (int k; (k = in.read(b)) > 0; ) c.receive(Arrays.copyOf(b, k));
        } catch (IOException ignored) {
            // client gone
        } finally {
            clients.remove(c);
            sockets.remove(s);
            closeQuietly(s);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** One client: cuts the app's frames out of its bytes, answers them, and serialises writes to it. */
    private final class Client implements Link {
        private final Consumer<byte[]> out;
        private byte[] buf = new byte[256];
        private int n;
        private byte[] cut;   // inner bytes of the frame parse() just read, null when its CRC failed

        Client(Consumer<byte[]> out) { this.out = out; }

        synchronized void send(byte[] f) { out.accept(f); }

        @Override
        public void receive(byte[] raw) {
            byte[] reply;
            synchronized (this) {
                if (n + raw.length > buf.length) buf = Arrays.copyOf(buf, Math.max(2 * buf.length, n + raw.length));
                System.arraycopy(raw, 0, buf, n, raw.length);
                n += raw.length;
            }
            while ((reply = nextReply()) != null) send(frame(reply));
        }

        /** Answers the next complete frame in the buffer; null when more bytes are needed. */
        private byte[] nextReply() {
            while (true) {
                byte[] p;
                synchronized (this) {
                    int skip = 0;
                    while (skip < n && (buf[skip] & 0xFF) != (sercomm ? DLE : MUPPET_START)) skip++;
                    drop(skip);
                    int used = n == 0 ? 0 : sercomm ? parseSercomm() : parseMuppet();
                    if (used == 0) return null;
                    drop(used < 0 ? 1 : used);
                    p = used < 0 ? null : cut;
                }
                byte[] reply = p == null ? null : answer(p);
                if (reply != null) return reply;
            }
        }

        /**
         * As the app's parseOutput writes it: SIZE = unstuffed payload length, payload with each DLE
         * doubled, CRC-16 over (id, SIZE, payload), CRC bytes as they are.
         * Returns bytes used, 0 for more needed, -1 for no frame here.
         */
        private int parseSercomm() {
            if (n < 4) return 0;
            if (buf[1] != STX) return -1;
            int size = buf[3] & 0xFF, i = 4, k = 0;
            byte[] plain = new byte[size];
            while (k < size) {
                if (i >= n) return 0;
                if (buf[i] == DLE) {
                    if (i + 1 >= n) return 0;
                    if (buf[i + 1] != DLE) return -1;
                    i++;
                }
                plain[k++] = buf[i++];
            }
            if (n < i + 4) return 0;
            if (buf[i + 2] != DLE || buf[i + 3] != ETX) return -1;
            byte[] checked = new byte[size + 2];
            checked[0] = buf[2];
            checked[1] = buf[3];
            System.arraycopy(plain, 0, checked, 2, size);
            int crc = ((buf[i] & 0xFF) << 8) | (buf[i + 1] & 0xFF);
            cut = crc16(checked, 0, checked.length) == crc ? plain : null;
            return i + 4;
        }

        /** START seq CRC-8 type SIZE(2, big-endian) payload, CRC-8 over the payload. */
        private int parseMuppet() {
            if (n < 6) return 0;
            int size = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
            if (size > 1024) return -1;
            if (n < 6 + size) return 0;
            byte[] p = Arrays.copyOfRange(buf, 6, 6 + size);
            cut = crc8(p) == (buf[2] & 0xFF) ? p : null;
            return 6 + size;
        }

        private void drop(int k) {
            System.arraycopy(buf, k, buf, 0, n - k);
            n -= k;
        }
    }

    /** Runs alone: port, framing, optional token; each stdin line is one live detection. Serves until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: DetectorStandIn <port|0> <SERCOMM|MUPPET> [token]");
            System.exit(2);
        }
        DetectorStandIn detector = new DetectorStandIn(args[1], args.length > 2 ? args[2] : null);
        System.out.println("listening on " + detector.listen(Integer.parseInt(args[0])));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+");
            try {
                int[] v = new int[7];
                if (f.length != 7) throw new NumberFormatException();
                for (int i = 0; i < 7; i++) v[i] = Integer.parseInt(f[i]);
                detector.sendLiveDetection(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
            } catch (NumberFormatException e) {
                System.err.println("expected: tick angleHundredths snr green red targetId depth");
            }
        }
        Thread.currentThread().join();
    }
}
