/*
 * Backend stand-in: a small working replacement for the app's API server and file server, for
 * tests and the start command. It holds its data in memory and answers every API call with the
 * app's envelope {error_no, error_info, result}, computed from what earlier calls stored.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class BackendServer {

    private static final String PATH_PREFIX = "/prilaren/recycle";
    private static final String MQTT_BROKER = "tcp://127.0.0.1:" + System.getProperty("recycle.mqttPort", "1883");
    static final String TOPIC_PREFIX = "/prilaren/recycle/app/";
    private static final long CODE_VALID_MS = 10 * 60 * 1000L;

    /** A call the app makes; answers the result element or throws ApiError. */
    interface Route {
        JsonElement handle(Request r) throws Exception;
    }

    static final class Request {
        final Map<String, String> q;
        final byte[] body;
        final String contentType;

        Request(Map<String, String> q, byte[] body, String contentType) {
            this.q = q;
            this.body = body;
            this.contentType = contentType;
        }

        String get(String name) {
            String v = q.get(name);
            return v == null ? "" : v.trim();
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    static final class Merchant {
        String id;
        String name;
        String approveStatus = "-1"; // business certification: not applied yet
        long balanceFen;
        String orderConfigureSet = "1";
    }

    static final class User {
        String id;
        String merchantId;
        String name;
        String phone;
        String salt;
        String passwordHash;
        String token;
        String imei;
        String isMerchantAdmin;
        String responsibilities;
        String certificationStatus = "0"; // personal certification: not applied yet
        String appImg;
        String qrCode;
        String bankCardNo; // from the personal certification
        String bankOfDeposit;
    }

    static final class SmsCode {
        String code;
        long expires;
    }

    static final class Message {
        String id;
        String userId;
        String title;
        String message;
        String time;
        String state = "0";
        String sceneId;
        String sceneValue;
    }

    private final int apiPort;
    private final int filePort;
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer apiServer;
    private HttpServer fileServer;
    private ExecutorService executor;

    // Data, guarded by "this".
    private KeyPair keyPair;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final Map<String, String> lastCodeByPhone = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int nextUserId = 10001;
    int nextMerchantId = 20001;
    private int nextMessageId = 1;
    int nextFileId = 1;
    private int latestVersionCode = -1;
    private String latestVersionDesc;
    private String latestVersionUrl;
    /** The equipment area, for its test-only seeding (the devices' part). */
    public final Equipment equipment;
    /** Orders after they are made, for what the server printers printed. */
    public final PurchaseOrders purchaseOrders;

    public BackendServer(int apiPort, int filePort) {
        this.apiPort = apiPort;
        this.filePort = filePort;
        route("GET", "/app/user/getPK", this::getPublicKey);
        route("POST", "/sms/sendVerifyCode", this::sendVerifyCode);
        route("POST", "/sms/checkVerifyCode", this::checkVerifyCode);
        route("POST", "/app/user/userRegister", this::register);
        route("POST", "/app/user/login", this::login);
        route("POST", "/app/user/modifyPwd", this::modifyPassword);
        route("GET", "/app/user/getPersonalCenterInfo", this::personalCenterInfo);
        route("GET", "/app/version/checkUpdate", this::checkUpdate);
        route("GET", "/app/weighingmanage/queryWaitOrder", this::waitOrders);
        route("GET", "/app/weighingmanage/pendingInspection", this::pendingInspection);
        route("GET", "/app/message/list", this::messageList);
        route("GET", "/app/message/unreadCount", this::unreadCount);
        route("PUT", "/app/message/updateState", this::updateMessageState);
        route("PUT", "/app/message/batchUpdateState", this::batchUpdateMessageState);
        route("POST", "/uploadFile/upload", this::upload);
        route("GET", "/app/purchase/list", this::purchaseList);
        route("GET", "/app/order/orderDetails", this::orderDetails);
        // the other areas' calls, one file each
        new Goods(this);
        new Purchases(this);
        new Tally(this);
        new Employees(this);
        equipment = new Equipment(this);
        new Person(this);
        new Contacts(this);
        purchaseOrders = new PurchaseOrders(this);
        new Sales(this);
        new Invoices(this);
        new Payments(this);
        new Reports(this);
    }

    public static void main(String[] args) throws Exception {
        int api = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        int file = args.length > 1 ? Integer.parseInt(args[1]) : 81;
        new BackendServer(api, file).start();
        log("backend stand-in: API on 127.0.0.1:" + api + ", files on 127.0.0.1:" + file);
    }

    public synchronized void start() throws IOException {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        executor = Executors.newCachedThreadPool();
        apiServer = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        apiServer.createContext("/", this::serveApi);
        apiServer.setExecutor(executor);
        fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", filePort), 0);
        fileServer.createContext("/", this::serveFile);
        fileServer.setExecutor(executor);
        apiServer.start();
        fileServer.start();
    }

    public synchronized void stop() {
        if (apiServer != null) {
            apiServer.stop(0);
            fileServer.stop(0);
            executor.shutdownNow();
            apiServer = null;
            fileServer = null;
        }
    }

    // ---- seeding and reading for tests ----

    /**
     * Stores a message for the user and publishes it as PushMessage JSON on the user's MQTT topic.
     * Returns the message id.
     */
    public String addMessage(String userId, String sceneId, String sceneValue, String title, String message) {
        JsonObject push = new JsonObject();
        synchronized (this) {
            if (!users.containsKey(userId)) {
                throw new IllegalArgumentException("no such user: " + userId);
            }
            Message m = new Message();
            m.id = String.valueOf(nextMessageId++);
            m.userId = userId;
            m.sceneId = sceneId;
            m.sceneValue = sceneValue;
            m.title = title;
            m.message = message;
            m.time = now();
            messages.add(m);
            push.add("message", toJson(m));
        }
        publish(TOPIC_PREFIX + userId, gson.toJson(push));
        return push.getAsJsonObject("message").get("messageId").getAsString();
    }

    /** Stores a purchase order between two merchants (the buyer's merchantId, the seller's supplierId). */
    public synchronized JsonObject addOrder(String orderNo, String merchantId, String supplierId, String orderStatus) {
        JsonObject order = new JsonObject();
        order.addProperty("id", orders.size() + 1);
        order.addProperty("orderNo", orderNo);
        order.addProperty("merchantId", merchantId);
        order.addProperty("demandId", merchantId); // the buyer, as bean/PurchaseOrder names it
        order.addProperty("supplierId", supplierId);
        order.addProperty("orderStatus", orderStatus);
        order.addProperty("createDate", now());
        orders.add(order);
        return order;
    }

    /** The stored order with this number (fields named as bean/PurchaseOrder names them), or ApiError. */
    synchronized JsonObject order(String orderNo) {
        for (JsonObject o : orders) {
            if (o.get("orderNo").getAsString().equals(orderNo)) {
                return o;
            }
        }
        throw new ApiError(-1, "订单不存在");
    }

    /** A new order number: date, time and a running count. */
    synchronized String nextOrderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
    }

    /** Makes checkUpdate offer this version to apps whose versionCode is lower. */
    public synchronized void setLatestVersion(int versionCode, String desc, String fileUrl) {
        latestVersionCode = versionCode;
        latestVersionDesc = desc;
        latestVersionUrl = fileUrl;
    }

    /** Sets the merchant's business certification status ("1" certified), which the sign-in answer carries. */
    public synchronized void setApproveStatus(String merchantId, String status) {
        merchants.get(merchantId).approveStatus = status;
    }

    /** Sets the user's personal certification status ("1" certified), as a valid certification would. */
    public synchronized void setCertificationStatus(String userId, String status) {
        users.get(userId).certificationStatus = status;
    }

    /** The last SMS code sent to the phone, whatever the scene; null when none. */
    public synchronized String getLastSmsCode(String phone) {
        return lastCodeByPhone.get(phone);
    }

    // ---- account ----

    private JsonElement getPublicKey(Request r) {
        return new JsonPrimitive(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
    }

    private JsonElement sendVerifyCode(Request r) {
        String phone = required(r, "phone", "手机号不能为空");
        String scene = required(r, "scene", "验证码场景不能为空");
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_VALID_MS;
        codes.put(phone + "#" + scene, c);
        lastCodeByPhone.put(phone, c.code);
        log("SMS code for " + phone + " (scene " + scene + "): " + c.code);
        JsonObject result = new JsonObject();
        result.addProperty("code", c.code);
        return result;
    }

    private JsonElement checkVerifyCode(Request r) {
        String phone = required(r, "phone", "手机号不能为空");
        String scene = required(r, "scene", "验证码场景不能为空");
        checkCode(phone, scene, required(r, "smsCode", "验证码不能为空"));
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        result.addProperty("scene", scene);
        return result;
    }

    private JsonElement register(Request r) {
        String phone = required(r, "phone", "手机号不能为空");
        String code = required(r, "verifyCode", "验证码不能为空");
        String scene = required(r, "scene", "验证码场景不能为空");
        String name = required(r, "userName", "名称不能为空");
        String sent = required(r, "password", "密码不能为空");
        if (userByPhone(phone) != null) {
            throw new ApiError(-1, "该手机号已注册");
        }
        checkCode(phone, scene, code);
        // RegisterActivity sends the password as typed; an RSA cipher from getPK is accepted too.
        String decrypted = decrypt(sent);
        String password = checkPasswordLength(decrypted != null ? decrypted : sent);
        codes.remove(phone + "#" + scene);

        Merchant merchant = new Merchant();
        merchant.id = String.valueOf(nextMerchantId++);
        merchant.name = name;
        merchants.put(merchant.id, merchant);
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.merchantId = merchant.id;
        user.name = name;
        user.phone = phone;
        user.isMerchantAdmin = "1"; // the self-registered owner administers its own merchant
        user.responsibilities = "1,2,3,4";
        setPassword(user, password);
        user.qrCode = Person.qrCode(this, user.id);
        users.put(user.id, user);
        log("registered user " + user.id + " (" + phone + ") of merchant " + merchant.id);
        JsonObject result = new JsonObject();
        result.addProperty("userId", user.id);
        result.addProperty("merchantId", merchant.id);
        return result;
    }

    private JsonElement login(Request r) {
        String account = required(r, "account", "手机号不能为空");
        String cipher = required(r, "password", "密码不能为空");
        User user = userByPhone(account);
        String password = decrypt(cipher);
        if (password == null && user != null) {
            throw new ApiError(-1, "密码解密失败，请重新获取密钥");
        }
        if (user == null || !hash(user.salt, password).equals(user.passwordHash)) {
            throw new ApiError(-1, "账号或密码错误");
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        user.token = hex(token);
        user.imei = r.get("curImei");
        return userInfo(user);
    }

    private JsonElement modifyPassword(Request r) {
        String phone = required(r, "phone", "手机号不能为空");
        String code = required(r, "verifyCode", "验证码不能为空");
        String scene = required(r, "scene", "验证码场景不能为空");
        String cipher = required(r, "password", "密码不能为空");
        User user = userByPhone(phone);
        if (user == null) {
            throw new ApiError(-1, "该手机号未注册");
        }
        checkCode(phone, scene, code);
        String password = decrypt(cipher);
        if (password == null) {
            throw new ApiError(-1, "密码解密失败，请重新获取密钥");
        }
        setPassword(user, checkPasswordLength(password));
        codes.remove(phone + "#" + scene);
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        return result;
    }

    private JsonElement personalCenterInfo(Request r) {
        return userInfo(auth(r.get("curUserId"), r.get("userToken")));
    }

    private JsonElement checkUpdate(Request r) {
        auth(r.get("curUserId"), r.get("userToken"));
        int appCode = r.getInt("appCode", -1);
        if (appCode < 0) {
            throw new ApiError(-1, "版本号错误");
        }
        if (latestVersionUrl == null || appCode >= latestVersionCode) {
            return JsonNull.INSTANCE;
        }
        JsonObject result = new JsonObject();
        result.addProperty("appVersionDesc", latestVersionDesc);
        result.addProperty("fileUrl", latestVersionUrl);
        return result;
    }

    // ---- home figures ----

    /** Orders in which the user's merchant is the supplier and that wait for the tare or the buyer's inspection. */
    private JsonElement waitOrders(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        JsonArray result = new JsonArray();
        for (JsonObject order : orders) {
            if (user.merchantId.equals(str(order, "supplierId")) && PurchaseOrders.waiting(order)) {
                result.add(order);
            }
        }
        return result;
    }

    /** Orders that the user's merchant buys and that wait for the tare or inspection, one page. */
    private JsonElement pendingInspection(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject order : orders) {
            if (user.merchantId.equals(str(order, "merchantId")) && PurchaseOrders.waiting(order)) {
                found.add(order);
            }
        }
        return page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    // ---- purchase orders, as bean/PurchaseOrder names their fields ----

    /**
     * The buyer's orders, newest first: one status (orderStatus) or a JSON list of them
     * (orderStatusJson), a JSON list of weighing modes (generateTypeJson), createDate between
     * startDate and endDate (yyyy-MM-dd), and searchParam in the order number or supplier's name.
     * The condition holds the found orders' total net weight, amount and average price.
     */
    JsonElement purchaseList(Request r) {
        return orderPage(r, "merchantId", "supplierName");
    }

    /** One page of the orders in which the user's merchant is on the side named (filters as above, searchParam also in nameField). */
    JsonObject orderPage(Request r, String side, String nameField) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        List<String> statuses = jsonList(r.get("orderStatusJson"));
        if (!r.get("orderStatus").isEmpty()) {
            statuses.add(r.get("orderStatus"));
        }
        List<String> modes = jsonList(r.get("generateTypeJson"));
        String from = r.get("startDate");
        String to = r.get("endDate");
        String search = r.get("searchParam");
        List<JsonElement> found = new ArrayList<>();
        double weight = 0;
        double amount = 0;
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            String day = String.valueOf(str(o, "createDate")).substring(0, 10);
            if (user.merchantId.equals(str(o, side))
                    && (statuses.isEmpty() || statuses.contains(str(o, "orderStatus")))
                    && (modes.isEmpty() || modes.contains(str(o, "weighMode")))
                    && (from.isEmpty() || day.compareTo(from.substring(0, 10)) >= 0)
                    && (to.isEmpty() || day.compareTo(to.substring(0, 10)) <= 0)
                    && (search.isEmpty() || str(o, "orderNo").contains(search)
                    || String.valueOf(str(o, nameField)).contains(search))) {
                found.add(related(o));
                weight += number(o, "totalNetWeight");
                amount += number(o, "totalAmount");
            }
        }
        JsonObject result = page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
        JsonObject condition = new JsonObject();
        condition.addProperty("totalWeight", String.format("%.2f", weight));
        condition.addProperty("totalAmount", String.format("%.2f", amount));
        condition.addProperty("averagePrice", String.format("%.2f", weight == 0 ? 0 : amount / weight));
        result.add("condition", condition);
        return result;
    }

    /** One order that the user's merchant buys or sells. */
    private JsonElement orderDetails(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = order(required(r, "orderNo", "订单编号不能为空"));
        if (!user.merchantId.equals(str(o, "merchantId")) && !user.merchantId.equals(str(o, "supplierId"))) {
            throw new ApiError(-1, "订单不存在");
        }
        return related(o);
    }

    /** The order with transactionRelationship "01" while its supplier has bound its buyer (Contacts' affinity), else none. */
    private JsonObject related(JsonObject o) {
        o.remove("transactionRelationship");
        if (Contacts.of(this).bound(str(o, "supplierId"), str(o, "merchantId"))) {
            o.addProperty("transactionRelationship", "01");
        }
        return o;
    }

    // ---- messages (messageType 0 means every kind) ----

    private JsonElement messageList(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        List<JsonElement> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first
            if (messages.get(i).userId.equals(user.id)) {
                found.add(toJson(messages.get(i)));
            }
        }
        return page(found, r.getInt("current", 1), r.getInt("pageSize", 20));
    }

    private JsonElement unreadCount(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        Message latest = null;
        for (Message m : messages) {
            if (m.userId.equals(user.id)) {
                latest = m;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(unread(user)));
        result.add("msg", latest == null ? JsonNull.INSTANCE : toJson(latest));
        return result;
    }

    private JsonElement updateMessageState(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        String id = required(r, "messageId", "消息编号不能为空");
        for (Message m : messages) {
            if (m.id.equals(id) && m.userId.equals(user.id)) {
                m.state = "1";
                JsonObject result = new JsonObject();
                result.addProperty("messageId", id);
                return result;
            }
        }
        throw new ApiError(-1, "消息不存在");
    }

    private JsonElement batchUpdateMessageState(Request r) {
        User user = auth(r.get("curUserId"), r.get("userToken"));
        int count = 0;
        for (Message m : messages) {
            if (m.userId.equals(user.id) && !"1".equals(m.state)) {
                m.state = "1";
                count++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", count);
        return result;
    }

    // ---- files ----

    JsonElement upload(Request r) {
        List<Multipart.Part> parts = Multipart.parse(r.body, r.contentType);
        Map<String, String> fields = new HashMap<>();
        for (Multipart.Part part : parts) {
            if (part.fileName == null) {
                fields.put(part.name, part.text().trim());
            }
        }
        auth(fields.get("curUserId"), fields.get("userToken"));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JsonArray result = new JsonArray();
        for (Multipart.Part part : parts) {
            if (part.fileName != null) {
                int dot = part.fileName.lastIndexOf('.');
                String ext = dot >= 0 ? part.fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
                String path = "upload/" + day + "/" + (nextFileId++) + ext;
                files.put(path, part.data);
                JsonObject item = new JsonObject();
                item.addProperty("fileId", path);
                result.add(item);
            }
        }
        if (result.size() == 0) {
            throw new ApiError(-1, "未收到文件");
        }
        return result;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        try {
            log("FILE " + ex.getRequestMethod() + " " + ex.getRequestURI());
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] data;
            synchronized (this) {
                data = files.get(path);
            }
            if (!"GET".equals(ex.getRequestMethod()) || data == null) {
                send(ex, 404, envelope(-1, "文件不存在", JsonNull.INSTANCE));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        } finally {
            ex.close();
        }
    }

    // ---- plumbing ----

    void route(String method, String path, Route route) {
        routes.put(method + " " + PATH_PREFIX + path, route);
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            Route route = routes.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            if (route == null) {
                send(ex, 404, envelope(-1, "接口不存在", JsonNull.INSTANCE));
                return;
            }
            Request request = new Request(parseQuery(ex.getRequestURI().getRawQuery()), readAll(ex.getRequestBody()),
                    ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject answer;
            try {
                JsonElement result;
                synchronized (this) {
                    result = route.handle(request);
                }
                answer = envelope(0, "", result);
            } catch (ApiError e) {
                answer = envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
            } catch (Exception e) {
                e.printStackTrace();
                answer = envelope(-1, "服务器内部错误", JsonNull.INSTANCE);
            }
            send(ex, 200, answer);
        } finally {
            ex.close();
        }
    }

    private JsonObject envelope(int errorNo, String errorInfo, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("error_no", errorNo);
        o.addProperty("error_info", errorInfo);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] data = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String required(Request r, String name, String info) {
        String v = r.get(name);
        if (v.isEmpty()) {
            throw new ApiError(-1, info);
        }
        return v;
    }

    /** The signed-in user named by curUserId whose token matches, else the app's -102. */
    User auth(String userId, String token) {
        User user = userId == null ? null : users.get(userId);
        if (user == null || user.token == null || !user.token.equals(token)) {
            throw new ApiError(-102, "登录失效，请重新登录");
        }
        return user;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    void checkCode(String phone, String scene, String code) {
        SmsCode c = codes.get(phone + "#" + scene);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code)) {
            throw new ApiError(-1, "验证码错误或已失效");
        }
    }

    static String checkPasswordLength(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiError(-1, "密码长度为6-20位");
        }
        return password;
    }

    /** Undoes utils/Utils.encrypt: Base64 of RSA/ECB/PKCS1Padding over UTF-8; null if it is no such cipher. */
    String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] data = Base64.getDecoder().decode(base64.replace(' ', '+'));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    void setPassword(User user, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        user.salt = hex(salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private int unread(User user) {
        int count = 0;
        for (Message m : messages) {
            if (m.userId.equals(user.id) && !"1".equals(m.state)) {
                count++;
            }
        }
        return count;
    }

    /** The user as bean/UserInfo. */
    JsonObject userInfo(User user) {
        Merchant merchant = merchants.get(user.merchantId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("token", user.token);
        o.addProperty("merchantId", merchant.id);
        o.addProperty("merchantName", merchant.name);
        o.addProperty("userName", user.name);
        o.addProperty("phone", user.phone);
        o.addProperty("realPhone", user.phone);
        o.addProperty("approveStatus", merchant.approveStatus);
        o.addProperty("certificationStatus", user.certificationStatus);
        o.addProperty("isMerchantAdmin", user.isMerchantAdmin);
        o.addProperty("responsibilities", user.responsibilities);
        o.addProperty("balance", String.valueOf(merchant.balanceFen));
        o.addProperty("invoiceCount", "0");
        o.addProperty("messageCount", String.valueOf(unread(user)));
        o.addProperty("orderConfigureSet", merchant.orderConfigureSet);
        o.addProperty("appImg", user.appImg);
        o.addProperty("code", user.id);
        o.addProperty("qrCode", user.qrCode);
        o.addProperty("bankCardNo", user.bankCardNo);
        o.addProperty("bankOfDeposit", user.bankOfDeposit);
        return o;
    }

    /** The message as bean/MessageBean. */
    private static JsonObject toJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", m.id);
        o.addProperty("title", m.title);
        o.addProperty("message", m.message);
        o.addProperty("messageTime", m.time);
        o.addProperty("messageState", m.state);
        o.addProperty("sceneId", m.sceneId);
        o.addProperty("sceneValue", m.sceneValue);
        return o;
    }

    /** One page as the app's page beans read it: total, pages, records. */
    static JsonObject page(List<JsonElement> all, int current, int pageSize) {
        current = Math.max(current, 1);
        pageSize = pageSize < 1 ? 10 : pageSize;
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * pageSize; i < Math.min(all.size(), current * pageSize); i++) {
            records.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        o.add("records", records);
        return o;
    }

    /** This moment as the app's dates read: yyyy-MM-dd HH:mm:ss. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A JSON array of strings as sent by the app; empty when absent. */
    List<String> jsonList(String json) {
        List<String> list = new ArrayList<>();
        if (!json.isEmpty()) {
            for (JsonElement e : gson.fromJson(json, JsonArray.class)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** A numeric field of a stored object; 0 when absent or blank. */
    static double number(JsonObject o, String name) {
        String v = str(o, name);
        return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    void publish(String topic, String json) {
        MqttClient client = null;
        try {
            client = new MqttClient(MQTT_BROKER, "backend-" + System.nanoTime(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(3);
            client.connect(options);
            client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
            log("MQTT " + topic + " " + json);
        } catch (MqttException e) {
            log("MQTT publish to " + topic + " failed (" + e + "); message kept");
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (MqttException ignored) {
                    // nothing left to release
                }
            }
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
