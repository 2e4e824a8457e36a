/*
 * Backend stand-in, employees: staff are users of the core (merchantId, isMerchantAdmin "0", their
 * functions in responsibilities, which the login answer carries), with the rest of their profile
 * kept here. A new phone becomes an employee at once, with the last six digits of the phone as its
 * password; a user who already has an account is asked first by a message (scene 90) and joins
 * when approving it, and the merchant hears of the answer (scene 91 or 92). An employee is enabled
 * (userState "1") or disabled ("0").
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Employees {

    private static final String[] PROFILE = {"gender", "identityNo", "email", "address", "desc"};

    private final BackendServer s;
    /** By user id: the fields of bean/EmployeeBean that the core's User does not hold. */
    private final Map<String, JsonObject> profiles = new HashMap<>();
    /** Join requests not yet answered, by the id of the message that asks. */
    private final Map<String, JsonObject> requests = new HashMap<>();

    Employees(BackendServer s) {
        this.s = s;
        s.route("GET", "/app/employee/list", this::list);
        s.route("GET", "/app/employee/checkOfBeforeAdd", this::checkPhone);
        s.route("POST", "/app/employee/add", this::add);
        s.route("PUT", "/app/employee/edit", this::edit);
        s.route("PUT", "/app/employee/leaveOffice", this::leave);
        s.route("PUT", "/app/employee/restPwd", this::resetPassword);
        s.route("PUT", "/app/employee/changeEmployeeState", this::changeState);
        s.route("POST", "/app/employee/addEmployeeReply", this::reply);
    }

    /** The merchant's employees who have not left, in the order they joined. */
    private JsonElement list(BackendServer.Request r) {
        BackendServer.User manager = manager(r);
        List<JsonElement> found = new ArrayList<>();
        for (BackendServer.User u : s.users.values()) {
            JsonObject p = profiles.get(u.id);
            if (p != null && manager.merchantId.equals(u.merchantId) && !"1".equals(u.isMerchantAdmin)
                    && !"1".equals(BackendServer.str(p, "leaveOffice"))) {
                found.add(bean(u));
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    /** The user of the phone if one may be asked to join; nothing for a new phone. */
    private JsonElement checkPhone(BackendServer.Request r) {
        BackendServer.User manager = manager(r);
        BackendServer.User user = free(manager, BackendServer.required(r, "phone", "请填写员工手机号"));
        if (user == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("userName", user.name);
        o.addProperty("phone", user.phone);
        return o;
    }

    private JsonElement add(BackendServer.Request r) {
        BackendServer.User manager = manager(r);
        String name = BackendServer.required(r, "userName", "请填写员工姓名");
        String phone = BackendServer.required(r, "phone", "请填写员工手机号");
        String functions = BackendServer.required(r, "responsibilities", "请选择员工职能");
        BackendServer.User user = free(manager, phone);
        JsonObject result = new JsonObject();
        if (user == null) {
            user = new BackendServer.User();
            user.id = String.valueOf(s.nextUserId++);
            user.merchantId = manager.merchantId;
            user.name = name;
            user.phone = phone;
            user.isMerchantAdmin = "0";
            user.responsibilities = functions;
            s.setPassword(user, phone.substring(phone.length() - 6));
            s.users.put(user.id, user);
            profiles.put(user.id, profile(r, new JsonObject()));
            BackendServer.log("employee " + user.id + " (" + phone + ") added to merchant " + manager.merchantId);
        } else {
            if (!user.id.equals(r.get("userId4Exist"))) {
                throw new BackendServer.ApiError(-1, "该手机号已注册，请重新输入手机号");
            }
            JsonObject request = profile(r, new JsonObject());
            request.addProperty("userId", user.id);
            request.addProperty("merchantId", manager.merchantId);
            request.addProperty("managerId", manager.id);
            request.addProperty("responsibilities", functions);
            BackendServer.Merchant merchant = s.merchants.get(manager.merchantId);
            JsonObject message = new JsonObject();
            message.addProperty("employeeName", manager.name);
            message.addProperty("merchantName", merchant.name);
            message.addProperty("userInfoJson", s.gson.toJson(request));
            requests.put(s.addMessage(user.id, "90", manager.merchantId, "员工绑定申请", s.gson.toJson(message)), request);
        }
        result.addProperty("userId", user.id);
        return result;
    }

    private JsonElement edit(BackendServer.Request r) {
        BackendServer.User user = employee(manager(r), r.get("userId"));
        user.name = BackendServer.required(r, "userName", "请填写员工姓名");
        user.responsibilities = BackendServer.required(r, "responsibilities", "请选择员工职能");
        profile(r, profiles.get(user.id));
        return bean(user);
    }

    private JsonElement leave(BackendServer.Request r) {
        BackendServer.User user = employee(manager(r), r.get("userId"));
        JsonObject p = profiles.get(user.id);
        String date = BackendServer.required(r, "leaveDate", "请选择员工离职日期");
        if (date.compareTo(BackendServer.str(p, "createDate").substring(0, 10)) < 0) {
            throw new BackendServer.ApiError(-1, "员工离职日期不得小于入职日期");
        }
        p.addProperty("leaveOffice", "1");
        p.addProperty("leaveDate", date);
        p.addProperty("leaveDesc", r.get("leaveDesc"));
        return bean(user);
    }

    /** Stores the state the manager sends: "1" enabled, "0" disabled. */
    private JsonElement changeState(BackendServer.Request r) {
        BackendServer.User user = employee(manager(r), r.get("userId"));
        profiles.get(user.id).addProperty("userState", BackendServer.required(r, "state", "请选择员工状态"));
        return bean(user);
    }

    private JsonElement resetPassword(BackendServer.Request r) {
        BackendServer.User user = employee(manager(r), r.get("userId"));
        s.setPassword(user, user.phone.substring(user.phone.length() - 6));
        JsonObject result = new JsonObject();
        result.addProperty("userId", user.id);
        return result;
    }

    /** The asked user's answer (agree "1" joins, "0" refuses) to the join request of the message. */
    private JsonElement reply(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject request = requests.get(r.get("messageId"));
        if (request == null || !user.id.equals(BackendServer.str(request, "userId"))) {
            throw new BackendServer.ApiError(-1, "该申请不存在或已处理");
        }
        requests.remove(r.get("messageId"));
        boolean agree = "1".equals(BackendServer.required(r, "agree", "请选择是否同意"));
        if (agree) {
            user.merchantId = BackendServer.str(request, "merchantId");
            user.isMerchantAdmin = "0";
            user.responsibilities = BackendServer.str(request, "responsibilities");
            JsonObject p = new JsonObject();
            for (String field : PROFILE) {
                p.add(field, request.get(field));
            }
            profiles.put(user.id, fresh(p));
        }
        BackendServer.Merchant merchant = s.merchants.get(BackendServer.str(request, "merchantId"));
        JsonObject message = new JsonObject();
        message.addProperty("userName", user.name);
        message.addProperty("merchantName", merchant.name);
        s.addMessage(BackendServer.str(request, "managerId"), agree ? "91" : "92", user.id, agree ? "新员工" : "员工拒绝绑定",
                s.gson.toJson(message));
        JsonObject result = new JsonObject();
        result.addProperty("newMerchantId", user.merchantId);
        result.addProperty("newMerchantName", s.merchants.get(user.merchantId).name);
        return result;
    }

    /** The signed-in user, if they may manage staff: the merchant's administrator or a manager ("4"). */
    private BackendServer.User manager(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        if (!"1".equals(user.isMerchantAdmin) && (user.responsibilities == null || !user.responsibilities.contains("4"))) {
            throw new BackendServer.ApiError(-1, "您没有访问权限");
        }
        return user;
    }

    /** The user of the phone who may be asked to join (one who runs a merchant of their own); null for a new phone. */
    private BackendServer.User free(BackendServer.User manager, String phone) {
        BackendServer.User user = s.userByPhone(phone);
        if (user != null && manager.merchantId.equals(user.merchantId)) {
            throw new BackendServer.ApiError(-1, "该手机号已注册为本单位员工");
        }
        if (user != null && !"1".equals(user.isMerchantAdmin)) {
            throw new BackendServer.ApiError(-1, "该手机号已注册为其他单位员工");
        }
        return user;
    }

    private BackendServer.User employee(BackendServer.User manager, String userId) {
        BackendServer.User user = s.users.get(userId);
        JsonObject p = user == null ? null : profiles.get(user.id);
        if (p == null || !manager.merchantId.equals(user.merchantId) || "1".equals(BackendServer.str(p, "leaveOffice"))) {
            throw new BackendServer.ApiError(-1, "员工不存在");
        }
        return user;
    }

    /** Copies the optional profile fields sent with add or edit into p; a new profile starts enabled. */
    private JsonObject profile(BackendServer.Request r, JsonObject p) {
        for (String field : PROFILE) {
            p.addProperty(field, r.get(field));
        }
        return p.has("createDate") ? p : fresh(p);
    }

    private static JsonObject fresh(JsonObject p) {
        p.addProperty("userState", "1");
        p.addProperty("leaveOffice", "0");
        p.addProperty("createDate", BackendServer.now());
        return p;
    }

    /** The employee as bean/EmployeeBean. */
    private JsonObject bean(BackendServer.User u) {
        JsonObject o = profiles.get(u.id).deepCopy();
        o.addProperty("userId", u.id);
        o.addProperty("userName", u.name);
        o.addProperty("phone", u.phone);
        o.addProperty("responsibilities", u.responsibilities);
        return o;
    }
}
