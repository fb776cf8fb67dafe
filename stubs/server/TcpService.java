// Stand-in for the bank switch that ApiUtils.TCPClient reaches (not part of this repository):
// a line service. It reads one ISO message (up to a line ending in "</isomsg>", or a single line),
// finds the customer account by the Aadhaar number and bank IIN it carries, and answers with the reply XML the app's XmlResponseParser reads, wrapped in
// <isomsg> ... </isomsg> lines (the client stops at the "</isomsg>" line). The reply's element
// and attribute names are app.strings.StringDecoder fragments, as the parser asks for them.
package server;

import app.strings.StringDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TcpService {

    private final State state;
    private final ServerSocket socket;

    public TcpService(State state, int port) throws Exception {
        this.state = state;
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread h = new Thread(() -> serve(client), "tcp-stand-in-client");
                    h.setDaemon(true);
                    h.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "tcp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            StringBuilder request = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                request.append(line).append('\n');
                if (line.trim().toLowerCase().endsWith("</isomsg>") || !request.toString().toLowerCase().contains("<isomsg")) break;
            }
            for (String line : reply(request.toString()).split("\n")) out.println(line);
            out.flush();
            // the client closes when it has read the last line
            client.setSoTimeout(5000);
            while (in.readLine() != null) {
                // drain until the client closes
            }
        } catch (Exception ignored) {
        } finally {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Outcome of the last request per Aadhaar number|IIN|amount, for follow-ups (MTI 0220). */
    private final Map<String, Map<String, String>> outcomes = new LinkedHashMap<>();

    /**
     * The reply to one ISO request (RequestBuilder's <field id=".." value=".."/> lines): a
     * withdrawal (processing code 010000) or Aadhaar Pay purchase (000000) debits the customer
     * account found by Aadhaar number and bank IIN; the reply carries MTI, 2, 3, 4, 11, 37 (RRN),
     * 38 (auth code), 39 (response code) and 54 (balance). A follow-up (0220) gets the outcome of
     * the last request for the same Aadhaar number, bank and amount.
     */
    String reply(String request) {
        Map<String, String> in = new LinkedHashMap<>();
        Matcher fm = Pattern.compile("<field\\s+id=\"(\\d+)\"\\s+value=\"([^\"]*)\"").matcher(request);
        while (fm.find()) in.put(fm.group(1), fm.group(2));
        String f2 = in.containsKey("2") ? in.get("2") : "";
        String iin = in.containsKey("32") ? in.get("32") : (f2.length() > 6 ? f2.substring(0, 6) : "");
        String aadhaar = in.containsKey("32") ? f2 : (f2.length() >= 12 ? f2.substring(f2.length() - 12) : f2);
        String f4 = in.containsKey("4") ? in.get("4") : "0";
        String key = aadhaar + "|" + iin + "|" + f4;
        Map<String, String> out;
        synchronized (this) {
            if ("0220".equals(in.get("0"))) {
                out = outcomes.containsKey(key) ? new LinkedHashMap<>(outcomes.get(key)) : new LinkedHashMap<>();
                if (out.isEmpty()) {
                    out.put("11", in.get("11"));
                    out.put("39", "25"); // original transaction not found
                }
                out.put("0", "0230");
            } else if ((out = confirmed(aadhaar, iin, in.get("11"), f4)) != null) {
                outcomes.put(key, out);
            } else {
                out = new LinkedHashMap<>();
                out.put("0", "0210");
                out.put("2", f2);
                out.put("3", in.get("3"));
                out.put("4", f4);
                out.put("11", in.get("11"));
                out.put("37", state.nextRrn());
                State.Account acc = state.account(aadhaar, iin);
                BigDecimal amount = BigDecimal.ZERO;
                try {
                    amount = new BigDecimal(f4.trim()).movePointLeft(2);
                } catch (Exception ignored) {
                }
                if (acc == null) {
                    out.put("39", "52"); // no account
                } else if (!in.containsKey("130") || in.get("130").isEmpty()) {
                    out.put("39", "U2"); // no biometric data
                } else if (acc.balance.compareTo(amount) < 0) {
                    out.put("39", "51"); // insufficient funds
                    out.put("54", balanceField(acc.balance));
                } else {
                    synchronized (state) {
                        acc.balance = acc.balance.subtract(amount);
                    }
                    out.put("38", String.format("%06d", Math.abs(out.get("37").hashCode()) % 1000000));
                    out.put("39", "00");
                    out.put("54", balanceField(acc.balance));
                }
                outcomes.put(key, out);
            }
        }
        StringBuilder sb = new StringBuilder("<isomsg>\n");
        sb.append('<').append(StringDecoder.decode(3)).append(' ').append(StringDecoder.decode(4)).append("=\"").append(out.get("0")).append("\">");
        sb.append('<').append(StringDecoder.decode(5)).append('>').append(out.get("0")).append("</").append(StringDecoder.decode(5)).append('>');
        for (Map.Entry<String, String> f : out.entrySet()) {
            if (f.getKey().equals("0") || f.getValue() == null) continue;
            sb.append('<').append(StringDecoder.decode(7)).append("/>");
            sb.append('<').append(StringDecoder.decode(8)).append(' ').append(StringDecoder.decode(9)).append("=\"").append(f.getKey())
                    .append("\" ").append(StringDecoder.decode(10)).append("=\"").append(f.getValue()).append("\"/>");
        }
        sb.append("</").append(StringDecoder.decode(3)).append(">\n</isomsg>");
        return sb.toString();
    }

    /**
     * The outcome of a withdrawal the server has already carried out when its transaction
     * confirmation (the DynamicURL) was posted: same Aadhaar number, bank, STAN (the server hands it
     * out with the transaction) and amount. The switch answers such a request with that outcome
     * instead of moving the money a second time; null when there is none.
     */
    private Map<String, String> confirmed(String aadhaar, String iin, String stan, String f4) {
        synchronized (state) {
            for (State.Member m : state.members) {
                for (State.Txn t : m.txns) {
                    if (!t.confirmed || t.aadhaar == null || !t.aadhaar.equals(aadhaar) || !iin.equals(t.iin) || stan == null
                            || !stan.equals(t.stan) || t.amount.movePointRight(2).longValue() != paise(f4)) continue;
                    Map<String, String> out = new LinkedHashMap<>();
                    out.put("0", "0210");
                    out.put("11", t.stan);
                    out.put("37", t.rrn);
                    out.put("38", t.authCode);
                    out.put("39", t.responseCode);
                    if (t.accountBalance != null) out.put("54", balanceField(t.accountBalance));
                    return out;
                }
            }
        }
        return null;
    }

    private static long paise(String f4) {
        try {
            return Long.parseLong(f4.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** ISO field 54: account type, amount type, currency, sign, then 12 digits of paise (chars 8..20). */
    static String balanceField(BigDecimal balance) {
        long paise = balance.movePointRight(2).longValue();
        return "1001356C" + String.format("%012d", Math.abs(paise));
    }

}
