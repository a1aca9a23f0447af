/*
 * A small in-memory replacement of the SummonAuntie app's backend server (park/alert API under
 * /summonauntie/, Noteplate API under /noteplate/), for tests and the start example on this
 * machine. It is not the real server: nothing is persisted, and every reply is computed from
 * what earlier requests stored.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import javax.imageio.ImageIO;

public class BackendServer {
    private static final long SPAM_MS = 60_000, ALERT_AGE_MS = 60 * 60_000;
    private static final double ALERT_RADIUS_M = 5000, EARTH_RADIUS_M = 6_371_000;
    private static final int FEED_LENGTH = 50;
    private static final Map<String, Object> FAIL = obj("status", "fail");
    private static final Map<String, Object> SUCCESS = obj("status", "success");

    private static final class User {
        int id; String username, password, email, displayName, androidId; Long fbId;
        final Set<Integer> followed = new TreeSet<>();
    }
    private record Plate(int id, String name, int countryId) {}
    private record Message(int id, int plateId, int userId, String text, long createdUnix) {}
    private record Alert(int lat, int lon, long timeMs) {}
    /** An error reply that is not a JSON fail, e.g. HTTP 400 or 404. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code) { super(null, null, false, false); this.code = code; }
    }
    private record Reply(int code, String contentType, byte[] body) {}

    private final int port;
    private HttpServer server;
    private final Map<String, int[]> parked = new HashMap<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final Map<String, Long> lastAlertMs = new HashMap<>();
    private final Map<String, Integer> statistics = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Plate> plates = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public BackendServer(int port) { this.port = port; }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() { server.stop(0); }

    public synchronized boolean isParked(String androidId) { return parked.containsKey(androidId); }

    public synchronized int statisticsCount(String flag) { return statistics.getOrDefault(flag, 0); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new BackendServer(port).start();
        System.out.println("BackendServer listening on port " + port);
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
        } catch (HttpError e) {
            reply = text(e.code, e.code == 400 ? "Bad Request" : e.code == 404 ? "Not Found" : "Method Not Allowed");
        } catch (RuntimeException e) {
            reply = text(500, "Internal Server Error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private synchronized Reply dispatch(String method, String path, byte[] body) {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.startsWith("/noteplate/avatar/")) {
            if (!method.equals("GET")) throw new HttpError(405);
            return avatar(path.substring("/noteplate/avatar/".length()));
        }
        String name = path.startsWith("/summonauntie/") ? path.substring(14)
                : path.startsWith("/noteplate/") ? path.substring(11) : null;
        if (name == null) throw new HttpError(404);
        if (!method.equals("POST")) throw new HttpError(405);
        Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
        Object result = path.startsWith("/summonauntie/") ? parkAndAlert(name, p) : noteplate(name, p);
        return result instanceof String s ? text(200, s)
                : new Reply(200, "application/json; charset=utf-8", json(result).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                p.putIfAbsent(k, v);
            }
        } catch (IllegalArgumentException e) {
            throw new HttpError(400);
        }
        return p;
    }

    /** The parameter, or null when it is missing or empty. */
    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    private static Integer toInt(String s) {
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static Long toLong(String s) {
        try { return s == null ? null : Long.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    // ---- park / alert API (plain-text replies, HTTP 400 on bad input) ----

    private Object parkAndAlert(String name, Map<String, String> p) {
        long now = System.currentTimeMillis();
        switch (name) {
            case "locations": {
                String id = need(req(p, "android_id"));
                if ("true".equals(p.get("unpark"))) parked.remove(id);
                else parked.put(id, new int[] {need(toInt(p.get("lat"))), need(toInt(p.get("lon")))});
                return "OK";
            }
            case "alerts": {
                String token = need(req(p, "dev_token"));
                int lat = need(toInt(req(p, "lat"))), lon = need(toInt(req(p, "lon")));
                need(req(p, "type"));
                Long last = lastAlertMs.get(token);
                if (last != null && now - last < SPAM_MS) return "SPAM";
                lastAlertMs.put(token, now);
                alerts.add(new Alert(lat, lon, now));
                return "OK";
            }
            case "alert_map": {
                int lat = need(toInt(p.get("lat"))), lon = need(toInt(p.get("lon")));
                List<Map<String, Object>> data = new ArrayList<>();
                for (Alert a : alerts) {
                    double d = distance(lat, lon, a.lat(), a.lon());
                    if (now - a.timeMs() <= ALERT_AGE_MS && d <= ALERT_RADIUS_M)
                        data.add(obj("lat", "" + a.lat(), "lon", "" + a.lon(), "distance", (int) Math.round(d),
                                "ago", (now - a.timeMs()) / 1000));
                }
                data.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
                return obj("data", data);
            }
            case "statistics":
                for (String flag : new String[] {"parking", "timer"})
                    if ("true".equals(p.get(flag))) statistics.merge(flag, 1, Integer::sum);
                return SUCCESS;
            default:
                throw new HttpError(404);
        }
    }

    private static <T> T need(T value) {
        if (value == null) throw new HttpError(400);
        return value;
    }

    /** Haversine distance in metres between two points given in integer microdegrees. */
    private static double distance(int lat1, int lon1, int lat2, int lon2) {
        double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e6);
        double h = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- Noteplate API (JSON replies, {"status":"fail"} on bad input) ----

    private Object noteplate(String name, Map<String, String> p) {
        switch (name) {
            case "signup": {
                String username = req(p, "username"), password = req(p, "password"), email = req(p, "email");
                if (username == null || password == null || email == null || findUser(username) != null) return FAIL;
                User u = newUser(username, email, username);
                u.password = password;
                return SUCCESS;
            }
            case "login": {
                User u = findUser(req(p, "username"));
                String password = req(p, "password");
                return u != null && password != null && password.equals(u.password) ? loginReply(u) : FAIL;
            }
            case "fb_login": {
                Long fbId = toLong(req(p, "fb_id"));
                for (User u : users) if (fbId != null && fbId.equals(u.fbId)) return loginReply(u);
                return FAIL;
            }
            case "fb_register": {
                Long fbId = toLong(req(p, "fb_id"));
                if (fbId == null) return FAIL;
                String email = p.getOrDefault("email", ""), displayName = req(p, "display_name");
                User target = null;
                for (User u : users) if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) target = u;
                for (User u : users) if (target == null && fbId.equals(u.fbId)) target = u;
                if (target == null) target = newUser("fb" + fbId, email, displayName == null ? "fb" + fbId : displayName);
                target.fbId = fbId;
                return loginReply(target);
            }
            case "feed":
                return obj("status", "success", "data", feedItems(messages));
        }
        User user = tokens.get(p.get("token"));
        if (user == null) return FAIL;
        switch (name) {
            case "update_android_id": {
                String androidId = req(p, "android_id");
                if (androidId == null) return FAIL;
                user.androidId = androidId;
                return SUCCESS;
            }
            case "save_user": {
                String displayName = req(p, "display_name"), email = req(p, "email"), password = req(p, "password");
                if (displayName == null || email == null) return FAIL;
                user.displayName = displayName;
                user.email = email;
                if (password != null) user.password = password;
                return SUCCESS;
            }
            case "logout":
                tokens.remove(p.get("token"));
                return SUCCESS;
            case "follow": {
                Plate plate = plate(req(p, "name"), toInt(req(p, "country_id")));
                if (plate == null) return FAIL;
                user.followed.add(plate.id());
                return SUCCESS;
            }
            case "unfollow": {
                Integer id = toInt(req(p, "number_plate_id"));
                if (id == null) return FAIL;
                user.followed.remove(id);
                return SUCCESS;
            }
            case "new_message": {
                String msg = req(p, "msg");
                Plate plate = msg == null ? null : plate(req(p, "name"), toInt(req(p, "country_id")));
                if (plate == null) return FAIL;
                messages.add(new Message(messages.size() + 1, plate.id(), user.id, msg, System.currentTimeMillis() / 1000));
                if ("1".equals(p.get("follow"))) user.followed.add(plate.id());
                return SUCCESS;
            }
            case "plates": {
                Integer index = toInt(req(p, "index")), offset = toInt(req(p, "offset"));
                if (index == null || offset == null || index < 0 || offset < 0) return FAIL;
                List<Object> data = new ArrayList<>();
                for (int i = index; i < plates.size() && i < (long) index + offset; i++) data.add(plateJson(plates.get(i)));
                return obj("status", "success", "data", data);
            }
            case "followed": {
                List<Object> data = new ArrayList<>();
                for (int id : user.followed) data.add(plateJson(plates.get(id - 1)));
                return obj("status", "success", "data", data);
            }
            case "user_feed": {
                List<Message> mine = new ArrayList<>();
                for (Message m : messages) if (user.followed.contains(m.plateId())) mine.add(m);
                return obj("status", "success", "data", feedItems(mine));
            }
            case "messages": {
                Integer id = toInt(req(p, "number_plate_id"));
                if (id == null) return FAIL;
                List<Object> msgs = new ArrayList<>();
                for (Message m : messages) {
                    if (m.plateId() != id) continue;
                    User w = users.get(m.userId() - 1);
                    msgs.add(obj("message_id", m.id(), "message", m.text(), "created_unix", m.createdUnix(),
                            "username", w.username, "user_id", w.id, "user_avatar", avatarUrl(w),
                            "display_name", w.displayName, "plate_id", id, "plate", plates.get(id - 1).name()));
                }
                return obj("status", "success", "data", obj("msgs", msgs));
            }
            default:
                throw new HttpError(404);
        }
    }

    private User findUser(String username) {
        for (User u : users) if (username != null && username.equalsIgnoreCase(u.username)) return u;
        return null;
    }

    private User newUser(String username, String email, String displayName) {
        User u = new User();
        u.id = users.size() + 1;
        u.username = username;
        u.email = email;
        u.displayName = displayName;
        users.add(u);
        return u;
    }

    private Map<String, Object> loginReply(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return obj("status", "success", "data", obj("id", u.id, "username", u.username,
                "display_name", u.displayName, "email", u.email, "country_id", 1, "access_token", token,
                "fb_connect", u.fbId == null ? null : u.fbId.toString(), "allow_notification", 1,
                "photo", avatarUrl(u)));
    }

    /** The plate of that name (case ignored), created when new; null for a missing field. */
    private Plate plate(String name, Integer countryId) {
        if (name == null || countryId == null) return null;
        for (Plate pl : plates) if (pl.name().equalsIgnoreCase(name)) return pl;
        Plate pl = new Plate(plates.size() + 1, name, countryId);
        plates.add(pl);
        return pl;
    }

    private Map<String, Object> plateJson(Plate pl) {
        int count = 0;
        for (Message m : messages) if (m.plateId() == pl.id()) count++;
        return obj("id", pl.id(), "name", pl.name(), "country_id", pl.countryId(), "num_of_latest_msg", count);
    }

    /** The last FEED_LENGTH of the given messages, in stored order. */
    private List<Object> feedItems(List<Message> list) {
        List<Object> data = new ArrayList<>();
        for (Message m : list.subList(Math.max(0, list.size() - FEED_LENGTH), list.size())) {
            User w = users.get(m.userId() - 1);
            data.add(obj("id", m.id(), "plate", plates.get(m.plateId() - 1).name(), "msg", m.text(),
                    "created_unix", m.createdUnix(), "display_name", w.displayName, "user_id", w.id,
                    "user_avatar", avatarUrl(w)));
        }
        return data;
    }

    private String avatarUrl(User u) {
        return "http://localhost:" + server.getAddress().getPort() + "/noteplate/avatar/" + u.id + ".png";
    }

    /** A 16x16 PNG in one colour derived from the user id. */
    private Reply avatar(String file) {
        Integer id = file.endsWith(".png") ? toInt(file.substring(0, file.length() - 4)) : null;
        if (id == null || id < 1 || id > users.size()) throw new HttpError(404);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.618034f) % 1f, 0.5f, 0.85f);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- tiny JSON writer ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, list.get(i));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
