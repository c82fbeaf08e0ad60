// Stand-in for the HR server behind APIUrl.baseURL (and the online check of SwipeRecycle): a small
// HTTP server on 127.0.0.1 serving only what the app calls, from a store that a test fills.
package com.pelnofen.stubs.hrserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HrServer {
    static class Company {
        String password, name, authKey;
        final Map<String, User> users = new LinkedHashMap<>();
    }

    static class User {
        int seq, logs;
        String userId, name, pin, card, finger, status, inactiveDate;
        byte[] face;
    }

    private final HttpServer server;
    private final String base;
    private final Map<String, Company> companies = new HashMap<>();
    private final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();

    private HrServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/online", ex -> send(ex, 200, null, null));
        server.createContext("/hr/UserLog/login", ex -> json(ex, login(form(ex))));
        server.createContext("/hr/UserLog/getAllFacialUser", ex -> json(ex, users(form(ex))));
        server.createContext("/hr/UserLog/saveFacialUserLog", ex -> json(ex, saveLog(form(ex))));
        server.createContext("/hr/UserLog/updateFacialEmp", ex -> json(ex, updateEmployee(multipart(ex))));
        server.createContext("/hr/zip/", ex -> file(ex, zip(name(ex))));
        server.createContext("/hr/photo/", ex -> file(ex, photo(name(ex))));
        server.start();
    }

    public static HrServer start() {
        try {
            HrServer s = new HrServer();
            System.setProperty("facedemo.apiUrl", s.base + "/hr/");
            System.setProperty("facedemo.onlineCheckUrl", s.base + "/online");
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("facedemo.apiUrl");
        System.clearProperty("facedemo.onlineCheckUrl");
    }

    public synchronized void addCompany(String id, String password, String name) {
        Company c = new Company();
        c.password = password;
        c.name = name;
        companies.put(id, c);
    }

    public void addUser(String companyId, String userId, String name, String pin, byte[] jpegFace) {
        addUser(companyId, userId, name, pin, jpegFace, "1", "0000-00-00");
    }

    /** status "1" is active; another status counts only up to its inactive date (yyyy-MM-dd). */
    public synchronized void addUser(String companyId, String userId, String name, String pin, byte[] jpegFace,
                                     String status, String inactiveDate) {
        Company c = companies.get(companyId);
        User u = new User();
        u.seq = c.users.size() + 1;
        u.userId = userId;
        u.name = name;
        u.pin = pin;
        u.face = jpegFace;
        u.status = status;
        u.inactiveDate = inactiveDate;
        c.users.put(userId, u);
    }

    /** The accepted saveFacialUserLog requests: their form fields plus "log_status". */
    public List<Map<String, String>> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    private synchronized Map<String, Object> login(Map<String, String> f) {
        Company c = companies.get(f.get("company_id"));
        if (c == null || !c.password.equals(f.get("password"))) {
            return failed("Invalid company id or password");
        }
        c.authKey = UUID.randomUUID().toString();
        Map<String, Object> r = result("success");
        r.put("authKey", c.authKey);
        r.put("company_id", f.get("company_id"));
        r.put("company_name", c.name);
        return r;
    }

    private Company authorised(Map<String, String> f) {
        Company c = companies.get(f.get("comp_id"));
        return c != null && c.authKey != null && c.authKey.equals(f.get("authKey")) ? c : null;
    }

    private synchronized Map<String, Object> users(Map<String, String> f) {
        Company c = authorised(f);
        if (c == null) {
            return failed("Invalid authKey");
        }
        List<Map<String, String>> data = new ArrayList<>();
        boolean faces = false;
        for (User u : c.users.values()) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("id", String.valueOf(u.seq));
            d.put("user_id", u.userId);
            d.put("user_name", u.name);
            d.put("photo_link", photoLink(f.get("comp_id"), u));
            d.put("facial_link", photoLink(f.get("comp_id"), u));
            d.put("iccard", u.card == null ? "" : u.card);
            d.put("user_pin", u.pin);
            d.put("finger1", u.finger == null || u.finger.isEmpty() ? "null" : u.finger);
            d.put("status", u.status);
            d.put("registered_date", "2020-01-01");
            d.put("updated_date", "2020-01-01");
            d.put("inactive_date", u.inactiveDate);
            data.add(d);
            faces |= u.face != null;
        }
        Map<String, Object> r = result("success");
        r.put("device_name", "Device " + f.get("device_id"));
        r.put("data", data);
        r.put("zip", faces ? base + "/hr/zip/" + f.get("comp_id") + ".zip" : "");
        return r;
    }

    private synchronized Map<String, Object> saveLog(Map<String, String> f) {
        Company c = authorised(f);
        if (c == null) {
            return failed("Invalid authKey");
        }
        User u = c.users.get(f.get("user_id"));
        if (u == null) {
            return failed("Unknown user");
        }
        if ("1".equals(f.get("is_pin_required")) && !u.pin.equals(f.get("user_pin"))) {
            return failed("Wrong PIN");
        }
        String status = u.logs++ % 2 == 0 ? "in" : "out";
        Map<String, String> log = new HashMap<>(f);
        log.put("log_status", status);
        logs.add(log);
        Map<String, Object> r = result("success");
        r.put("message", "Clock " + status + " recorded");
        r.put("user_id", u.userId);
        r.put("user_name", u.name);
        r.put("log_status", status);
        r.put("photo_link", photoLink(f.get("comp_id"), u));
        return r;
    }

    /** Updates the user with that user_id, or adds it as an active user; the image part is its photo. */
    private synchronized Map<String, Object> updateEmployee(Map<String, byte[]> parts) {
        Map<String, String> f = new HashMap<>();
        parts.forEach((name, value) -> f.put(name, new String(value, StandardCharsets.UTF_8)));
        Company c = authorised(f);
        if (c == null) {
            return failed("Invalid authKey");
        }
        boolean added = !c.users.containsKey(f.get("user_id"));
        if (added) {
            addUser(f.get("comp_id"), f.get("user_id"), null, null, null, "1", "0000-00-00");
        }
        User u = c.users.get(f.get("user_id"));
        u.name = f.get("user_name");
        u.card = f.get("ic_card");
        u.pin = f.get("user_pin");
        u.finger = f.get("finger1");
        if (parts.containsKey("emp_img")) {
            u.face = parts.get("emp_img");
        }
        Map<String, Object> r = result("success");
        r.put("message", added ? "Employee added" : "Employee updated");
        return r;
    }

    private String photoLink(String companyId, User u) {
        return base + "/hr/photo/" + companyId + "/" + u.userId + ".jpg";
    }

    /** A zip of the company's face images, one "<user_id>.jpg" entry each. */
    private synchronized byte[] zip(String name) throws IOException {
        Company c = companies.get(name.replace(".zip", ""));
        if (c == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (User u : c.users.values()) {
                if (u.face != null) {
                    zip.putNextEntry(new ZipEntry(u.userId + ".jpg"));
                    zip.write(u.face);
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** name is "<company id>/<user id>.jpg". */
    private synchronized byte[] photo(String name) {
        String[] parts = name.split("/");
        Company c = companies.get(parts[0]);
        User u = c == null || parts.length < 2 ? null : c.users.get(parts[1].replace(".jpg", ""));
        return u == null ? null : u.face;
    }

    private static Map<String, Object> result(String status) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        return r;
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> r = result("failed");
        r.put("message", message);
        return r;
    }

    private static String name(HttpExchange ex) {
        return ex.getRequestURI().getPath().replaceFirst("^/hr/[a-z]+/", "");
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    /** The parts of a multipart/form-data body by name, as bytes. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps every byte as one char, so file parts come back unchanged.
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2)
                        .getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private void json(HttpExchange ex, Map<String, Object> body) throws IOException {
        send(ex, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, byte[] body) throws IOException {
        send(ex, body == null ? 404 : 200, "application/octet-stream", body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
