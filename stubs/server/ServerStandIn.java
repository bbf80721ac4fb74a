/*
 * Stand-in for the monitor's server (ProtocolInteractive.SERVER_BASE, http://server.example), which can't be had here.
 * It answers every endpoint the app names on a loopback port and keeps its state in memory: accounts (password,
 * security question and answer, phone token), one login session per account, each account's devices and favourites,
 * push flags, and the alarms queued for each phone token. It also stands in for the cameras (recorders, not rebuilt):
 * "alarm" raises an alarm for a device number and channel, as a camera would.
 *
 * Each request body and each answer is a Base64-encoded JSON object. The "re" codes of the answers
 * (the app's result arrays in res/values/strings.xml follow them; the app shows its own -1, a failed request, as 0):
 *   reg             1 registered, 2 account taken
 *   sign            1 logged in, 2 no such account, 3 wrong password, 4 already logged in, 5 logged in from a new phone token
 *   quit            1 logged out, 2 not logged in, 3 no such account
 *   useronline      1 this session is online, 2 not online, 3 no such account
 *   cancel          1 the phone token's sessions and queued alarms dropped, 2 nothing under that token
 *   uinfoedit       1 password changed, 2 wrong old password, 3 no such account
 *   editSecurity    1 question changed, 2 wrong password, 3 no such account
 *   getSecurityQu   1 with info.securityQu, 2 no question set, 3 no such account
 *   getpwd_security 1 with up (the password), 2 wrong answer, 3 no such account
 *   getpwd_e        1 password mailed, 2 the account is no e-mail address, 3 no such account
 *   getpwd_m        1 with up, 2 the account is no phone number, 3 no such account
 *   getcode         1 with code (also mailed), 2 account taken
 *   devadd          1 added, with devid and comid, 2 device already added, 3 no such account
 *   devedit         1 changed, 2 no such device, 3 no such account
 *   devdel          1 deleted, 2 no such device, 3 no such account
 *   vlist           1 with vlist, the devices of all accounts
 *   collection      1 added, 2 all of them favourites already, 3 no such account
 *   colldel         1 removed, 2 not a favourite, 3 no such account
 *   setpush         1 saved, with repush (the devices whose push is on), 2 not logged in, 3 no such account
 *   alarm           1 with sent: how many logged-in owners with push on for the device got it queued
 *   getpush         1 with alist: the alarms queued for the phone token, oldest first
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerStandIn {

    private static class Account {
        String pwd, question, answer, token, stoken;
        final Map<String, JsonObject> devices = new LinkedHashMap<>();    // by devno
        final Map<String, JsonObject> favourites = new LinkedHashMap<>(); // by rid
    }

    /** The endpoints that answer 3 when there is no such account. */
    private static final String ACCOUNT_CALLS = "quit|useronline|uinfoedit|editSecurity|getSecurityQu|getpwd_.*|dev(add|edit|del)|collection|colldel|setpush";

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>(); // by phone token
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    /** Starts a stand-in on a free loopback port and points the app's setting monitor.server at it. */
    public static String start() throws IOException {
        ServerStandIn stand = new ServerStandIn();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceAll("^/|\\.php$", "");
            JsonObject answer;
            try {
                String json = new String(Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
                answer = stand.answer(name, JsonParser.parseString(json).getAsJsonObject());
            } catch (RuntimeException e) {
                answer = null;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(400, -1);
            } else {
                byte[] body = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("monitor.server", base);
        return base;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject re(JsonObject out, int re) {
        out.addProperty("re", re);
        return out;
    }

    /** Stands in for the mail service. */
    private static void mail(String to, String text) {
        System.out.println("[mail to " + to + "] " + text);
    }

    private static JsonArray array(Map<String, JsonObject> map) {
        JsonArray array = new JsonArray();
        map.values().forEach(array::add);
        return array;
    }

    /** A device as the app's DeviceBean names its fields, from an add or edit request. */
    private static JsonObject device(JsonObject in, String did) {
        JsonObject d = new JsonObject();
        d.addProperty("did", did);
        d.addProperty("devname", str(in, "dname"));
        d.addProperty("devno", str(in, "dev"));
        d.addProperty("devuser", str(in, "duser"));
        d.addProperty("devpwd", str(in, "dpwd"));
        d.addProperty("chanums", str(in, "dchanums"));
        d.addProperty("chaname", str(in, "chaname"));
        d.addProperty("gidtype", str(in, "gidtype"));
        d.addProperty("pushflag", str(in, "pushflag"));
        return d;
    }

    /** @return the answer, or null for an unknown endpoint */
    synchronized JsonObject answer(String name, JsonObject in) {
        JsonObject out = new JsonObject();
        String ua = str(in, "ua");
        Account a = accounts.get(ua);
        switch (name) {
            case "reg":
                if (a != null) return re(out, 2);
                a = new Account();
                a.pwd = str(in, "up");
                a.question = str(in, "securityQu");
                a.answer = str(in, "securityAn");
                a.token = str(in, "token");
                accounts.put(ua, a);
                return re(out, 1);
            case "getcode":
                out.addProperty("code", "");
                if (a != null) return re(out, 2);
                String code = String.format("%06d", random.nextInt(1000000));
                out.addProperty("code", code);
                mail(ua, "validation code " + code);
                return re(out, 1);
            case "sign":
                out.add("dlist", new JsonArray());
                out.add("clist", new JsonArray());
                if (a == null) return re(out, 2);
                if (!a.pwd.equals(str(in, "up"))) return re(out, 3);
                if (a.stoken != null) return re(out, 4);
                boolean newPhone = !a.token.equals(str(in, "token"));
                a.stoken = str(in, "stoken");
                a.token = str(in, "token");
                out.add("dlist", array(a.devices));
                out.add("clist", array(a.favourites));
                return re(out, newPhone ? 5 : 1);
            case "cancel": {
                String token = str(in, "token");
                boolean found = pushes.remove(token) != null;
                for (Account each : accounts.values()) {
                    if (token.equals(each.token) && each.stoken != null) {
                        each.stoken = null;
                        found = true;
                    }
                }
                return re(out, found ? 1 : 2);
            }
            case "vlist": {
                JsonArray list = new JsonArray();
                for (Account each : accounts.values()) {
                    for (JsonObject d : each.devices.values()) {
                        JsonObject shown = new JsonObject();
                        shown.add("devname", d.get("devname"));
                        shown.add("devno", d.get("devno"));
                        list.add(shown);
                    }
                }
                out.add("vlist", list);
                return re(out, 1);
            }
            case "alarm": {
                int sent = 0;
                for (Account each : accounts.values()) {
                    JsonObject d = each.devices.get(str(in, "devno"));
                    if (d != null && each.stoken != null && "1".equals(str(d, "pushflag"))) {
                        JsonObject alarm = new JsonObject();
                        alarm.add("devname", d.get("devname"));
                        alarm.add("devno", d.get("devno"));
                        alarm.addProperty("chan", str(in, "chan"));
                        alarm.addProperty("type", str(in, "type"));
                        alarm.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        pushes.computeIfAbsent(each.token, k -> new ArrayList<>()).add(alarm);
                        sent++;
                    }
                }
                out.addProperty("sent", sent);
                return re(out, 1);
            }
            case "getpush": {
                JsonArray list = new JsonArray();
                List<JsonObject> queued = pushes.remove(str(in, "token"));
                if (queued != null) queued.forEach(list::add);
                out.add("alist", list);
                return re(out, 1);
            }
        }
        if (name.equals("setpush")) out.addProperty("repush", 0);
        if (!name.matches(ACCOUNT_CALLS)) return null;
        if (a == null) return re(out, 3);
        switch (name) {
            case "quit":
                if (a.stoken == null) return re(out, 2);
                a.stoken = null;
                return re(out, 1);
            case "useronline":
                return re(out, a.stoken != null && a.stoken.equals(str(in, "stoken")) ? 1 : 2);
            case "uinfoedit":
                if (!a.pwd.equals(str(in, "userpwd0"))) return re(out, 2);
                a.pwd = str(in, "userpwd");
                return re(out, 1);
            case "editSecurity":
                if (!a.pwd.equals(str(in, "up"))) return re(out, 2);
                a.question = str(in, "securityQu");
                a.answer = str(in, "securityAn");
                return re(out, 1);
            case "getSecurityQu": {
                if (a.question.isEmpty()) return re(out, 2);
                JsonObject info = new JsonObject();
                info.addProperty("securityQu", a.question);
                out.add("info", info);
                return re(out, 1);
            }
            case "getpwd_security":
                if (!a.answer.equals(str(in, "securityAn"))) return re(out, 2);
                out.addProperty("up", a.pwd);
                return re(out, 1);
            case "getpwd_e":
                if (!ua.contains("@")) return re(out, 2);
                mail(ua, "password " + a.pwd);
                return re(out, 1);
            case "getpwd_m":
                if (!ua.matches("\\+?[0-9]+")) return re(out, 2);
                out.addProperty("up", a.pwd);
                return re(out, 1);
            case "devadd": {
                if (a.devices.containsKey(str(in, "dev"))) return re(out, 2);
                JsonObject d = device(in, String.valueOf(nextId++));
                d.addProperty("comid", String.valueOf(nextId++));
                a.devices.put(str(d, "devno"), d);
                out.add("devid", d.get("did"));
                out.add("comid", d.get("comid"));
                return re(out, 1);
            }
            case "devedit": {
                JsonObject old = null;
                for (JsonObject d : a.devices.values()) {
                    if (str(d, "did").equals(str(in, "did"))) old = d;
                }
                if (old == null) return re(out, 2);
                a.devices.remove(str(old, "devno"));
                JsonObject d = device(in, str(old, "did"));
                d.add("comid", old.get("comid"));
                a.devices.put(str(d, "devno"), d);
                return re(out, 1);
            }
            case "devdel":
                return re(out, a.devices.remove(str(in, "devno")) != null ? 1 : 2);
            case "collection": {
                int added = 0;
                for (JsonElement e : JsonParser.parseString(str(in, "clist")).getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject f = new JsonObject();
                    f.add("rid", c.get("devid"));
                    f.add("devno", c.get("dev"));
                    f.add("dtype", c.get("dtype"));
                    f.add("cname", c.get("cname"));
                    f.add("chaname", c.get("chaname"));
                    f.add("description", c.get("cname"));
                    if (a.favourites.put(str(f, "rid"), f) == null) added++;
                }
                return re(out, added > 0 ? 1 : 2);
            }
            case "colldel":
                return re(out, a.favourites.remove(str(in, "devid")) != null ? 1 : 2);
            default: { // setpush, the last of ACCOUNT_CALLS
                if (a.stoken == null) return re(out, 2);
                a.token = str(in, "pem");
                for (JsonElement e : in.getAsJsonArray("dlist")) {
                    JsonObject d = a.devices.get(str(e.getAsJsonObject(), "devno"));
                    if (d != null) d.add("pushflag", e.getAsJsonObject().get("flag"));
                }
                int on = 0;
                for (JsonObject d : a.devices.values()) {
                    if ("1".equals(str(d, "pushflag"))) on++;
                }
                out.addProperty("repush", on);
                return re(out, 1);
            }
        }
    }
}
