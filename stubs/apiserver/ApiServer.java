// Stand-in for the app's API server (not available): HTTP on 127.0.0.1:80 and HTTPS on :443, answering each path the app posts and serving files.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer implements HttpHandler {

    private static final String PATIENT = "/mobile/v3.0/patient/";
    /** The chat password the app's code logs in with (base/BaseActivity). */
    private static final String XMPP_PASSWORD = "<XMPP_PASSWORD>";
    private static final String FILES_URL = "http://app.example/files/";
    private static final File UPLOADS = new File("target/apiserver-files");
    private static final File SHIPPED = new File("stubs/apiserver/files");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Store store;
    private static int uploads;
    /**
     * The servers this copy of the class started. Each Robolectric sandbox of a test JVM loads its
     * own copy with its own Store; the copy whose servers hold the ports is named by a system
     * property, and a test in another sandbox takes the ports over from it.
     */
    private static HttpServer[] servers;
    private static final String RUNNING = "apiserver.running";

    private interface Route {
        JsonElement answer(Req r) throws Fail;
    }

    private final Map<String, Route> routes = new HashMap<String, Route>();

    private ApiServer() {
        routes.put("verifycode", this::verifyCode);
        routes.put("register", this::register);
        routes.put("login", this::login);
        routes.put("forgetpwd", this::forgetPwd);
        routes.put("logout", this::logout);
        routes.put("roomlist", this::roomList);
        routes.put("versionupdate", this::versionUpdate);
        routes.put("savepatientinfo", this::savePatientInfo);
        routes.put("initbadge", this::initBadge);
        routes.put("resetbadge", this::resetBadge);
        routes.put("doclist", this::docList);
        routes.put("docinfo", this::docInfo);
        routes.put("docfriendlist", this::docFriendList);
        routes.put("mydoctors", this::myDoctors);
        routes.put("sweepinfo", this::sweepInfo);
        routes.put("focusdoc", this::focusDoc);
        routes.put("myorderlist", this::myOrderList);
        routes.put("myorderdetail", this::myOrderDetail);
        routes.put("submitorder", this::submitOrder);
        routes.put("complainorder", this::complainOrder);
        routes.put("ordercomment", this::orderComment);
        routes.put("orderdetail", this::orderDetail);
        routes.put("mycaselist", this::myCaseList);
        routes.put("heahrecom", this::caseComment);
        routes.put("sendtext", this::sendText);
        routes.put("publisconsult", this::publishConsult);
        routes.put("openfireFile", this::openfireFile);
        routes.put("feedback", this::feedback);
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /**
     * Starts the server once per JVM, and again when a test of another sandbox took the ports over.
     * Keystore: system properties apiserver.keystore (default target/tls.p12) and
     * apiserver.keystore.password (default changeit).
     */
    public static synchronized void start() throws Exception {
        if (store != null && System.getProperties().get(RUNNING) == servers) {
            return;
        }
        Store s = store != null ? store : new Store(new File("stubs/apiserver/data.json"));
        char[] password = System.getProperty("apiserver.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("apiserver.keystore", "target/tls.p12"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        if (System.getProperties().get(RUNNING) instanceof HttpServer[]) {
            for (HttpServer server : (HttpServer[]) System.getProperties().get(RUNNING)) {
                server.stop(0);
            }
        }
        HttpServer http = null;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            System.out.println("API server: port 80 or 443 is already bound, another instance answers: " + e.getMessage());
            store = s;
            return;
        }
        store = s;
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ApiServer api = new ApiServer();
        http.createContext("/", api);
        https.createContext("/", api);
        http.start();
        https.start();
        servers = new HttpServer[]{http, https};
        System.getProperties().put(RUNNING, servers);
        for (String uid : s.doctors.keySet()) {
            xmppRegister(uid);
        }
        createRooms();
        System.out.println("API server: listening on 127.0.0.1:80 and :443");
    }

    /** The last SMS code printed for this phone, or null: tests read it as the user reads the SMS. */
    public static synchronized String smsInbox(String phone) {
        return store.inbox.get(phone);
    }

    /** Changes a setting of data.json (latest_version, page_size, sms_code_seconds...). */
    public static synchronized void setting(String key, String value) {
        store.settings.addProperty(key, value);
    }

    /**
     * Alipay's asynchronous notice to the server that the order with this service_sn is paid (the
     * app learns of it only from the pay SDK, PaymentActivity); an expired order stays unpaid.
     */
    public static synchronized void alipayNotify(String serviceSn) {
        for (Store.Account a : store.byPhone.values()) {
            for (JsonObject o : a.orders) {
                if (o.get("service_sn").getAsString().equals(serviceSn) && status(o).equals("0") && remaining(o) > 0) {
                    o.addProperty("service_status", "1");
                    o.addProperty("pay_time", String.valueOf(now()));
                }
            }
        }
    }

    /** What the server keeps for the patient with this phone (orders, cases, consults, feedback...), or null. */
    public static synchronized Store.Account account(String phone) {
        return store.byPhone.get(phone);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/files/") || path.startsWith("/protocol/")) { // uploads, data file media, agreements
                // a thumbnail (name.jpg_WxH, made by the app) is answered with the image itself
                String name = path.substring(path.indexOf('/', 1) + 1).replaceFirst("(\\.\\w+)_\\d+x\\d+$", "$1");
                File file = new File(UPLOADS, name);
                if (!file.isFile()) {
                    file = new File(SHIPPED, name);
                }
                if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, mime(name), Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Route route = path.startsWith(PATIENT) ? routes.get(path.substring(PATIENT.length())) : null;
            JsonObject answer = new JsonObject();
            if (route == null) {
                answer.addProperty("code", 404);
                answer.addProperty("message", "接口不存在");
            } else {
                Req req = new Req(ex);
                synchronized (ApiServer.class) {
                    try {
                        JsonElement data = route.answer(req);
                        answer.addProperty("code", 0);
                        answer.addProperty("message", "成功");
                        answer.add("data", data == null ? new JsonObject() : data);
                    } catch (Fail f) {
                        answer.addProperty("code", f.code);
                        answer.addProperty("message", f.getMessage());
                    }
                }
            }
            send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("apk") ? "application/vnd.android.package-archive"
                : ext.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement verifyCode(Req r) throws Fail {
        String phone = phone(r);
        String type = r.get("type");
        boolean known = store.byPhone.containsKey(phone);
        if (type.equals("1") && known) {
            throw new Fail("该手机号已注册");
        } else if (type.equals("2") && !known) {
            throw new Fail("该手机号未注册");
        } else if (!type.equals("1") && !type.equals("2")) {
            throw new Fail("验证码类型错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        long seconds = Long.parseLong(store.setting("sms_code_seconds"));
        store.codes.put(type + ":" + phone, new Store.Sms(code, System.currentTimeMillis() + seconds * 1000));
        store.inbox.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    /** The code sent for this purpose (1 register, 2 reset password) is used up by a match. */
    private void useCode(String type, String phone, Req r) throws Fail {
        String code = r.need("code", "请输入验证码");
        Store.Sms sms = store.codes.get(type + ":" + phone);
        if (sms == null || !sms.code.equals(code)) {
            throw new Fail("验证码错误");
        } else if (System.currentTimeMillis() > sms.expires) {
            throw new Fail("验证码已过期，请重新获取");
        }
        store.codes.remove(type + ":" + phone);
    }

    private JsonElement register(Req r) throws Fail {
        String phone = phone(r);
        String pwd = pwd(r);
        if (store.byPhone.containsKey(phone)) {
            throw new Fail("该手机号已注册");
        }
        useCode("1", phone, r);
        Store.Account a = store.register(phone, pwd);
        xmppRegister(a.uid);
        return obj("uid", a.uid);
    }

    private JsonElement login(Req r) throws Fail {
        String phone = phone(r);
        String pwd = r.need("pwd", "请输入密码");
        Store.Account a = store.byPhone.get(phone);
        if (a == null) {
            throw new Fail("该手机号未注册");
        } else if (!a.pwd.equals(pwd)) {
            throw new Fail("密码错误");
        }
        if (a.token != null) {
            store.byToken.remove(a.token);
            store.replaced.put(a.token, phone);
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        store.byToken.put(a.token, a);
        return profile(a);
    }

    private JsonElement forgetPwd(Req r) throws Fail {
        String phone = phone(r);
        String pwd = pwd(r);
        Store.Account a = store.byPhone.get(phone);
        if (a == null) {
            throw new Fail("该手机号未注册");
        }
        useCode("2", phone, r);
        a.pwd = pwd;
        return null;
    }

    private JsonElement logout(Req r) throws Fail {
        Store.Account a = who(r);
        store.byToken.remove(a.token);
        a.token = null;
        return null;
    }

    private JsonElement roomList(Req r) throws Fail {
        who(r);
        JsonArray rooms = new JsonArray();
        for (JsonElement group : store.groups) {
            rooms.add(group.getAsJsonObject().get("name").getAsString() + "@conference." + store.setting("xmpp_domain"));
        }
        return rooms;
    }

    private JsonElement versionUpdate(Req r) throws Fail {
        String[] latest = store.setting("latest_version").split("\\.");
        String[] current = r.need("version", "缺少版本号").split("\\.");
        boolean newer = false;
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int diff = part(latest, i) - part(current, i);
            if (diff != 0) {
                newer = diff > 0;
                break;
            }
        }
        // no data when the app is up to date: the older main screen offers any data it gets
        return newer ? obj("downloadUrl", store.setting("version_download_url")) : JsonNull.INSTANCE;
    }

    private static int part(String[] version, int i) {
        try {
            return i < version.length ? Integer.parseInt(version[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonElement savePatientInfo(Req r) throws Fail {
        Store.Account a = who(r);
        for (String key : new String[]{"realname", "birthday", "height", "stature", "bloodtype", "email"}) {
            if (r.fields.containsKey(key)) {
                a.profile.addProperty(key, r.get(key));
            }
        }
        if (r.fields.containsKey("gender_id")) {
            a.profile.addProperty("gender_id", r.num("gender_id", "性别参数错误"));
        }
        List<String> photo = save(r);
        if (!photo.isEmpty()) {
            a.profile.addProperty("user_photo_url", photo.get(0));
        }
        return profile(a);
    }

    /** The Login answer's data: the profile with uid, token and what the chat needs. */
    private static JsonObject profile(Store.Account a) {
        JsonObject data = a.profile.deepCopy();
        data.addProperty("uid", a.uid);
        data.addProperty("token", a.token);
        data.addProperty("jid", a.uid + "@" + store.setting("xmpp_domain"));
        data.addProperty("openfire_ip", store.setting("openfire_ip"));
        return data;
    }

    // ---------------------------------------------------------------- badges

    private JsonElement initBadge(Req r) throws Fail {
        Store.Account a = who(r);
        return obj("10101", unread(a.cases), "10201", unread(a.orders));
    }

    /** Marks minus_val of the unread cases (mark_code 10101) or orders (10201) read. */
    private JsonElement resetBadge(Req r) throws Fail {
        Store.Account a = who(r);
        String mark = r.get("mark_code");
        if (!mark.equals("10101") && !mark.equals("10201")) {
            throw new Fail("未知的提醒类型");
        }
        int minus = r.get("minus_val").matches("\\d+") ? Integer.parseInt(r.get("minus_val")) : 0;
        for (JsonObject item : mark.equals("10101") ? a.cases : a.orders) {
            if (minus > 0 && item.has("unread") && item.get("unread").getAsBoolean()) {
                item.addProperty("unread", false);
                minus--;
            }
        }
        return initBadge(r);
    }

    private static int unread(List<JsonObject> items) {
        int n = 0;
        for (JsonObject item : items) {
            n += item.has("unread") && item.get("unread").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- doctors

    private JsonElement docList(Req r) throws Fail {
        who(r);
        final double lng = r.coordinate("gps_lng"), lat = r.coordinate("gps_lat");
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (JsonObject doctor : store.doctors.values()) {
            JsonObject row = card(doctor);
            row.addProperty("juli", String.valueOf(distance(doctor, lng, lat)));
            near.add(row);
        }
        Collections.sort(near, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("juli").getAsLong(), b.get("juli").getAsLong());
            }
        });
        return GSON.toJsonTree(near);
    }

    private JsonElement docInfo(Req r) throws Fail {
        who(r);
        JsonObject doctor = doctor(r.get("uid"));
        int page = r.num("page_num", "页码错误");
        String type = r.get("act_type");
        if (type.equals("home")) {
            JsonObject base = card(doctor);
            copy(doctor, base, "short_desc", "reputation_rank", "like");
            int followers = 0;
            for (Store.Account a : store.byPhone.values()) {
                followers += a.follows.contains(doctor.get("uid").getAsString()) ? 1 : 0;
            }
            base.addProperty("collection", doctor.get("collection").getAsInt() + followers);
            JsonObject data = obj("base", base);
            data.add("resume", page(doctor.getAsJsonArray("resume"), page));
            return data;
        } else if (type.equals("stats")) {
            return obj("stats", doctor.get("stats"));
        } else if (type.equals("comment")) {
            return obj("comment", page(comments(doctor), page));
        }
        throw new Fail("不支持的类型: " + type);
    }

    /** The data file's comments on the doctor and the patients' order comments, newest first. */
    private static JsonArray comments(JsonObject doctor) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement c : doctor.getAsJsonArray("comments")) {
            all.add(c.getAsJsonObject());
        }
        for (Store.Account a : store.byPhone.values()) {
            for (JsonObject o : a.orders) {
                if (o.get("doctor").equals(doctor.get("uid")) && o.has("comment")) {
                    JsonObject c = o.getAsJsonObject("comment");
                    String name = a.profile.get("realname").getAsString();
                    all.add(obj("realname", name.isEmpty() ? a.phone.substring(0, 3) + "****" + a.phone.substring(7) : name,
                            "user_photo_url", a.profile.get("user_photo_url").getAsString(), "comment", c.get("comment").getAsString(),
                            "score", c.get("score").getAsString(), "create_time", c.get("time").getAsString()));
                }
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong());
            }
        });
        return GSON.toJsonTree(all).getAsJsonArray();
    }

    private JsonElement docFriendList(Req r) throws Fail {
        who(r);
        JsonObject doctor = doctor(r.get("uid"));
        JsonObject place = doctor.getAsJsonArray("places").get(0).getAsJsonObject();
        double lng = r.get("lng").isEmpty() ? place.get("lng").getAsDouble() : r.coordinate("lng");
        double lat = r.get("lat").isEmpty() ? place.get("lat").getAsDouble() : r.coordinate("lat");
        JsonArray friends = new JsonArray();
        JsonElement uids = doctor.getAsJsonObject("circle").get(r.get("act_type"));
        for (JsonElement uid : uids == null ? new JsonArray() : uids.getAsJsonArray()) {
            JsonObject friend = doctor(uid.getAsString());
            JsonObject row = card(friend);
            row.addProperty("distance", String.valueOf(distance(friend, lng, lat)));
            friends.add(row);
        }
        return friends;
    }

    private JsonElement myDoctors(Req r) throws Fail {
        Store.Account a = who(r);
        JsonArray doctors = new JsonArray();
        for (String uid : a.follows) {
            doctors.add(card(doctor(uid)));
        }
        return page(doctors, r.num("page_num", "页码错误"));
    }

    private JsonElement sweepInfo(Req r) throws Fail {
        Store.Account a = who(r);
        if (!r.get("act_type").equals("relation")) {
            throw new Fail("无法识别的二维码");
        }
        JsonObject row = card(doctor(r.get("id")));
        row.addProperty("if_concern", a.follows.contains(r.get("id")) ? 1 : 0);
        return row;
    }

    private JsonElement focusDoc(Req r) throws Fail {
        Store.Account a = who(r);
        doctor(r.get("relation_uid"));
        if (!r.get("relation_type").equals("11")) {
            throw new Fail("关系类型错误");
        }
        a.follows.add(r.get("relation_uid"));
        return null;
    }

    private static JsonObject doctor(String uid) throws Fail {
        JsonObject doctor = store.doctors.get(uid);
        if (doctor == null) {
            throw new Fail("未找到该医生");
        }
        return doctor;
    }

    /** What every doctor row carries, under the names the beans use. */
    private static JsonObject card(JsonObject doctor) {
        JsonObject row = new JsonObject();
        copy(doctor, row, "uid", "realname", "user_photo_url", "job_title_name", "hospital_name", "dept_name",
                "star_level", "account_tag");
        row.add("doctor_uid", doctor.get("uid"));
        row.addProperty("jid", doctor.get("uid").getAsString() + "@" + store.setting("xmpp_domain"));
        return row;
    }

    /** Metres from (lng, lat) to the doctor's nearest place. */
    private static long distance(JsonObject doctor, double lng, double lat) {
        double best = Double.MAX_VALUE;
        for (JsonElement p : doctor.getAsJsonArray("places")) {
            double lat2 = p.getAsJsonObject().get("lat").getAsDouble(), lng2 = p.getAsJsonObject().get("lng").getAsDouble();
            double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
            best = Math.min(best, 2 * 6371000 * Math.asin(Math.sqrt(h)));
        }
        return Math.round(best);
    }

    // ---------------------------------------------------------------- orders

    private JsonElement myOrderList(Req r) throws Fail {
        Store.Account a = who(r);
        int style = r.num("style", "订单类型错误");
        if (!Arrays.asList(0, 1, 2, 3, 4, 10, 20).contains(style)) {
            throw new Fail("订单类型错误");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : a.orders) {
            String status = status(o);
            boolean unpaid = status.equals("0");
            boolean in = style == 0 || style == 1 && (status.equals("1") || status.equals("3"))
                    || style == 2 && status.equals("2") || style == 3 && o.has("difficult")
                    || style == 4 && status.equals("4") || style == 10 && unpaid && remaining(o) > 0
                    || style == 20 && unpaid && remaining(o) == 0;
            if (in) {
                rows.add(orderRow(o));
            }
        }
        return page(rows, r.num("page", "页码错误"));
    }

    private static JsonObject orderRow(JsonObject o) {
        JsonObject row = card(store.doctors.get(o.get("doctor").getAsString()));
        copy(o, row, "order_id", "service_sn", "service_start_time", "service_status", "comment_status", "if_appeal");
        String status = status(o);
        row.addProperty("service_status_title", status.equals("0") ? remaining(o) > 0 ? "待付款" : "已过期"
                : status.equals("1") ? "服务中" : status.equals("2") ? "已结束" : status.equals("3") ? "待确认结束" : "申诉中");
        row.add("order_pay", obj("key", o.get("goods_name").getAsString(), "value", o.get("order_amount").getAsString()));
        return row;
    }

    private JsonElement myOrderDetail(Req r) throws Fail {
        JsonObject o = order(who(r), "order_id", r.get("order_id"));
        String amount = o.get("order_amount").getAsString();
        boolean paid = !o.get("pay_time").getAsString().isEmpty();
        JsonArray info = new JsonArray();
        info.add(section(o.get("goods_name").getAsString(), "服务金额", "￥" + amount, "实付金额", paid ? "￥" + amount : "￥0.00"));
        JsonObject times = section("服务时间", "开始时间", time(o.get("service_start_time")),
                "支付时间", paid ? time(o.get("pay_time")) : "未支付");
        if (o.has("end_time")) {
            times.getAsJsonArray("items").add(obj("key", "结束时间", "value", time(o.get("end_time"))));
        }
        info.add(times);
        info.add(section("订单编号", "订单编号", o.get("service_sn").getAsString()));
        if (o.has("complaint")) {
            JsonObject c = o.getAsJsonObject("complaint");
            info.add(section("投诉内容", "投诉内容", c.get("content").getAsString(), "投诉时间", time(c.get("time"))));
        }
        JsonObject data = obj("info", info, "order_info", obj("count_down", remaining(o)));
        if (o.has("comment")) {
            data.add("comments", obj("items", o.get("comment")));
        }
        return data;
    }

    private static JsonObject section(String title, String... keysAndValues) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            items.add(obj("key", keysAndValues[i], "value", keysAndValues[i + 1]));
        }
        return obj("title", title, "items", items);
    }

    private JsonElement submitOrder(Req r) throws Fail {
        JsonObject o = order(who(r), "order_id", r.get("order_id"));
        if (!status(o).equals("1") && !status(o).equals("3")) {
            throw new Fail("该订单不在服务中");
        }
        o.addProperty("service_status", "2");
        o.addProperty("if_appeal", 0);
        o.addProperty("end_time", String.valueOf(now()));
        return null;
    }

    private JsonElement complainOrder(Req r) throws Fail {
        JsonObject o = order(who(r), "order_id", r.get("order_id"));
        String content = r.need("content", "请填写投诉内容");
        if (status(o).equals("0")) {
            throw new Fail("未支付的订单不能投诉");
        } else if (status(o).equals("4")) {
            throw new Fail("该订单已在申诉中");
        }
        o.addProperty("service_status", "4");
        o.addProperty("if_appeal", 0);
        o.add("complaint", obj("content", content, "time", String.valueOf(now())));
        return null;
    }

    private JsonElement orderComment(Req r) throws Fail {
        JsonObject o = order(who(r), "order_id", r.get("order_id"));
        int score = score(r);
        String comment = r.need("comment", "请填写评价内容");
        if (!status(o).equals("2")) {
            throw new Fail("服务结束后才能评价");
        } else if (o.get("comment_status").getAsString().equals("1")) {
            throw new Fail("该订单已评价");
        }
        o.addProperty("comment_status", "1");
        o.add("comment", obj("comment", comment, "score", score, "time", String.valueOf(now())));
        return null;
    }

    /** The payment data of the order with this service_sn (PaymentActivity). */
    private JsonElement orderDetail(Req r) throws Fail {
        JsonObject o = order(who(r), "service_sn", r.get("service_sn"));
        JsonObject data = card(store.doctors.get(o.get("doctor").getAsString()));
        copy(o, data, "service_sn", "goods_name", "order_amount");
        data.addProperty("count_down", status(o).equals("0") ? remaining(o) : 0);
        return data;
    }

    private static JsonObject order(Store.Account a, String key, String value) throws Fail {
        for (JsonObject o : a.orders) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    private static String status(JsonObject order) {
        return order.get("service_status").getAsString();
    }

    /** Seconds left to pay (status 0) or to confirm the end (status 3). */
    private static long remaining(JsonObject order) {
        return Math.max(0, (order.get("deadline").getAsLong() - System.currentTimeMillis()) / 1000);
    }

    // ---------------------------------------------------------------- cases

    private JsonElement myCaseList(Req r) throws Fail {
        JsonArray rows = new JsonArray();
        for (JsonObject c : who(r).cases) {
            JsonObject row = card(store.doctors.get(c.get("doctor").getAsString()));
            copy(c, row, "record_id", "content", "tag_list", "create_time", "resources", "comment", "score");
            rows.add(row);
        }
        return page(rows, r.num("page_num", "页码错误"));
    }

    private JsonElement caseComment(Req r) throws Fail {
        Store.Account a = who(r);
        int score = score(r);
        String comment = r.need("comment", "请填写评价内容");
        for (JsonObject c : a.cases) {
            if (c.get("record_id").getAsString().equals(r.get("record_id"))) {
                if (!c.get("comment").getAsString().isEmpty()) {
                    throw new Fail("该病例已评价");
                }
                c.addProperty("comment", comment);
                c.addProperty("score", String.valueOf(score));
                return null;
            }
        }
        throw new Fail("病例不存在");
    }

    private static int score(Req r) throws Fail {
        int score = r.num("score", "请为医生评分");
        if (score < 1 || score > 5) {
            throw new Fail("请为医生评分");
        }
        return score;
    }

    // ---------------------------------------------------------------- consults, uploads, feedback

    private JsonElement sendText(Req r) throws Fail {
        Store.Account a = who(r);
        a.consults.add(obj("content", r.need("content", "请输入咨询内容"), "files", new JsonArray(), "time", String.valueOf(now())));
        return null;
    }

    private JsonElement publishConsult(Req r) throws Fail {
        Store.Account a = who(r);
        a.consults.add(obj("content", "", "files", GSON.toJsonTree(files(r)), "time", String.valueOf(now())));
        return null;
    }

    /** Stores the files of a chat message; answers their URLs and, for videos, a thumbnail. */
    private JsonElement openfireFile(Req r) throws Fail {
        who(r);
        JsonArray thumbnails = new JsonArray();
        List<String> urls = files(r);
        for (String url : urls) {
            thumbnails.add(url.matches(".*\\.(?i)(jpe?g|png|gif|webp)") ? url
                    : url.matches(".*\\.(?i)(mp4|3gp|mov)") ? FILES_URL + "video_thumb.jpg" : "");
        }
        return obj("fileurl", GSON.toJsonTree(urls), "thumbnail", thumbnails);
    }

    private JsonElement feedback(Req r) throws Fail {
        Store.Account a = who(r);
        a.feedback.add(obj("content", r.need("content", "请输入反馈内容"), "time", String.valueOf(now())));
        return null;
    }

    private static List<String> files(Req r) throws Fail {
        if (r.files.isEmpty()) {
            throw new Fail("请选择要发送的文件");
        }
        return save(r);
    }

    /** Writes the uploaded files under target/apiserver-files; answers their URLs in part order. */
    private static List<String> save(Req r) throws Fail {
        List<String> urls = new ArrayList<String>();
        UPLOADS.mkdirs();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            String name = (++uploads) + "_" + r.fileNames.get(file.getKey()).replaceAll("[^A-Za-z0-9._-]", "_");
            // an image is named with its size (name_WxH.jpg): the app reads it to ask for thumbnails
            name = name.replaceFirst("(\\.(?i)(jpe?g|png|gif))$", size(file.getValue()) + "$1");
            try {
                FileOutputStream out = new FileOutputStream(new File(UPLOADS, name));
                try {
                    out.write(file.getValue());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new Fail("文件保存失败");
            }
            urls.add(FILES_URL + name);
        }
        return urls;
    }

    private static String size(byte[] image) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            return img == null ? "" : "_" + img.getWidth() + "x" + img.getHeight();
        } catch (IOException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The account of the token sent; 1010 when a later login of the same account replaced it. */
    private static Store.Account who(Req r) throws Fail {
        String token = r.get("token");
        Store.Account a = store.byToken.get(token);
        if (a == null && store.replaced.containsKey(token)) {
            throw new Fail(1010, "您的账号在其他地方登录,请重新登录!");
        } else if (a == null) {
            throw new Fail(1001, "请先登录");
        }
        return a;
    }

    private static String phone(Req r) throws Fail {
        String phone = r.need("mobile", "请输入手机号");
        if (!phone.matches("1[34587]\\d{9}")) {
            throw new Fail("请输入正确的手机号");
        }
        return phone;
    }

    private static String pwd(Req r) throws Fail {
        String pwd = r.need("pwd", "请输入密码");
        if (pwd.length() < 6 || pwd.length() > 20 || pwd.contains(" ")) {
            throw new Fail("密码格式不正确");
        }
        return pwd;
    }

    /** Page page (from 0) of page_size rows; past the end, an empty list. */
    private static JsonArray page(JsonArray all, int page) {
        int size = Integer.parseInt(store.setting("page_size"));
        JsonArray rows = new JsonArray();
        for (int i = page * size; i >= 0 && i < all.size() && i < (page + 1) * size; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(JsonElement seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds.getAsLong() * 1000));
    }

    /** Creates the chat account of a patient or doctor on Prosody (system property prosody.config). */
    private static void xmppRegister(String user) {
        String config = System.getProperty("prosody.config");
        if (config == null) {
            System.out.println("API server: prosody.config is not set, chat account " + user + " not created");
            return;
        }
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", config, "register", user,
                    store.setting("xmpp_domain"), XMPP_PASSWORD).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), "UTF-8");
            if (p.waitFor() != 0) {
                System.out.println("API server: prosodyctl register " + user + " failed: " + out);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("API server: prosodyctl register " + user + " failed: " + e);
        }
    }

    /** Makes each group's chat room, persistent and owned by its first doctor, before a patient joins it. */
    private static void createRooms() {
        String domain = store.setting("xmpp_domain");
        for (JsonElement group : store.groups) {
            String owner = group.getAsJsonObject().getAsJsonArray("doctors").get(0).getAsString();
            String room = group.getAsJsonObject().get("name").getAsString() + "@conference." + domain;
            ConnectionConfiguration config = new ConnectionConfiguration(store.setting("openfire_ip"), 5222, domain);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            XMPPConnection connection = new XMPPConnection(config);
            try {
                connection.connect();
                connection.login(owner, XMPP_PASSWORD);
                MultiUserChat chat = new MultiUserChat(connection, room);
                chat.join(owner);
                Form form = chat.getConfigurationForm().createAnswerForm();
                form.setAnswer("muc#roomconfig_persistentroom", true);
                chat.sendConfigurationForm(form);
            } catch (XMPPException e) {
                System.out.println("API server: chat room " + room + " not made: " + e);
            } finally {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Fail extends Exception {
        final int code;

        Fail(String message) {
            this(1, message);
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request's fields (query, url-encoded form or multipart) and uploaded files, in order. */
    private static class Req {
        final Map<String, String> fields = new HashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();

        Req(HttpExchange ex) throws IOException {
            if (ex.getRequestURI().getRawQuery() != null) {
                form(ex.getRequestURI().getRawQuery());
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && boundary.find()) {
                multipart(new String(body, "ISO-8859-1"), boundary.group(1));
            } else {
                form(new String(body, "UTF-8"));
            }
        }

        private void form(String text) throws IOException {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        /** body: the bytes as ISO-8859-1 text, one char per byte. */
        private void multipart(String body, String boundary) throws IOException {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = new String(part.substring(0, head).getBytes("ISO-8859-1"), "UTF-8");
                byte[] content = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
                String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
                if (fileName == null) {
                    fields.put(name, new String(content, "UTF-8"));
                } else {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                }
            }
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }

        String need(String name, String message) throws Fail {
            if (get(name).isEmpty()) {
                throw new Fail(message);
            }
            return get(name);
        }

        int num(String name, String message) throws Fail {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                throw new Fail(message);
            }
        }

        double coordinate(String name) throws Fail {
            try {
                return Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                throw new Fail("无法获取您的位置，请开启定位后重试");
            }
        }
    }
}
