/*
 * A plain stand-in for the app's own backend (the VTS server at 203.0.113.10), which can't be had here.
 * It answers the calls the app makes on 127.0.0.1 from a state read at start from
 * stubs/server-data.json and then kept in memory: accounts, vehicles (a running vehicle steps along its
 * route on each livetrack call), a day of history events made from a short trip description, report rows
 * filtered by vehicle and dates, the nearest named place as an address, alerts, drivers, child accounts,
 * MIS certificates, notifications and tracking links. Changes (lock, engine, drivers, alerts, accounts,
 * MIS, transfers, tracking links, cleared notifications) show in later answers. It also serves small
 * solid-circle PNGs for the icons and logos the data names.
 * Tests: StubServer s = StubServer.start(0); System.setProperty("vts.server", s.getUrl()); ... s.stop();
 * By hand: java com.pelbenor.vts.server.StubServer 8080 (from the project dir), runs until killed.
 */
package com.pelbenor.vts.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String DATA_FILE = "stubs/server-data.json";
    static final String API = "/mobile_v2_ec_apps/api/v3/";
    static final Set<String> QUERY_CALLS = Set.of("mapHistory", "lockvehicle", "unlockvehicle", "getAlertDetails",
            "saveVehicleAlert", "reportHistory", "reportFuelDaily", "getDriveDetails", "getTrackingUrl");
    static final Set<String> HIDDEN = Set.of("password", "logo", "disabled",
            "account", "route", "step", "home", "alerts", "driverName", "mobilenumber");
    static final Map<String, String> REPORT_DATE = Map.of("reportHistory", "timeStamp1", "reportFuelDaily", "timeStamp",
            "fuelDetailsData", "timeStamp1", "getDriveDetails", "startTime", "getTempReport", "timestamp");
    static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final HttpServer http;
    private final JsonObject data;
    private final JsonObject accounts;
    private final JsonArray vehicles;

    /** Reads the data file afresh and serves it on 127.0.0.1:port (0 takes a free port). */
    public static StubServer start(int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(DATA_FILE))).getAsJsonObject();
        StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
        server.http.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("VTS stand-in on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getUrl());
    }

    private StubServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        accounts = data.getAsJsonObject("accounts");
        vehicles = data.getAsJsonArray("vehicles");
        for (String id : accounts.keySet()) {
            fill(accounts.getAsJsonObject(id), data.getAsJsonObject("accountDefaults"));
        }
        for (JsonElement e : vehicles) {
            JsonObject v = e.getAsJsonObject();
            fill(v, data.getAsJsonObject("vehicleDefaults"));
            double lat = num(str(v, "lat")), lng = num(str(v, "lng"));
            v.addProperty("lastLat", str(v, "lat"));
            v.addProperty("lastLng", str(v, "lng"));
            if (!v.has("address")) {
                v.addProperty("address", nearest(lat, lng));
            }
            JsonArray home = new JsonArray();
            home.add(lat);
            home.add(lng);
            home.add(v.get("odometer").getAsDouble());
            v.add("home", home);
            JsonObject on = v.has("alertsOn") ? v.remove("alertsOn").getAsJsonObject() : new JsonObject();
            JsonArray alerts = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("alertTypes")) {
                JsonObject a = t.getAsJsonObject().deepCopy();
                String id = str(a, "alertId");
                a.addProperty("alertStatus", on.has(id) ? "1" : "0");
                if (!str(on, id).isEmpty()) {
                    a.addProperty("alertValue", str(on, id));
                }
                alerts.add(a);
            }
            v.add("alerts", alerts);
        }
        http.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        synchronized (this) {
            Object out;
            try {
                out = answer(path, uri.getRawQuery(), base);
            } catch (Fail f) {
                out = obj("apiResult", f.key, "message", f.getMessage());
            } catch (RuntimeException e) {
                out = obj("apiResult", "error", "message", "Bad parameter");
            }
            if (out == null) {
                code = 404;
                out = obj("apiResult", "error", "message", "Not found");
            }
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = "image/png";
            } else {
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The answer to one request: a JsonObject, PNG bytes, or null for an unknown path. */
    private Object answer(String path, String rawQuery, String base) {
        if (path.startsWith("/icons/")) {
            return icon(decode(path.substring(7)));
        }
        if (!path.startsWith(API)) {
            return null;
        }
        List<String> p = new ArrayList<>();
        for (String s : path.substring(API.length()).split("/", -1)) {
            p.add(decode(s));
        }
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                int i = kv.indexOf('=');
                q.put(decode((i < 0 ? kv : kv.substring(0, i)).replace('+', ' ')), i < 0 ? "" : decode(kv.substring(i + 1).replace('+', ' ')));
            }
        }
        String call = p.get(0);
        if (call.equals("download")) {
            JsonObject a = accounts.has(at(p, 1)) ? accounts.getAsJsonObject(at(p, 1)) : null;
            while (a != null && !a.has("logo") && accounts.has(str(a, "parent"))) {
                a = accounts.getAsJsonObject(str(a, "parent"));
            }
            return a == null ? null : icon(str(a, "logo"));
        }
        if (call.equals("deregisterUser")) {
            if (!accounts.has(q.getOrDefault("gps_accountId", ""))) {
                throw new Fail("invalidAcc", "Invalid account id");
            }
            return ok("Logged out");
        }
        boolean byQuery = QUERY_CALLS.contains(call);
        String me = byQuery ? q.getOrDefault("accountid", "") : at(p, 1);
        JsonObject acc = auth(me, byQuery ? q.get("password") : at(p, 2));
        String imei = byQuery ? q.get("imei") : at(p, 3);
        switch (call) {
            case "account": {
                JsonObject o = shown(acc);
                o.addProperty("apiResult", "success");
                o.addProperty("message", "Login successful");
                o.addProperty("accountId", me);
                return o;
            }
            case "vehicles": {
                JsonArray list = new JsonArray();
                for (JsonObject v : vehiclesOf(me)) {
                    list.add(view(v, base));
                }
                return obj("vehicles", list);
            }
            case "livetrack": {
                JsonObject v = vehicle(me, imei);
                step(v);
                return obj("vehicle", view(v, base));
            }
            case "mapHistory":
                return obj("eventHistory", history(vehicle(me, imei), time(q.get("startdate")), time(q.get("enddate")) + 59));
            case "getAddress":
                return obj("apiResult", "success", "vehicleAddress", nearest(num(at(p, 3)), num(at(p, 4))));
            case "lockvehicle":
            case "unlockvehicle": {
                JsonObject v = vehicle(me, imei);
                boolean lock = call.equals("lockvehicle");
                v.addProperty("isLocked", lock ? "1" : "0");
                return ok(str(v, "deviceId") + (lock ? " locked" : " unlocked"));
            }
            case "stopvehicle": {
                JsonObject v = vehicle(me, imei);
                String r = at(p, 4);
                if ((Long.parseLong(str(v, "features")) & 0x10) == 0) {
                    throw fail("Engine start/stop is not enabled for " + str(v, "deviceId"));
                }
                if (!r.equals("0") && !r.equals("1")) {
                    throw fail("Bad parameter");
                }
                v.addProperty("isResume", r.equals("0") ? "start" : "stop");
                return ok("Engine " + (r.equals("0") ? "started" : "stopped") + " for " + str(v, "deviceId"));
            }
            case "getAlertDetails":
                return obj("alert_details", vehicle(me, imei).get("alerts"));
            case "saveVehicleAlert": {
                String status = q.getOrDefault("status", "");
                if (!status.equals("1") && !status.equals("0")) {
                    throw fail("Bad parameter");
                }
                for (JsonElement e : vehicle(me, imei).getAsJsonArray("alerts")) {
                    JsonObject a = e.getAsJsonObject();
                    if (str(a, "alertId").equals(q.get("alertid"))) {
                        a.addProperty("alertStatus", status);
                        if (q.containsKey("value")) {
                            a.addProperty("alertValue", q.get("value"));
                        }
                        return ok(str(a, "alertName") + " alert saved");
                    }
                }
                throw fail("Unknown alert");
            }
            case "reportHistory":
            case "reportFuelDaily":
            case "getDriveDetails":
                return report(me, call, imei, q.get("startdate"), q.get("enddate"));
            case "fuelDetailsData":
            case "getTempReport":
                return report(me, call, imei, at(p, 4), at(p, 5));
            case "getTrackingUrl": {
                JsonObject v = vehicle(me, imei);
                int hours = Integer.parseInt(q.getOrDefault("hours", ""));
                List<String> to = new ArrayList<>();
                for (String k : new String[]{"email", "mobile"}) {
                    String s = q.getOrDefault(k, "0");
                    if (!s.isEmpty() && !s.equals("0")) {
                        to.add(s);
                    }
                }
                int left = Integer.parseInt(str(acc, "trackinUrlAvailable"));
                if (to.isEmpty() || hours <= 0) {
                    throw fail("Bad parameter");
                }
                if (left <= 0) {
                    throw fail("No tracking links left");
                }
                acc.addProperty("trackinUrlAvailable", String.valueOf(left - 1));
                acc.addProperty("trackinUrlUsed", String.valueOf(Integer.parseInt(str(acc, "trackinUrlUsed")) + 1));
                return ok("Tracking link for " + str(v, "deviceId") + " (" + hours + " hours from " + q.get("traveldate") + " "
                        + q.get("starttime") + ") sent to " + String.join(" and ", to));
            }
            case "getNotifications":
                return obj("notificationDetails", data.getAsJsonObject("notifications").has(me)
                        ? data.getAsJsonObject("notifications").get(me) : new JsonArray());
            case "deleteNotifications":
                data.getAsJsonObject("notifications").add(me, new JsonArray());
                return obj("apiResult", "success", "notificationDetails", "Notifications cleared");
            case "getDriverDetails":
            case "getDriverDetailsForImei": {
                JsonArray list = new JsonArray();
                for (JsonObject v : call.equals("getDriverDetails") ? vehiclesOf(me) : List.of(vehicle(me, imei))) {
                    list.add(pick(v, "imei", "deviceId", "driverName", "mobilenumber"));
                }
                return obj("apiResult", "success", "driverDetails", list);
            }
            case "setDriverDetails": {
                JsonObject v = vehicle(me, imei);
                v.addProperty("driverName", at(p, 4));
                v.addProperty("mobilenumber", at(p, 5));
                return ok("Driver details saved for " + str(v, "deviceId"));
            }
            case "getChildAccountsDetails":
            case "getImmediateChildAccounts": {
                JsonArray list = new JsonArray();
                for (String id : accounts.keySet()) {
                    JsonObject a = accounts.getAsJsonObject(id);
                    if (str(a, "parent").equals(me)) {
                        JsonObject row = obj("accountId", id);
                        boolean full = call.equals("getChildAccountsDetails");
                        for (String k : full ? new String[]{"accountName", "password", "mobile", "email"} : new String[]{"accountName"}) {
                            row.addProperty(k, str(a, k));
                        }
                        list.add(row);
                    }
                }
                return obj(call.equals("getChildAccountsDetails") ? "childAccountsDetails" : call, list);
            }
            case "createNewAccount":
            case "editAccount": {
                String id = at(p, 3);
                JsonObject a;
                if (call.equals("createNewAccount")) {
                    if (id.isEmpty() || at(p, 5).isEmpty()) {
                        throw fail("Account id and password are required");
                    }
                    if (accounts.has(id)) {
                        throw fail("Account id " + id + " already exists");
                    }
                    a = obj("parent", me);
                    fill(a, data.getAsJsonObject("accountDefaults"));
                    accounts.add(id, a);
                } else if (accounts.has(id) && str(accounts.getAsJsonObject(id), "parent").equals(me)) {
                    a = accounts.getAsJsonObject(id);
                } else {
                    throw fail("Data not found");
                }
                a.addProperty("accountName", at(p, 4));
                if (!at(p, 5).isEmpty()) {
                    a.addProperty("password", at(p, 5));
                }
                a.addProperty("mobile", at(p, 6));
                a.addProperty("email", at(p, 7));
                return ok("Account " + id + (call.equals("editAccount") ? " updated" : " created"));
            }
            case "getListMisCertificateAIS140": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("mis")) {
                    if (under(str(e.getAsJsonObject(), "accountId"), me)) {
                        list.add(pick(e.getAsJsonObject(), "accountId", "imei", "deviceId"));
                    }
                }
                return obj(call, list);
            }
            case "getMisCertificateAIS140Details": {
                JsonObject m = mis(me, at(p, 4));
                if (m == null) {
                    throw fail("Data not found");
                }
                JsonObject d = obj("title", pair("", "MIS Certificate - " + str(m, "deviceId") + " (IMEI: " + str(m, "imei") + ")"));
                JsonObject values = m.getAsJsonObject("values");
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("misLabels").entrySet()) {
                    d.add(e.getKey(), pair(e.getValue().getAsString(), str(values, e.getKey())));
                }
                d.add("readOnlyFlag", pair("", m.has("readOnly") && m.get("readOnly").getAsBoolean() ? "readonly" : null));
                JsonArray list = new JsonArray();
                list.add(d);
                return obj(call, list);
            }
            case "setMisCertificateAIS140Details": {
                JsonObject sent = JsonParser.parseString(String.join("/", p.subList(6, p.size()))
                        + (rawQuery != null ? "?" + decode(rawQuery) : "")).getAsJsonObject();
                String misImei = at(p, 4);
                JsonObject m = mis(me, misImei);
                if (m == null) {
                    JsonObject v = null;
                    for (JsonElement e : vehicles) {
                        if (str(e.getAsJsonObject(), "imei").equals(misImei) && under(str(e.getAsJsonObject(), "account"), me)) {
                            v = e.getAsJsonObject();
                        }
                    }
                    if (v == null) {
                        throw fail("Data not found");
                    }
                    m = obj("accountId", str(v, "account"), "imei", misImei, "deviceId", str(v, "deviceId"), "values", new JsonObject());
                    data.getAsJsonArray("mis").add(m);
                } else if (m.has("readOnly") && m.get("readOnly").getAsBoolean()) {
                    throw fail("The MIS certificate of " + str(m, "deviceId") + " is read-only");
                }
                for (String k : data.getAsJsonObject("misLabels").keySet()) {
                    if (sent.has(k) && sent.get(k).isJsonArray() && sent.getAsJsonArray(k).size() > 1) {
                        JsonElement value = sent.getAsJsonArray(k).get(1);
                        m.getAsJsonObject("values").addProperty(k, value.isJsonNull() ? "" : value.getAsString());
                    }
                }
                return obj("apiResult", "success", call, "MIS details saved for " + str(m, "deviceId"));
            }
            case "getChildAccountDevices": {
                JsonArray list = new JsonArray();
                for (JsonObject v : vehiclesOf(me)) {
                    list.add(pick(v, "imei", "deviceId"));
                }
                return obj(call, list);
            }
            case "transferSingleDevice": {
                JsonObject v = vehicle(me, imei);
                String to = at(p, 4);
                if (!accounts.has(to) || !str(accounts.getAsJsonObject(to), "parent").equals(me)) {
                    throw fail("Unknown account " + to);
                }
                v.addProperty("account", to);
                return ok(str(v, "deviceId") + " transferred to " + to);
            }
            default:
                throw fail("Unknown call " + call);
        }
    }

    private JsonObject auth(String id, String password) {
        JsonObject a = id != null && accounts.has(id) ? accounts.getAsJsonObject(id) : null;
        if (a == null || !str(a, "password").equals(password)) {
            throw new Fail("invalidAcc", "Invalid account id or password");
        }
        if (a.has("disabled") && a.get("disabled").getAsBoolean()) {
            throw new Fail("accountDisabled", "This account is disabled");
        }
        return a;
    }

    /** Whether an account is me or one of my children. */
    private boolean under(String owner, String me) {
        return owner.equals(me) || accounts.has(owner) && str(accounts.getAsJsonObject(owner), "parent").equals(me);
    }

    private List<JsonObject> vehiclesOf(String me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : vehicles) {
            if (str(e.getAsJsonObject(), "account").equals(me)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject vehicle(String me, String imei) {
        for (JsonObject v : vehiclesOf(me)) {
            if (str(v, "imei").equals(imei)) {
                return v;
            }
        }
        throw fail("Data not found");
    }

    private JsonObject mis(String me, String imei) {
        for (JsonElement e : data.getAsJsonArray("mis")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "imei").equals(imei) && under(str(m, "accountId"), me)) {
                return m;
            }
        }
        return null;
    }

    /** VehicleData as the app reads it: icons on this server's address, last packet now. */
    private JsonObject view(JsonObject v, String base) {
        JsonObject o = shown(v);
        o.addProperty("equipmentIcon", base + "/icons/" + str(v, "equipmentIcon"));
        o.addProperty("markerIcon", base + "/icons/" + str(v, "markerIcon"));
        o.addProperty("validPacketTimeStamp", String.valueOf(Instant.now().getEpochSecond()));
        return o;
    }

    /** One live-tracking step: the position becomes the last one; a running vehicle moves to its route's next point. */
    private void step(JsonObject v) {
        double lat = num(str(v, "lat")), lng = num(str(v, "lng"));
        v.addProperty("lastLat", str(v, "lat"));
        v.addProperty("lastLng", str(v, "lng"));
        JsonArray route = v.getAsJsonArray("route");
        if (route == null || !str(v, "status").equals("Running")) {
            return;
        }
        int step = ((v.has("step") ? v.get("step").getAsInt() : 0) + 1) % route.size();
        JsonArray point = route.get(step).getAsJsonArray();
        double km = km(lat, lng, point.get(0).getAsDouble(), point.get(1).getAsDouble());
        v.addProperty("step", step);
        v.addProperty("lat", point.get(0).getAsString());
        v.addProperty("lng", point.get(1).getAsString());
        v.addProperty("address", nearest(point.get(0).getAsDouble(), point.get(1).getAsDouble()));
        v.addProperty("todaysODO", String.format(Locale.US, "%.2f", num(str(v, "todaysODO")) + km));
        v.addProperty("odometer", Math.round((v.get("odometer").getAsDouble() + km) * 1000) / 1000.0);
    }

    /**
     * The vehicle's events of the history day in [from, to] (Unix seconds): every 5 minutes along the trips
     * of historyTrips (waypoints "HH:mm", lat and lng offsets from the vehicle's home, speed), none between
     * trips (those are the parking stops).
     */
    private JsonArray history(JsonObject v, long from, long to) {
        JsonArray home = v.getAsJsonArray("home");
        LocalDate day = LocalDate.parse(data.get("historyDay").getAsString());
        List<double[]> ev = new ArrayList<>();
        for (JsonElement trip : data.getAsJsonArray("historyTrips")) {
            JsonArray w = trip.getAsJsonArray();
            for (int i = 0; i + 1 < w.size(); i++) {
                JsonArray a = w.get(i).getAsJsonArray(), b = w.get(i + 1).getAsJsonArray();
                long ta = epoch(day, a), tb = epoch(day, b), end = i + 2 == w.size() ? tb : tb - 1;
                for (long t = ta; t <= end; t += 300) {
                    double f = (t - ta) / (double) (tb - ta);
                    double[] e = new double[5];
                    e[0] = t;
                    for (int k = 1; k < 4; k++) {
                        e[k] = a.get(k).getAsDouble() + f * (b.get(k).getAsDouble() - a.get(k).getAsDouble());
                    }
                    e[1] += home.get(0).getAsDouble();
                    e[2] += home.get(1).getAsDouble();
                    e[4] = t == tb ? 1 : 0;
                    ev.add(e);
                }
            }
        }
        double[] odo = new double[ev.size()];
        for (int i = 1; i < ev.size(); i++) {
            odo[i] = odo[i - 1] + km(ev.get(i - 1)[1], ev.get(i - 1)[2], ev.get(i)[1], ev.get(i)[2]);
        }
        JsonArray out = new JsonArray();
        String dir = "N";
        for (int i = 0; i < ev.size(); i++) {
            double[] e = ev.get(i);
            if (i + 1 < ev.size() && km(e[1], e[2], ev.get(i + 1)[1], ev.get(i + 1)[2]) > 0) {
                double[] n = ev.get(i + 1);
                double bearing = Math.toDegrees(Math.atan2((n[2] - e[2]) * Math.cos(Math.toRadians(e[1])), n[1] - e[1]));
                dir = COMPASS[(int) Math.floor((bearing + 360 + 22.5) / 45) % 8];
            }
            if (e[0] < from || e[0] > to) {
                continue;
            }
            ZonedDateTime z = Instant.ofEpochSecond((long) e[0]).atZone(ZoneId.systemDefault());
            int d = z.getDayOfMonth();
            String suffix = d % 10 == 1 && d != 11 ? "st" : d % 10 == 2 && d != 12 ? "nd" : d % 10 == 3 && d != 13 ? "rd" : "th";
            out.add(obj("lat", String.format(Locale.US, "%.6f", e[1]), "lng", String.format(Locale.US, "%.6f", e[2]),
                    "timeStamp", z.format(DateTimeFormatter.ofPattern("EEE ", Locale.ENGLISH)) + d + suffix
                            + z.format(DateTimeFormatter.ofPattern(" MMM yyyy HH:mm:ss", Locale.ENGLISH)),
                    "packetTimeStamp", (long) e[0], "ignition", e[4] == 1 ? "Off" : "On",
                    "speed", String.format(Locale.US, "%.1f", e[3]),
                    "odometer", String.format(Locale.US, "%.2f", home.get(2).getAsDouble() - odo[odo.length - 1] + odo[i]),
                    "direction", dir, "address", nearest(e[1], e[2])));
        }
        return out;
    }

    /** The report rows of a vehicle whose day lies in [from, to] ("yyyy-MM-dd"). */
    private JsonObject report(String me, String type, String imei, String from, String to) {
        vehicle(me, imei);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-M-d");
        String a = LocalDate.parse(from, f).toString(), b = LocalDate.parse(to, f).toString();
        JsonObject byImei = data.getAsJsonObject("reports").getAsJsonObject(type);
        JsonArray out = new JsonArray();
        if (byImei.has(imei)) {
            for (JsonElement r : byImei.getAsJsonArray(imei)) {
                String d = str(r.getAsJsonObject(), REPORT_DATE.get(type)).substring(0, 10);
                if (d.compareTo(a) >= 0 && d.compareTo(b) <= 0) {
                    out.add(r);
                }
            }
        }
        return obj(type, out);
    }

    private String nearest(double lat, double lng) {
        String best = "";
        double min = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonArray place = e.getAsJsonArray();
            double d = km(lat, lng, place.get(1).getAsDouble(), place.get(2).getAsDouble());
            if (d < min) {
                min = d;
                best = place.get(0).getAsString();
            }
        }
        return best;
    }

    /** A small PNG of a solid circle in the colour the data gives the icon, or null for an unknown name. */
    private byte[] icon(String name) {
        JsonObject icons = data.getAsJsonObject("icons");
        if (!icons.has(name)) {
            return null;
        }
        int rgb = Integer.parseInt(icons.get(name).getAsString(), 16), n = 32;
        BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                double dx = x - n / 2.0 + 0.5, dy = y - n / 2.0 + 0.5;
                image.setRGB(x, y, dx * dx + dy * dy <= n * n / 4.0 ? 0xff000000 | rgb : rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static long epoch(LocalDate day, JsonArray waypoint) {
        return day.atTime(LocalTime.parse(waypoint.get(0).getAsString())).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** "yyyy-M-d HH:mm" in the JVM's time zone, as Unix seconds. */
    private static long time(String s) {
        return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d H:m")).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Percent-decodes a URL part as UTF-8; a '%' not followed by two hex digits stays as it is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void fill(JsonObject o, JsonObject defaults) {
        for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
            if (!o.has(e.getKey())) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static String at(List<String> p, int i) {
        return i < p.size() ? p.get(i) : "";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    /** The entries the app may see: all but the HIDDEN ones. */
    private static JsonObject shown(JsonObject from) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!HIDDEN.contains(e.getKey())) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(from, k));
        }
        return o;
    }

    private static JsonArray pair(String label, String value) {
        JsonArray a = new JsonArray();
        a.add(label);
        a.add(value);
        return a;
    }

    /** An object of key, value pairs: JSON values as they are, anything else as text. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        return o;
    }

    private static JsonObject ok(String message) {
        return obj("apiResult", "success", "message", message);
    }

    private static Fail fail(String message) {
        return new Fail("error", message);
    }

    /** An error answer: {"apiResult": key, "message": message}. */
    static class Fail extends RuntimeException {
        final String key;

        Fail(String key, String message) {
            super(message);
            this.key = key;
        }
    }
}
