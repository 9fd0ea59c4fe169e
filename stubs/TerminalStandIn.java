/*
 * STAND-IN for the card-payment terminal (a device, not rebuilt here). It speaks DFS13 to the
 * library as a terminal would: over TCP it connects to the library's SocketListenerPort on
 * loopback (2-byte big-endian length + frame); over a serial device (--serial PATH) it frames
 * each DFS13 frame as STX, frame, ETX, LRC and answers ACK/NAK. Every answer is computed from the
 * request: amounts, operator IDs, admin codes, TLD tags, track data and BIB data.
 *
 * Run: java stubs/TerminalStandIn.java [--ini baxi.ini] [--port N] [--serial PATH]
 *      [--tid TID] [--card TRACK2] [--issuer N]
 * The port defaults to SocketListenerPort of the ini file. It runs until it is stopped.
 */

import java.io.*;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class TerminalStandIn {

    static final byte STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15, US = 0x1F, RS = 0x1E;

    final BlockingDeque<byte[]> frames = new LinkedBlockingDeque<>();
    final BlockingQueue<Byte> linkAnswers = new LinkedBlockingQueue<>();
    OutputStream out;
    boolean serial;

    String tid = "12345678";
    String track2 = "4571999999990123=2512";
    int issuer = 3;
    boolean terminalReady;
    boolean ecrBank;
    int session = 1, sequence = 100000;
    String lastLocalMode = "  ";
    int reconciledCount, reconciledTotal;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        Properties ini = new Properties();
        File iniFile = new File(opt.getOrDefault("--ini", "baxi.ini"));
        if (iniFile.exists()) try (Reader r = new FileReader(iniFile)) { ini.load(r); }
        TerminalStandIn t = new TerminalStandIn();
        t.tid = opt.getOrDefault("--tid", t.tid);
        t.track2 = opt.getOrDefault("--card", t.track2);
        t.issuer = Integer.parseInt(opt.getOrDefault("--issuer", "3"));
        if (opt.containsKey("--serial")) {
            t.runSerial(opt.get("--serial"));
        } else {
            t.runTcp(Integer.parseInt(opt.getOrDefault("--port", ini.getProperty("SocketListenerPort", "6001").trim())));
        }
    }

    // ---------------------------------------------------------------- transports

    void runTcp(int port) throws Exception {
        Thread worker = new Thread(this::work);
        worker.setDaemon(true);
        worker.start();
        while (true) {
            Socket socket;
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                Thread.sleep(100);
                continue;
            }
            log("connected to port " + port);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (this) { out = socket.getOutputStream(); }
            try {
                while (true) {
                    int len = in.readUnsignedShort();
                    byte[] frame = new byte[len];
                    in.readFully(frame);
                    if (len > 0) received(frame);
                }
            } catch (IOException e) {
                log("connection closed");
            }
            socket.close();
            Thread.sleep(1000);
        }
    }

    void runSerial(String device) throws Exception {
        InputStream in = new FileInputStream(device);
        out = new FileOutputStream(device);
        serial = true;
        Thread worker = new Thread(this::work);
        worker.setDaemon(true);
        worker.start();
        log("serial " + device);
        ByteArrayOutputStream frame = null;
        int b;
        while ((b = in.read()) >= 0) {
            if (frame == null) {
                if (b == STX) frame = new ByteArrayOutputStream();
                else if (b == ACK || b == NAK) linkAnswers.add((byte) b);
            } else if (b == ETX) {
                int lrc = in.read();
                byte[] body = frame.toByteArray();
                frame = null;
                boolean ok = lrc == (lrc(body) & 0xFF);
                synchronized (this) { out.write(ok ? ACK : NAK); out.flush(); }
                if (ok) received(body);
            } else {
                frame.write(b);
            }
        }
    }

    static byte lrc(byte[] body) {
        byte l = 0;
        for (byte b : body) l ^= b;
        return (byte) (l ^ ETX);
    }

    void received(byte[] frame) {
        log("<- " + show(frame));
        frames.add(frame);
    }

    synchronized void write(byte[] frame) throws IOException {
        log("-> " + show(frame));
        if (serial) {
            for (int attempt = 0; attempt < 4; attempt++) {
                linkAnswers.clear();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                buf.write(STX);
                buf.write(frame);
                buf.write(ETX);
                buf.write(lrc(frame));
                out.write(buf.toByteArray());
                out.flush();
                try {
                    Byte answer = linkAnswers.poll(2, TimeUnit.SECONDS);
                    if (answer != null && answer == ACK) return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            throw new IOException("no ACK");
        }
        byte[] buf = new byte[frame.length + 2];
        buf[0] = (byte) (frame.length >> 8);
        buf[1] = (byte) frame.length;
        System.arraycopy(frame, 0, buf, 2, frame.length);
        out.write(buf);
        out.flush();
    }

    // ---------------------------------------------------------------- dialogue

    void work() {
        while (true) {
            try {
                handle(frames.take());
            } catch (Exception e) {
                log("job failed: " + e);
            }
        }
    }

    byte[] next(long ms) throws InterruptedException {
        return frames.poll(ms, TimeUnit.MILLISECONDS);
    }

    /** Sends a frame and waits for the ECR's standard response; other frames wait their turn. */
    void sendAwaitAck(String frame) throws Exception {
        write(bytes(frame));
        List<byte[]> other = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        byte[] f;
        while ((f = next(end - System.currentTimeMillis())) != null && f[0] != '[') other.add(f);
        for (int i = other.size() - 1; i >= 0; i--) frames.addFirst(other.get(i));
    }

    void handle(byte[] f) throws Exception {
        String s = str(f);
        switch (f[0]) {
        case 'a':
            terminalReady = (f[49] & 0x08) != 0;
            write(bytes("c" + tld("1002", tid) + tld("1003", "SITE" + tid.substring(tid.length() - 4))
                    + tld("1004", "3001") + tld("1005", "0101") + tld("1010", "SN" + tid)));
            ecrBank = true;
            sendAwaitAck("C000");
            break;
        case 'Q': {
            String operId = s.substring(21, 25);
            int total = Integer.parseInt(s.substring(27, 38));
            if (f[26] == '3') total += Integer.parseInt(s.substring(39, 50));
            String hostData = s.length() > 62 ? s.substring(62).split("\u001c", 2)[0] : "";
            accept();
            sendAwaitAck("A1" + "0101" + "BEL\\P " + amount(total));
            boolean approved = true;
            String hostAnswer = "";
            if (hostData.startsWith("ONLINE")) {
                hostAnswer = online("AUTH;" + tid + ";" + total);
                approved = hostAnswer.startsWith("APPROVED");
            }
            sendAwaitAck("B  *" + receipt("KJ\\P " + operId, amount(total), hostAnswer));
            if (approved) {
                reconciledCount++;
                reconciledTotal += total;
            }
            end(approved, total, track2, true);
            break;
        }
        case 'R': {
            String track = s.substring(3);
            accept();
            sendAwaitAck("A1" + "0102" + "KORT " + masked(track));
            end(true, 0, track, true);
            break;
        }
        case 'S': {
            int code = ((f[25] & 0xFF) << 8) | (f[26] & 0xFF);
            accept();
            if (code == 0x3130) {
                sendAwaitAck("I02" + "20000000" + "ANTALL;" + reconciledCount + ";SUM;" + reconciledTotal);
                reconciledCount = 0;
                reconciledTotal = 0;
            } else if (code == 0x313D) {
                sendAwaitAck("E" + lastLocalMode);
            } else if (code == 0x313C) {
                sendAwaitAck("B  *KOPI\n" + lastLocalMode);
            } else if (code != 0x3132) {
                sendAwaitAck("A1" + "0103" + "ADMIN " + Integer.toHexString(code).toUpperCase());
            }
            end(code != 0x3132, 0);
            break;
        }
        case (byte) 0xAA: {
            accept();
            if (f[1] == ' ') {
                sendAwaitAck("A1" + "0104" + "BIB ADMIN " + s.substring(2, 8) + " " + s.substring(8, 10));
                end(true, 0);
            } else {
                int total = Integer.parseInt(s.substring(8, 19));
                sendAwaitAck("A1" + "0105" + "BIB " + s.charAt(1) + " " + amount(total));
                end(true, total, track2, true);
            }
            break;
        }
        case 'I':
            sendData(s);
            break;
        default:
            // standard responses outside a wait and anything else are ignored
        }
    }

    void sendData(String s) throws Exception {
        String code = s.substring(1, 3);
        String field = s.length() > 11 ? s.substring(11) : "";
        boolean bank = ecrBank || code.equals("08") || code.equals("0:")
                || ((code.equals("19") || code.equals("1<")) && field.length() > 0 && (field.charAt(0) == '2' || field.charAt(0) == '3'));
        accept();
        ecrBank = bank;
        if (code.equals("19")) {
            String tag = field.substring(0, 4);
            if (tag.equals("3000")) {
                cardInfoAll();
                return;
            }
            String wanted = field.length() > 11 ? field.substring(10, field.length() - 1) : "";
            sendAwaitAck("I1:" + "20000000" + tld(tag, value(tag)) + answers(wanted));
        } else if (code.equals("08")) {
            sendAwaitAck("I09" + "20000000" + token(track2));
        } else if (code.equals("0:")) {
            sendAwaitAck("I0;" + "20000000" + token(track2) + ";" + issuer);
        }
        if (bank) end(true, 0);
    }

    /** Card info for a card held in the terminal, then display text 1011 asking for its data. */
    void cardInfoAll() throws Exception {
        String pan = track2.split("=")[0];
        sendAwaitAck("I1:" + "20000000" + tld("3000", "") + tld("3001", masked(track2)) + tld("3002", String.valueOf(issuer))
                + tld("3003", "578") + tld("3004", "0") + tld("3005", "0") + tld("3009", track2)
                + tld("3011", "0000") + tld("3012", "BANK" + pan.substring(0, 4)));
        byte[] f;
        while ((f = next(1500)) != null) {
            String s = str(f);
            if (!s.startsWith("I19")) {
                frames.addFirst(f);
                break;
            }
            accept();
            sendAwaitAck("I1:" + "20000000" + tld("2000", "VAS" + issuer) + answers(s.substring(21, s.length() - 1)));
        }
        sendAwaitAck("A1" + "1011" + "TAST KORTDATA");
        f = next(10000);
        if (f != null && f[0] == 'R') handle(f);
        else {
            if (f != null) frames.addFirst(f);
            end(false, 0);
        }
    }

    /** One TLD element for each four digit tag asked for. */
    String answers(String wanted) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 4 <= wanted.length(); i += 4) b.append(tld(wanted.substring(i, i + 4), value(wanted.substring(i, i + 4))));
        return b.toString();
    }

    String value(String tag) {
        switch (tag) {
        case "1002": return tid;
        case "1010": return "SN" + tid;
        case "2001": return "CUST" + track2.substring(track2.indexOf('=') - 4, track2.indexOf('='));
        case "2003": return "00";
        case "3002": return String.valueOf(issuer);
        default: return "V" + tag;
        }
    }

    /** Sends the request to the payment host through the ECR and returns the host's answer. */
    String online(String request) throws Exception {
        sendAwaitAck("I10" + "20000000" + "00000" + request);
        byte[] f;
        while ((f = next(20000)) != null) {
            String s = str(f);
            if (s.startsWith("I11")) {
                write(bytes("[00]"));
                return s.substring(11);
            }
            if (s.startsWith("I15")) {
                write(bytes("[00]"));
                return "HOST ERROR";
            }
        }
        return "NO HOST ANSWER";
    }

    void accept() throws IOException {
        write(bytes("[00]"));
        ecrBank = true;
    }

    void end(boolean accepted, int total) throws Exception {
        end(accepted, total, track2, false);
    }

    /**
     * Ends a bank-mode job with a local mode result, then terminal ready if asked for. The result of
     * a financial job is kept as the last financial result.
     */
    void end(boolean accepted, int total, String track, boolean financial) throws Exception {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        session++;
        sequence++;
        String body = (accepted ? "  " : "!0") + String.format("%02d", issuer) + masked(track)
                + ";" + stamp + ";0;" + String.format("%04d", session) + ";" + sequence + ";" + String.format("%06d", sequence % 1000000)
                + ";" + total + ";" + (accepted ? "0;" : "1;05") + ";0;0;" + tid + ";MERCHANT1;VISA;" + (accepted ? "00" : "05")
                + ";0000;A0000000031010;0000000000;E800;0001;;;987654321;BANK;" + token(track) + ";1";
        if (financial) lastLocalMode = body;
        sendAwaitAck("D" + body);
        ecrBank = false;
        if (terminalReady) sendAwaitAck("I1=20000000");
    }

    // ---------------------------------------------------------------- helpers

    static String tld(String tag, String value) {
        return tag + "\u001f" + String.format("%04d", value.length()) + "\u001f" + value + "\u001e";
    }

    static String masked(String track) {
        String pan = track.split("=")[0];
        return "************" + pan.substring(Math.max(0, pan.length() - 4));
    }

    static String token(String track) {
        return String.format("%08X", track.split("=")[0].hashCode());
    }

    static String amount(int ore) {
        return String.format("%d,%02d", ore / 100, ore % 100);
    }

    static String receipt(String title, String amount, String hostAnswer) {
        return title + "\nBEL\\P " + amount + (hostAnswer.isEmpty() ? "" : "\n" + hostAnswer) + "\n";
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static String str(byte[] f) {
        return new String(f, StandardCharsets.ISO_8859_1);
    }

    static String show(byte[] f) {
        StringBuilder b = new StringBuilder();
        for (byte x : f) b.append(x >= 0x20 && x < 0x7F ? String.valueOf((char) x) : String.format("<%02X>", x & 0xFF));
        return b.toString();
    }

    static void log(String s) {
        System.out.println("terminal: " + s);
        System.out.flush();
    }
}
