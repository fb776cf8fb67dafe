// Stand-in for the app's back-end server (not part of this repository). One HTTP server:
//   POST /Service.asmx        SOAP 1.1 web service (namespace http://tempuri.org/), one sRequest parameter
//   POST /api/ValidateOTP     OTP validation (Retrofit, JSON), the URL the login reply hands out
//   POST /api/ValidateTransaction  transaction confirmation, the DynamicURL handed out per transaction
//   GET  /Logo1.png, /Logo.png     logos (small PNGs made here)
//   GET/POST /MoneyTransfer        the money transfer web page (member named by the MobileSession cookie)
// and, when asked, the TCP line service of ApiUtils.TCPClient. Every answer is computed from the
// state (State, loaded from members.properties) and the request. OTPs are written to standard output
// as "OTP for <mobile>: <otp>" in place of an SMS.
// Start: java -cp <classes> server.ServerMain [port, default 8090] [tcpPort]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ServerMain {

    public final State state;
    private final HttpServer http;
    private final Service service;
    private TcpService tcp;

    private ServerMain(State state, HttpServer http) {
        this.state = state;
        this.http = http;
        this.service = new Service(state);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ServerMain server = args.length > 1 ? start(port, Integer.parseInt(args[1])) : start(port);
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.getPort() + "/"
                + (server.tcp != null ? " and TCP port " + server.tcp.getPort() : ""));
    }

    /** Starts the HTTP server on port (0 = a free port) and returns the running instance. */
    public static ServerMain start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ServerMain server = new ServerMain(State.load(), http);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    /** Also starts the TCP line service on tcpPort (ApiUtils.TCPClient uses port 4). */
    public static ServerMain start(int port, int tcpPort) throws Exception {
        ServerMain server = start(port);
        server.tcp = new TcpService(server.state, tcpPort);
        server.tcp.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ : the value for the app's server_url setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The OTP issued last to this mobile number (the value the log line shows), or null. */
    public String lastOtp(String mobile) {
        return state.lastOtp(mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            String method = ex.getRequestMethod();
            if (method.equals("GET") && (path.equalsIgnoreCase("/Logo1.png") || path.equalsIgnoreCase("/Logo.png"))) {
                send(ex, 200, "image/png", logo(path.equalsIgnoreCase("/Logo1.png") ? 0xFF1565C0 : 0xFFEF6C00));
                return;
            }
            if (path.equalsIgnoreCase(Service.MONEY_TRANSFER_PATH)) {
                String form = method.equals("POST") ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) : null;
                send(ex, 200, "text/html; charset=utf-8",
                        service.moneyTransferPage(ex.getRequestHeaders().getFirst("Cookie"), form).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals("POST")) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equalsIgnoreCase("/Service.asmx")) {
                Service.SoapResult r = service.soap(body, base);
                send(ex, r.status, "text/xml; charset=utf-8", r.xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase(Service.OTP_PATH)) {
                send(ex, 200, "application/json; charset=utf-8", service.validateOtp(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase(Service.TXN_PATH)) {
                send(ex, 200, "application/json; charset=utf-8", service.validateTransaction(body).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    /** A 64x64 PNG: a filled circle of colour argb on white. */
    static byte[] logo(int argb) throws IOException {
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2, dy = y - size / 2;
                boolean in = dx * dx + dy * dy <= (size / 2 - 2) * (size / 2 - 2);
                int c = in ? argb : 0xFFFFFFFF;
                raw.write((c >> 16) & 0xFF);
                raw.write((c >> 8) & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
