/*
 * STAND-IN for the payment host (a server that cannot be had here). It listens on loopback
 * HostPort, reads 2-byte big-endian length + request, and answers 2-byte length + reply in one
 * write, keeping the connection open. A request "AUTH;<terminal id>;<amount>" is approved up to
 * the limit (an authorisation code computed from the request) and declined above it.
 *
 * Run: java stubs/HostStandIn.java [--ini baxi.ini] [--port N] [--limit ORE]
 * The port defaults to HostPort of the ini file. It runs until it is stopped.
 */

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HostStandIn {

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        Properties ini = new Properties();
        File iniFile = new File(opt.getOrDefault("--ini", "baxi.ini"));
        if (iniFile.exists()) try (Reader r = new FileReader(iniFile)) { ini.load(r); }
        int port = Integer.parseInt(opt.getOrDefault("--port", ini.getProperty("HostPort", "9670").trim()));
        int limit = Integer.parseInt(opt.getOrDefault("--limit", "100000"));
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            System.out.println("host: listening on port " + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, limit)).start();
            }
        }
    }

    static void serve(Socket client, int limit) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                byte[] request = new byte[in.readUnsignedShort()];
                in.readFully(request);
                String text = new String(request, StandardCharsets.ISO_8859_1);
                String reply = answer(text, limit);
                System.out.println("host: " + text + " -> " + reply);
                byte[] r = reply.getBytes(StandardCharsets.ISO_8859_1);
                byte[] buf = new byte[r.length + 2];
                buf[0] = (byte) (r.length >> 8);
                buf[1] = (byte) r.length;
                System.arraycopy(r, 0, buf, 2, r.length);
                out.write(buf);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("host: connection closed");
        }
    }

    static String answer(String request, int limit) {
        String[] f = request.split(";");
        if (f.length != 3 || !f[0].equals("AUTH")) return "ERROR " + request;
        int amount = Integer.parseInt(f[2].trim());
        if (amount > limit) return "DECLINED " + amount;
        return String.format("APPROVED %06d", Math.abs((f[1] + ";" + amount).hashCode()) % 1000000);
    }
}
