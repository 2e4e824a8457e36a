/*
 * Backend stand-in, merchants and suppliers: each merchant's own list of other merchants (kind 1
 * supplier, 2 buyer, with a nickname and a trust bond), merchants registered for a user by phone,
 * with an SMS code or without, the search over every merchant by phone or by the phone book, the
 * merchant map and the invitation SMS it records. Fields are named as bean/Supplier, MerchantBean
 * and MerchantPhone name them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Serves the merchant-list, phone-book search, registration, invitation and merchant-map routes of
 * a BackendServer, all registered in the constructor, and keeps each owner's list, the map places
 * and the recorded invitations in memory beside the server's own merchants and users maps.
 * Construction also files the instance in a weak map keyed by the server, which is how of(s) finds
 * it later. Each owner's list is a LinkedHashMap that list() creates on first read, so listings
 * keep insertion order and an unknown owner reads as empty. The list, search-all and details
 * replies all go through supplier(), which joins the merchant, the owner's contact entry, the
 * first admin user and the optional place, giving null or zero fields where one is missing. The
 * test helpers lock the server object while they run, and the maps here have no locking of their
 * own.
 */
public final class Contacts {

    private static final Map<BackendServer, Contacts> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    /** A merchant in another merchant's list. */
    static final class Contact {
        String merchantId;
        int type; // 1 supplier, 2 buyer
        String nickName;
        boolean affinity;
    }

    /** Where a merchant is and what it takes, as the merchant map shows it. */
    static final class Place {
        String merchantType;
        double lat;
        double lng;
        String city;
        String district;
        String address;
        String category;
        String scope;
    }

    private final BackendServer s;
    // Data, guarded by the server.
    private final Map<String, Map<String, Contact>> lists = new HashMap<>(); // owner -> merchant -> contact
    private final Map<String, Place> places = new HashMap<>();
    private final List<String[]> invitations = new ArrayList<>(); // merchant, phone, merchantName

    Contacts(BackendServer s) {
        this.s = s;
        AREAS.put(s, this);
        s.route("POST", "/app/user/diyRegisterUser4Sms", r -> register(r, true));
        s.route("POST", "/app/user/diyRegisterUser", r -> register(r, false));
        s.route("GET", "/app/contacts/list", this::myList);
        s.route("GET", "/app/contacts/supplierList", this::myList);
        s.route("GET", "/app/contacts/searchAll", this::searchAll);
        s.route("POST", "/app/contacts/searchByPhoneList", this::searchByPhones);
        s.route("POST", "/app/contacts/add", this::add);
        s.route("POST", "/app/contacts/addBatch", this::addBatch);
        s.route("DELETE", "/app/contacts/del", this::delete);
        s.route("GET", "/app/contacts/getDetails", this::details);
        s.route("POST", "/app/contacts/addNickName", this::addNick);
        s.route("PUT", "/app/contacts/editNickName", this::editNick);
        s.route("POST", "/app/contacts/addAffinity", this::bind);
        s.route("DELETE", "/app/contacts/delAffinity", this::unbind);
        s.route("GET", "/app/contacts/sendInvitationSms", this::invite);
        s.route("GET", "/app/merchant/merchantMap", this::map);
    }

    /** This server's merchants part. */
    public static Contacts of(BackendServer s) {
        return AREAS.get(s);
    }

    // ---- seeding and reading for tests ----

    /** Places the merchant on the map: its type (1 to 3), position, city, district, address and categories. */
    public void setPlace(String merchantId, String merchantType, double lat, double lng, String city, String district,
                         String address, String category) {
        synchronized (s) {
            if (!s.merchants.containsKey(merchantId)) {
                throw new IllegalArgumentException("no such merchant: " + merchantId);
            }
            Place p = new Place();
            p.merchantType = merchantType;
            p.lat = lat;
            p.lng = lng;
            p.city = city;
            p.district = district;
            p.address = address;
            p.category = category;
            p.scope = category;
            places.put(merchantId, p);
        }
    }

    /** Puts the merchant into the owner's list as kind 1 (supplier) or 2 (buyer). */
    public void addContact(String ownerMerchantId, String merchantId, int type) {
        synchronized (s) {
            put(ownerMerchantId, merchantId, type);
        }
    }

    /** The merchant whose user has this phone; null when none. */
    public String merchantOfPhone(String phone) {
        synchronized (s) {
            BackendServer.User u = s.userByPhone(phone);
            return u == null ? null : u.merchantId;
        }
    }

