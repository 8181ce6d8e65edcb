// Stand-in for the ride-hailing backend, used to run the app locally: a WebSocket server on 127.0.0.1
// speaking sub-protocol splyt-protocol (request/response/push JSON envelope), with dispatch commands
// read from standard input or passed to command(String).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

public final class StandInServer {
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch started = new CountDownLatch(1);
    private final Backend backend;
    private final Socket socket;
    private volatile Exception startError;
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "stand-in flusher");
        thread.setDaemon(true);
        return thread;
    });
    private Set<WebSocket> queued = Set.of();

    /** args[0]: port (0 = any free port); args[1]: data file, default stubs/server/data.json. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        log("listening on ws://127.0.0.1:" + server.port() + "/");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) server.command(line);
        }
        new CountDownLatch(1).await();
    }

    /** Starts a server on 127.0.0.1 and returns once it listens. */
    public static StandInServer start(int port, Path data) throws IOException, InterruptedException {
        StandInServer server = new StandInServer(port, data);
        server.socket.start();
        server.started.await();
        if (server.startError != null) throw new IOException("cannot listen on port " + port, server.startError);
        server.flusher.scheduleAtFixedRate(server::flushStuckWrites, 200, 200, TimeUnit.MILLISECONDS);
        return server;
    }

    private StandInServer(int port, Path data) throws IOException {
        socket = new Socket(port);
        backend = new Backend(data, socket::isConnected);
    }

    public int port() {
        return socket.getPort();
    }

    public void stop() {
        flusher.shutdownNow();
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A dispatch command, as typed on standard input: offer [lat lng], withdraw, cancel, change. */
    public void command(String line) {
        log(backend.command(line));
        sendPushes();
    }

    /** The methods of the requests received so far, in order. */
    public List<String> receivedMethods() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static synchronized void log(String line) {
        System.out.println(line);
    }

    private void onRequest(WebSocket conn, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            log("not a JSON object: " + text);
            return;
        }
        String method = Backend.str(msg, "method");
        if (!"request".equals(Backend.str(msg, "type")) || method == null) {
            log("ignored " + Backend.str(msg, "type") + " message");
            return;
        }
        received.add(method);
        log("request " + method);
        JsonElement data = msg.get("data");
        JsonObject reply = Backend.obj("type", "response", "id", msg.get("id"));
        try {
            JsonObject result = backend.handle(conn.getAttachment(), method, data != null && data.isJsonObject()
                    ? data.getAsJsonObject() : new JsonObject());
            reply.addProperty("success", true);
            reply.add("data", result);
        } catch (Backend.ApiError e) {
            log("error " + e.errgr + "/" + e.errno + " " + e.getMessage());
            reply.addProperty("success", false);
            reply.add("error", Backend.obj("errno", e.errno, "errgr", e.errgr, "message", e.getMessage()));
        } catch (RuntimeException e) {
            log("error in " + method + ": " + e);
            reply.addProperty("success", false);
            reply.add("error", Backend.obj("errno", 1007, "errgr", 400, "message", "bad request: " + e.getMessage()));
        }
        conn.send(gson.toJson(reply));
        sendPushes();
    }

    /**
     * Java-WebSocket's selector thread can lose the write demand of a reply sent while it finishes
     * the previous write (two requests answered back to back), and the reply then waits for the next
     * frame sent on that connection. A connection whose data stays queued from one look to the next
     * gets a ping, which raises the demand again.
     */
    private void flushStuckWrites() {
        Set<WebSocket> stillQueued = new HashSet<>();
        for (WebSocket conn : socket.getConnections()) {
            if (conn.isOpen() && conn.hasBufferedData()) {
                if (queued.contains(conn)) conn.sendPing();
                else stillQueued.add(conn);
            }
        }
        queued = stillQueued;
    }

    private void sendPushes() {
        for (Backend.Push push : backend.drainPushes()) {
            String text = gson.toJson(Backend.obj("type", "push", "method", push.method(), "data", push.data()));
            int sent = 0;
            for (WebSocket conn : socket.getConnections()) {
                Backend.Client client = conn.getAttachment();
                if (conn.isOpen() && client != null && push.driverId().equals(client.driverId)) {
                    conn.send(text);
                    sent++;
                }
            }
            log("push " + push.method() + " to " + sent + " socket(s)");
        }
    }

    private final class Socket extends WebSocketServer {
        Socket(int port) {
            // The empty protocol also admits clients that ask for no sub-protocol.
            super(new InetSocketAddress("127.0.0.1", port), List.of(new Draft_6455(Collections.emptyList(),
                    List.of(new Protocol("splyt-protocol"), new Protocol("")))));
            setReuseAddr(true);
            // The app pings every 15 s itself; the library answers those pings.
            setConnectionLostTimeout(0);
        }

        boolean isConnected(String driverId) {
            for (WebSocket conn : getConnections()) {
                Backend.Client client = conn.getAttachment();
                if (conn.isOpen() && client != null && driverId.equals(client.driverId)) return true;
            }
            return false;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Backend.Client client = new Backend.Client();
            client.driverId = backend.driverForToken(handshake.getFieldValue("x-access-token"));
            conn.setAttachment(client);
            log("connected " + conn.getRemoteSocketAddress() + (client.driverId != null ? " as " + client.driverId : ""));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            log("disconnected " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            onRequest(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            } else {
                log("socket error " + ex);
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
