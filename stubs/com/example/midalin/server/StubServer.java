// Stand-in for the app's server, which commands the owner's computers and can't be had here. It
// listens on this machine's loopback address, keeps in memory what the app sends it, and answers
// from that: the computers and phones, the owner's and the clients' registrations, the tasks and
// the clients' messages. Start it with: java -cp target/classes com.example.midalin.server.StubServer [port]
package com.example.midalin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StubServer {
    private static final String[] TASK_FIELDS = {"id", "computerkey", "updatetime", "typeid", "processid",
            "procname", "changedbyphone", "handletype", "timestart", "timeend", "duration"};

    /** Computers (type 0) and phones (type 1), each with its id, key and what the app sent. */
    public final List<Map<String, String>> entries = new ArrayList<>();
    public final List<Map<String, String>> tasks = new ArrayList<>();
    public final List<Map<String, String>> clients = new ArrayList<>();
    public final List<Map<String, String>> owners = new ArrayList<>();
    public final List<Map<String, String>> unregistrations = new ArrayList<>();
    public final List<Map<String, String>> messages = new ArrayList<>();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
        byte[] bytes = (reply == null ? "<html>not found</html>" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "addcomputer.php":
            case "addphone.php": {
                Map<String, String> entry = new HashMap<>(p);
                entry.put("id", String.valueOf(nextId++));
                entry.put("type", endpoint.equals("addphone.php") ? "1" : "0");
                entry.put("key", newKey());
                entries.add(entry);
                return entry.get("id") + "|" + entry.get("key");
            }
            case "editcomputer.php":
            case "editphone.php": {
                Map<String, String> entry = find(entries, "key", p.get("key"));
                if (entry == null) {
                    return "0";
                }
                entry.putAll(p);
                return entry.get("id") + "|" + entry.get("key");
            }
            case "regphone.php": {
                Map<String, String> phone = findPhone(p);
                if (phone == null) {
                    return "<?xml version=\"1.0\"?><computers></computers>";
                }
                return "<?xml version=\"1.0\"?><computers><computer>" + element("ownerphone", phone.get("ownerphone"))
                        + element("phone1", phone.get("phone1")) + element("phone2", phone.get("phone2"))
                        + "</computer></computers>";
            }
            case "regclient.php": {
                if (findPhone(p) == null) {
                    return "0";
                }
                Map<String, String> client = new HashMap<>(p);
                client.put("id", String.valueOf(nextId++));
                clients.add(client);
                return client.get("id");
            }
            case "register.php":
                owners.add(p);
                return "1";
            case "unregister.php":
                unregistrations.add(p);
                return "1";
            case "clientmessage.php":
                messages.add(p);
                return "1";
            case "addtask.php": {
                Map<String, String> task = new HashMap<>(p);
                task.put("id", String.valueOf(nextId++));
                task.put("computerkey", p.get("key"));
                tasks.add(task);
                return task.get("id");
            }
            case "gettasks.php": {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><computers>");
                for (Map<String, String> task : tasks) {
                    if (task.get("computerkey").equals(p.get("key"))) {
                        xml.append("<computer>");
                        for (String field : TASK_FIELDS) {
                            xml.append(element(field, task.get(field)));
                        }
                        xml.append("</computer>");
                    }
                }
                return xml.append("</computers>").toString();
            }
            case "deletetask.php":
                for (Iterator<Map<String, String>> it = tasks.iterator(); it.hasNext(); ) {
                    if (it.next().get("id").equals(p.get("id"))) {
                        it.remove();
                        return "1";
                    }
                }
                return "0";
            default:
                return null;
        }
    }

    private Map<String, String> findPhone(Map<String, String> p) {
        Map<String, String> phone = find(entries, "key", p.get("key"));
        if (phone == null || !"1".equals(phone.get("type")) || !phone.get("password").equals(p.get("password"))) {
            return null;
        }
        return phone;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String field, String value) {
        for (Map<String, String> item : list) {
            if (item.get(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String element(String name, String value) {
        String text = (value == null) ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private String newKey() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(letters.charAt(random.nextInt(letters.length())));
        }
        return key.toString();
    }
}
