/*
 * Each request body is parsed as JSON and recorded in received before anything else, so tests see
 * even the requests answered by failWith. handle then checks in order for a known
 * billingSessionId, a matching Bearer token, and then the path. Create numbers transactions TXN1,
 * TXN2 and so on, and status answers only a txnId created under the same session. Error replies
 * reuse the success keys, with orderId "error" and the message under upiId.
 */
package billing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the SDK's payment backend, a billing service that can't be had here: a plain HTTP
 * server on 127.0.0.1 (JDK HttpServer, a port the OS picks), written from what the SDK sends and
 * reads. It holds the billing sessions that a test registers, checks the Bearer token, creates a
 * transaction for each create request and answers its status. A payment stays unpaid unless the
 * test's own call marks the session paid or declined. For the tests and the example only.
 */
public final class StubBillingServer implements AutoCloseable {

    public static final String CREATE_PATH = "/payment/v1.0/createFormPaymentRequest";
    public static final String STATUS_PATH = "/payment/v1.0/getFormPaymentStatus";

    /** One request as the SDK sent it. */
    public static final class Received {
        public final String path;
        public final String authorization;
        public final JsonObject body;

        Received(String path, String authorization, JsonObject body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private static final class Session {
        final String token;
        final String amount;
        final String currency;
        final String payee;
        final String payeeName;
        volatile String status = "PENDING";
        volatile String message = "Awaiting payment";

        Session(String token, String amount, String currency, String payee, String payeeName) {
            this.token = token;
            this.amount = amount;
            this.currency = currency;
            this.payee = payee;
            this.payeeName = payeeName;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Transaction id to billing session id. */
    private final Map<String, String> transactions = new ConcurrentHashMap<>();
    private final AtomicInteger nextTxn = new AtomicInteger(1);
    public final List<Received> received = new CopyOnWriteArrayList<>();
    private volatile int failStatus;
    private volatile String failBody;

    public StubBillingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addSession(String id, String token, String amount, String currency,
                           String payee, String payeeName) {
        sessions.put(id, new Session(token, amount, currency, payee, payeeName));
    }

    public void markPaid(String sessionId) {
        sessions.get(sessionId).status = "PAID";
        sessions.get(sessionId).message = "Payment received";
    }

    public void markDeclined(String sessionId, String message) {
        sessions.get(sessionId).status = "FAILED";
        sessions.get(sessionId).message = message;
    }

    /** From now on every request gets this HTTP status and body, as a failing server would. */
    public void failWith(int status, String body) {
        failStatus = status;
        failBody = body;
    }

    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) if (r.path.equals(path)) list.add(r);
        return list;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject body = gson.fromJson(read(exchange.getRequestBody()), JsonObject.class);
        received.add(new Received(path, auth, body));
        if (failStatus != 0) {
            send(exchange, failStatus, failBody);
            return;
        }
        String sessionId = string(body, "billingSessionId");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        Map<String, Object> reply;
        if (session == null) {
            reply = error("422", null, "Unknown billing session");
        } else if (!("Bearer " + session.token).equals(auth)) {
            reply = error(null, "07", "Session expired");
        } else if (CREATE_PATH.equals(path)) {
            String txnId = "TXN" + nextTxn.getAndIncrement();
            transactions.put(txnId, sessionId);
            reply = transaction(session, txnId, "UPI".equals(string(body, "payMethod")));
        } else if (STATUS_PATH.equals(path) && sessionId.equals(transactions.get(string(body, "txnId")))) {
            reply = transaction(session, string(body, "txnId"), false);
        } else if (STATUS_PATH.equals(path)) {
            reply = error("422", null, "Unknown transaction");
        } else {
            send(exchange, 404, "");
            return;
        }
        send(exchange, 200, gson.toJson(reply));
    }

    /** The keys that the SDK reads: orderId is the reply's outcome, upiId its message. */
    private Map<String, Object> transaction(Session session, String txnId, boolean upi) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("orderId", "success");
        reply.put("upiId", session.message);
        reply.put("status", session.status);
        reply.put("txnId", txnId);
        Map<String, Object> txData = new LinkedHashMap<>();
        txData.put("transactionId", txnId);
        txData.put("amount", session.amount);
        txData.put("code", session.currency);
        reply.put("txData", txData);
        if (upi) {
            reply.put("intentUrl", "upi://pay?pa=" + encode(session.payee) + "&pn=" + encode(session.payeeName)
                    + "&am=" + encode(session.amount) + "&cu=" + encode(session.currency)
                    + "&tn=" + encode("Payment " + txnId) + "&tr=" + encode(txnId));
        }
        return reply;
    }

    private static Map<String, Object> error(String httpCode, String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("orderId", "error");
        reply.put("merchantId", httpCode);
        reply.put("sessionToken", code);
        reply.put("upiId", message);
        return reply;
    }

    private static String string(JsonObject body, String key) {
        return body != null && body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