    /** The invitations sent so far, each "phone merchantName" with the sender's merchant first. */
    public List<String> invitations() {
        synchronized (s) {
            List<String> list = new ArrayList<>();
            for (String[] i : invitations) {
                list.add(i[0] + " " + i[1] + " " + i[2]);
            }
            return list;
        }
    }

    /** The kinds (1 supplier, 2 buyer) of the merchants in the owner's list, by merchant id. */
    public Map<String, Integer> listOf(String ownerMerchantId) {
        synchronized (s) {
            Map<String, Integer> kinds = new LinkedHashMap<>();
            for (Contact c : list(ownerMerchantId).values()) {
                kinds.put(c.merchantId, c.type);
            }
            return kinds;
        }
    }

    // ---- routes ----

    /** A merchant and its administrator registered for the user, with the SMS code sent to the phone (withCode) or without; it joins the user's suppliers. */
    private JsonElement register(BackendServer.Request r, boolean withCode) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String name = BackendServer.required(r, "userName", "名称不能为空");
        String phone = BackendServer.required(r, "phone", "手机号不能为空");
        String code = withCode ? BackendServer.required(r, "verifyCode", "验证码不能为空") : null;
        if (s.userByPhone(phone) != null) {
            throw new BackendServer.ApiError(-1, "该手机号已注册");
        }
        if (withCode) {
            s.checkCode(phone, "1", code);
        }
        BackendServer.Merchant merchant = new BackendServer.Merchant();
        merchant.id = String.valueOf(s.nextMerchantId++);
        merchant.name = name;
        s.merchants.put(merchant.id, merchant);
        BackendServer.User added = new BackendServer.User();
        added.id = String.valueOf(s.nextUserId++);
        added.merchantId = merchant.id;
        added.name = name;
        added.phone = phone;
        added.isMerchantAdmin = "1";
        added.responsibilities = "1,2,3,4";
        s.users.put(added.id, added);
        put(user.merchantId, merchant.id, 1);
        BackendServer.log("user " + user.id + " registered merchant " + merchant.id + " (" + phone + ")");
        JsonObject result = new JsonObject();
        result.addProperty("userId", added.id);
        result.addProperty("merchantId", merchant.id);
        return result;
    }

    /** The user's merchants of one kind (type), whose name, nickname or phone holds searchContent. */
    private JsonElement myList(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        int type = r.getInt("type", 1);
        String search = r.get("searchContent");
        List<JsonElement> found = new ArrayList<>();
        for (Contact c : list(user.merchantId).values()) {
            JsonObject o = supplier(user.merchantId, c.merchantId);
            if (c.type == type && (search.isEmpty() || contains(o, search, "merchantName", "nickName", "contactNumber"))) {
                found.add(o);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 20));
    }

    /** Every other merchant whose name or phone holds searchContent. */
    private JsonElement searchAll(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String search = BackendServer.required(r, "searchContent", "搜索内容不能为空");
        List<JsonElement> found = new ArrayList<>();
        for (BackendServer.Merchant m : s.merchants.values()) {
            JsonObject o = supplier(user.merchantId, m.id);
            if (!m.id.equals(user.merchantId) && contains(o, search, "merchantName", "contactNumber")) {
                found.add(o);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 20));
    }

    /**
     * The phone book's numbers (the part phoneStr: hex of the GZIP of "a,b,"), those holding
     * searchContent: status 1 for a merchant's, 2 for one already listed or the user's own, 0 for
     * a number no merchant has.
     */
    private JsonElement searchByPhones(BackendServer.Request r) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] phones = new byte[0];
        for (Multipart.Part part : Multipart.parse(r.body, r.contentType)) {
            if (part.fileName == null) {
                fields.put(part.name, part.text().trim());
            } else if ("phoneStr".equals(part.name)) {
                phones = part.data;
            }
        }
        BackendServer.User user = s.auth(fields.get("curUserId"), fields.get("userToken"));
        String search = fields.containsKey("searchContent") ? fields.get("searchContent") : "";
        JsonArray result = new JsonArray();
        for (String phone : gunzipHex(new String(phones, StandardCharsets.ISO_8859_1).trim()).split(",")) {
            if (phone.trim().isEmpty() || !phone.contains(search)) {
                continue;
            }
            BackendServer.User owner = s.userByPhone(phone.trim());
            JsonObject o = new JsonObject();
            o.addProperty("phone", phone.trim());
            if (owner == null) {
                o.addProperty("status", "0");
            } else {
                boolean listed = owner.merchantId.equals(user.merchantId) || list(user.merchantId).containsKey(owner.merchantId);
                o.addProperty("id", Integer.parseInt(owner.merchantId));
                o.addProperty("merchantName", s.merchants.get(owner.merchantId).name);
                o.addProperty("status", listed ? "2" : "1");
            }
            result.add(o);
        }
        return result;
    }

    private JsonElement add(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String id = BackendServer.required(r, "id", "商户不能为空");
        addTo(user, id, kind(r));
        return new JsonPrimitive(id);
    }

    /** Adds the merchants of addIdList ("7,9,") of one kind; none is added when one can't be. */
    private JsonElement addBatch(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        int type = kind(r);
        List<String> ids = new ArrayList<>();
        for (String id : BackendServer.required(r, "addIdList", "商户不能为空").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
                check(user, id.trim());
            }
        }
        for (String id : ids) {
            addTo(user, id, type);
        }
        return new JsonPrimitive(String.valueOf(ids.size()));
    }

    private JsonElement delete(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String id = BackendServer.required(r, "id", "商户不能为空");
        contact(user, id);
        list(user.merchantId).remove(id);
        return new JsonPrimitive(id);
    }

    /** One merchant as bean/Supplier: isCollect "1" when it is in the user's list. */
    private JsonElement details(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String id = BackendServer.required(r, "merchantId", "商户不能为空");
        if (!s.merchants.containsKey(id)) {
            throw new BackendServer.ApiError(-1, "商户不存在");
        }
        return supplier(user.merchantId, id);
    }

    private JsonElement addNick(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        Contact c = contact(user, BackendServer.required(r, "otherId", "商户不能为空"));
        if (c.nickName != null) {
            throw new BackendServer.ApiError(-1, "备注名已存在");
        }
        c.nickName = BackendServer.required(r, "nickName", "备注名不能为空");
        return nick(c);
    }

    private JsonElement editNick(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        Contact c = contact(user, BackendServer.required(r, "otherId", "商户不能为空"));
        c.nickName = BackendServer.required(r, "nickName", "备注名不能为空");
        return nick(c);
    }

    private JsonElement bind(BackendServer.Request r) {
        return affinity(r, true);
    }

    private JsonElement unbind(BackendServer.Request r) {
        return affinity(r, false);
    }

    private JsonElement affinity(BackendServer.Request r, boolean bound) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        Contact c = contact(user, BackendServer.required(r, "id", "商户不能为空"));
        if (c.affinity == bound) {
            throw new BackendServer.ApiError(-1, bound ? "已是信任关系" : "不是信任关系");
        }
        c.affinity = bound;
        JsonObject result = new JsonObject();
        result.addProperty("merchantId", c.merchantId);
        result.addProperty("affinity", bound);
        return result;
    }

    /** Records an invitation to the phone in the name of the user's merchant. */
    private JsonElement invite(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String phone = BackendServer.required(r, "phone", "手机号不能为空");
        if (!phone.matches("1\\d{10}")) {
            throw new BackendServer.ApiError(-1, "手机号格式错误");
        }
        if (s.userByPhone(phone) != null) {
            throw new BackendServer.ApiError(-1, "该手机号已注册");
        }
        invitations.add(new String[]{user.merchantId, phone, r.get("merchantName")});
        BackendServer.log("invitation SMS to " + phone + " from merchant " + user.merchantId + " (" + r.get("merchantName") + ")");
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        return result;
    }

    /**
     * The merchants placed on the map in the city (and district), whose name or address holds
     * searchParam and whose categories hold one of categoryName ("a,b"), as bean/MerchantBean.
     */
    private JsonElement map(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String city = r.get("city");
        String district = r.get("district");
        String search = r.get("searchParam");
        List<String> categories = new ArrayList<>();
        for (String c : r.get("categoryName").split(",")) {
            if (!c.trim().isEmpty()) {
                categories.add(c.trim());
            }
        }
        List<JsonElement> found = new ArrayList<>();
        for (Map.Entry<String, Place> e : places.entrySet()) {
            Place p = e.getValue();
            BackendServer.Merchant m = s.merchants.get(e.getKey());
            if ((city.isEmpty() || city.equals(p.city)) && (district.isEmpty() || district.equals(p.district))
                    && (search.isEmpty() || m.name.contains(search) || String.valueOf(p.address).contains(search))
                    && (categories.isEmpty() || anyIn(categories, p.category))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("merchantId", m.id);
                o.addProperty("merchantName", m.name);
                o.addProperty("merchantType", p.merchantType);
                o.addProperty("contactNumber", admin(m.id) == null ? null : admin(m.id).phone);
                o.addProperty("address", p.address);
                o.addProperty("categoryName", p.category);
                o.addProperty("businessScope", p.scope);
                o.addProperty("lat", p.lat);
                o.addProperty("lng", p.lng);
                o.addProperty("isCollect", list(user.merchantId).containsKey(m.id) ? "1" : "0");
                found.add(o);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 20));
    }

    // ---- helpers ----

    /** Whether the owner has bound the merchant in its list as trusted (addAffinity). */
    boolean bound(String ownerMerchantId, String merchantId) {
        Contact c = list(ownerMerchantId).get(merchantId);
        return c != null && c.affinity;
    }

    private Map<String, Contact> list(String ownerMerchantId) {
        return lists.computeIfAbsent(ownerMerchantId, k -> new LinkedHashMap<>());
    }

    private void put(String owner, String merchantId, int type) {
        Contact c = new Contact();
        c.merchantId = merchantId;
        c.type = type;
        list(owner).put(merchantId, c);
    }

    private static int kind(BackendServer.Request r) {
        int type = r.getInt("type", 0);
        if (type != 1 && type != 2) {
            throw new BackendServer.ApiError(-1, "请选择商户收藏类型");
        }
        return type;
    }

    private void check(BackendServer.User user, String merchantId) {
        if (!s.merchants.containsKey(merchantId) || merchantId.equals(user.merchantId)) {
            throw new BackendServer.ApiError(-1, "商户不存在");
        }
        if (list(user.merchantId).containsKey(merchantId)) {
            throw new BackendServer.ApiError(-1, "该商户已收藏");
        }
    }

    private void addTo(BackendServer.User user, String merchantId, int type) {
        check(user, merchantId);
        put(user.merchantId, merchantId, type);
    }

    /** The user's contact with the merchant, or ApiError. */
    private Contact contact(BackendServer.User user, String merchantId) {
        Contact c = list(user.merchantId).get(merchantId);
        if (c == null) {
            throw new BackendServer.ApiError(-1, "该商户不在您的商户列表中");
        }
        return c;
    }

    private static JsonObject nick(Contact c) {
        JsonObject result = new JsonObject();
        result.addProperty("otherId", c.merchantId);
        result.addProperty("nickName", c.nickName);
        return result;
    }

    /** The first administrator of the merchant: its contact person and phone. */
    private BackendServer.User admin(String merchantId) {
        for (BackendServer.User u : s.users.values()) {
            if (u.merchantId.equals(merchantId) && "1".equals(u.isMerchantAdmin)) {
                return u;
            }
        }
        return null;
    }

    /** The merchant as bean/Supplier seen from the owner's list; its id is the merchant's. */
    private JsonObject supplier(String owner, String merchantId) {
        BackendServer.Merchant m = s.merchants.get(merchantId);
        Contact c = list(owner).get(merchantId);
        BackendServer.User admin = admin(merchantId);
        Place p = places.get(merchantId);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(m.id));
        o.addProperty("merchantId", m.id);
        o.addProperty("merchantName", m.name);
        o.addProperty("nickName", c == null ? null : c.nickName);
        o.addProperty("merchantType", p == null ? null : p.merchantType);
        o.addProperty("contact", admin == null ? null : admin.name);
        o.addProperty("contactNumber", admin == null ? null : admin.phone);
        o.addProperty("address", p == null ? null : p.address);
        o.addProperty("area", p == null ? null : p.city + p.district);
        o.addProperty("businessScope", p == null ? null : p.scope);
        o.addProperty("recycleCategory", p == null ? null : p.category);
        o.addProperty("lat", p == null ? 0 : p.lat);
        o.addProperty("lng", p == null ? 0 : p.lng);
        o.addProperty("isCollect", c == null ? "0" : "1");
        o.addProperty("addContact", c != null);
        o.addProperty("affinity", c != null && c.affinity);
        return o;
    }

    private static boolean contains(JsonObject o, String search, String... names) {
        for (String name : names) {
            String v = BackendServer.str(o, name);
            if (v != null && v.contains(search)) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyIn(List<String> wanted, String categories) {
        for (String c : String.valueOf(categories).split(",")) {
            if (wanted.contains(c.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Undoes Utils.compress + bytesToHexString: hex of GZIP over ISO-8859-1 text. */
    private static String gunzipHex(String hex) throws IOException {
        if (hex.isEmpty()) {
            return "";
        }
        byte[] data = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "通讯录数据格式错误");
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
