/*
 * Backend stand-in, the person area: feedback, the phone and avatar of a user, personal (real
 * name) and business (industry) certification, the merchant's weighing/acceptance mode and the
 * user's QR code image. A valid personal certification is granted at once; a business one waits for
 * a reviewer, whom only tests play (reviewIndustry), and the scale that scans a user's code is played
 * by useCode; both publish the message the app receives.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class Person {

    /** Scene of the message that tells a user that a scale used the user's code for an order. */
    static final String SCENE_CODE_USED = "80";

    private final BackendServer s;
    // Data, guarded by s.
    private final List<String[]> feedback = new ArrayList<>(); // userId, content, time
    private final Map<String, JsonObject> realNames = new HashMap<>(); // by userId, as bean/UserInfo
    private final Map<String, JsonObject> industries = new HashMap<>(); // by merchantId, as bean/BusinessAuthBean
    private final Map<String, String> weighModes = new HashMap<>(); // by merchantId

    Person(BackendServer s) {
        this.s = s;
        s.route("POST", "/app/user/feedback", this::feedback);
        s.route("POST", "/app/user/modifyPhone", this::modifyPhone);
        s.route("POST", "/app/user/uploadHeadPortrait", this::headPortrait);
        s.route("POST", "/app/authentication/realName", this::realName);
        s.route("GET", "/app/authentication/queryRealName", this::queryRealName);
        s.route("POST", "/app/authentication/industryCertification", this::industry);
        s.route("GET", "/app/authentication/getIndustryCertificationDetail", this::queryIndustry);
        s.route("GET", "/app/merchant/getWeighMode", this::weighMode);
        s.route("PUT", "/app/merchant/editWeighMode", this::editWeighMode);
        synchronized (AREAS) {
            AREAS.put(s, this);
        }
    }

    private static final Map<BackendServer, Person> AREAS = new WeakHashMap<>();

    /** The person area of a stand-in (for the test-only calls below). */
    private static Person of(BackendServer s) {
        synchronized (AREAS) {
            return AREAS.get(s);
        }
    }

    /** Makes the user's QR code (its text is "002" and the user's code) and stores it on the file server; returns its path. */
    static String qrCode(BackendServer s, String userId) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode("002" + userId, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            String path = "qrcode/" + userId + ".png";
            s.files.put(path, out.toByteArray());
            return path;
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- test-only: the reviewer and the scale ----

    /** The reviewer decides on the merchant's industry certification: "1" approved or "2" refused with the reason; publishes scene 51 or 52 to the applicant. */
    public static void reviewIndustry(BackendServer s, String merchantId, boolean approved, String reason) {
        JsonObject record;
        synchronized (s) {
            BackendServer.Merchant merchant = s.merchants.get(merchantId);
            record = Person.of(s).industries.get(merchantId);
            if (merchant == null || record == null || !"0".equals(merchant.approveStatus)) {
                throw new IllegalStateException("no industry certification waits for " + merchantId);
            }
            merchant.approveStatus = approved ? "1" : "2";
        }
        s.addMessage(BackendServer.str(record, "userId"), approved ? "51" : "52", merchantId,
                approved ? "行业认证成功" : "行业认证失败", systemMessage(s, BackendServer.str(record, "merchantName"),
                        BackendServer.str(record, "createDate"), approved ? null : reason));
    }

    /**
     * A scale scanned the user's code (the text after "002") to weigh the order as wType (0 gross,
     * 1 tare, ...): the user is told whether the order is the user's merchant's, with the order's
     * weighing mode and money. Returns the message id.
     */
    public static String useCode(BackendServer s, String code, String orderNo, String wType) {
        JsonObject m = new JsonObject();
        String userId;
        synchronized (s) {
            BackendServer.User user = s.users.get(code);
            if (user == null) {
                throw new IllegalArgumentException("no user has the code " + code);
            }
            userId = user.id;
            JsonObject order = s.order(orderNo);
            boolean buyer = user.merchantId.equals(BackendServer.str(order, "merchantId"));
            boolean ours = buyer || user.merchantId.equals(BackendServer.str(order, "supplierId"));
            m.addProperty("isSuccess", ours);
            m.addProperty("showMessage", ours ? "扫码成功，订单" + orderNo : "扫码失败，订单不属于您的单位");
            m.addProperty("orderNo", orderNo);
            m.addProperty("wType", wType);
            m.addProperty("weighMode", BackendServer.str(order, "weighMode"));
            m.addProperty("isSameDemandSupplier", buyer ? "1" : "0");
            m.addProperty("tradeMoney", BackendServer.str(order, "totalAmount"));
            m.addProperty("netWeight", BackendServer.str(order, "totalNetWeight"));
            m.addProperty("merchantName", BackendServer.str(order, "supplierName"));
        }
        return s.addMessage(userId, SCENE_CODE_USED, orderNo, "扫码称重", s.gson.toJson(m));
    }

    /** Feedback the user sent, oldest first. */
    public static List<String> feedbackOf(BackendServer s, String userId) {
        synchronized (s) {
            List<String> list = new ArrayList<>();
            for (String[] f : Person.of(s).feedback) {
                if (f[0].equals(userId)) {
                    list.add(f[1]);
                }
            }
            return list;
        }
    }

    /** The path of the user's avatar on the file server, or null. */
    public static String avatarOf(BackendServer s, String userId) {
        synchronized (s) {
            return s.users.get(userId).appImg;
        }
    }

    /** What the file server holds under the path, or null. */
    public static byte[] fileOf(BackendServer s, String path) {
        synchronized (s) {
            return s.files.get(path);
        }
    }

    /** The merchant's weighing/acceptance mode, or null. */
    public static String weighModeOf(BackendServer s, String merchantId) {
        synchronized (s) {
            return Person.of(s).weighModes.get(merchantId);
        }
    }

    private static String systemMessage(BackendServer s, String merchantName, String createDate, String approveLog) {
        JsonObject o = new JsonObject();
        o.addProperty("merchantName", merchantName);
        o.addProperty("createDate", createDate);
        o.addProperty("approveLog", approveLog);
        return s.gson.toJson(o);
    }

    // ---- the app's calls ----

    private JsonElement feedback(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String content = BackendServer.required(r, "content", "反馈内容不能为空");
        feedback.add(new String[]{user.id, content, BackendServer.now()});
        JsonObject result = new JsonObject();
        result.addProperty("count", feedback.size());
        return result;
    }

    /** The new phone must have been sent a code and be nobody's yet; the user signs in again with it. */
    private JsonElement modifyPhone(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String phone = BackendServer.required(r, "newPhone", "手机号不能为空");
        if (!phone.matches("1\\d{10}")) {
            throw new BackendServer.ApiError(-1, "手机号格式不正确");
        }
        if (s.userByPhone(phone) != null) {
            throw new BackendServer.ApiError(-1, "该手机号已注册");
        }
        if (s.getLastSmsCode(phone) == null) {
            throw new BackendServer.ApiError(-1, "请先验证新手机号");
        }
        user.phone = phone;
        user.token = null;
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        return result;
    }

    private JsonElement headPortrait(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        user.appImg = uploaded(r.get("fileId"), "请上传头像");
        JsonObject result = new JsonObject();
        result.addProperty("appImg", user.appImg);
        return result;
    }

    /** Checks the SMS code of the scene; both ID photos are needed; the person is then certified ("1"), as PersonAuthActivity tells. */
    private JsonElement realName(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        if ("1".equals(user.certificationStatus)) {
            throw new BackendServer.ApiError(-1, "实名认证已提交，请勿重复提交");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userName", BackendServer.required(r, "userName", "真实姓名不能为空"));
        String phone = BackendServer.required(r, "phone", "手机号不能为空");
        o.addProperty("phone", phone);
        o.addProperty("identityNo", BackendServer.required(r, "identityNo", "身份证号码不能为空"));
        o.addProperty("bankCardNo", BackendServer.required(r, "bankCardNo", "银行卡号不能为空"));
        o.addProperty("bankOfDeposit", BackendServer.required(r, "bankOfDeposit", "开户银行不能为空"));
        s.checkCode(phone, BackendServer.required(r, "scene", "验证码场景不能为空"),
                BackendServer.required(r, "smsCode", "验证码不能为空"));
        o.addProperty("identityCardFront", uploaded(r.get("identityCardFront"), "请上传身份证正面照片"));
        o.addProperty("identityCardReverse", uploaded(r.get("identityCardReverse"), "请上传身份证反面照片"));
        o.addProperty("createDate", BackendServer.now());
        realNames.put(user.id, o);
        user.bankCardNo = BackendServer.str(o, "bankCardNo");
        user.bankOfDeposit = BackendServer.str(o, "bankOfDeposit");
        user.certificationStatus = "1";
        JsonObject result = new JsonObject();
        result.addProperty("certificationStatus", user.certificationStatus);
        return result;
    }

    private JsonElement queryRealName(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = realNames.get(user.id);
        if (o == null) {
            throw new BackendServer.ApiError(-1, "未提交实名认证");
        }
        JsonObject result = o.deepCopy();
        result.addProperty("certificationStatus", user.certificationStatus);
        return result;
    }

    /** A merchant not under review or certified applies; both photos are needed; it then waits for review ("0"). */
    private JsonElement industry(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        BackendServer.Merchant merchant = s.merchants.get(user.merchantId);
        if ("0".equals(merchant.approveStatus) || "1".equals(merchant.approveStatus)) {
            throw new BackendServer.ApiError(-1, "行业认证审核中或已通过");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("merchantType", BackendServer.required(r, "merchantType", "请选择商家类型"));
        o.addProperty("merchantName", BackendServer.required(r, "merchantName", "请输入您要认证的企业名称"));
        o.addProperty("contact", BackendServer.required(r, "contact", "请输入企业联系人"));
        o.addProperty("contactNumber", BackendServer.required(r, "contactNumber", "请输入企业联系方式"));
        o.addProperty("recycleCategory", BackendServer.required(r, "recycleCategory", "请选择企业回收品类"));
        o.addProperty("businessScope", r.get("businessScope"));
        o.addProperty("province", BackendServer.required(r, "province", "请选择企业所在地址"));
        o.addProperty("city", r.get("city"));
        o.addProperty("area", r.get("district"));
        o.addProperty("detailAddress", BackendServer.required(r, "address", "请输入门牌号"));
        o.addProperty("lat", Double.parseDouble(r.get("lat").isEmpty() ? "0" : r.get("lat")));
        o.addProperty("lng", Double.parseDouble(r.get("lng").isEmpty() ? "0" : r.get("lng")));
        String license = uploaded(r.get("businessLicense"), "请上传营业执照");
        o.addProperty("businessLicense", license);
        o.addProperty("businessLicenseUrl", license);
        String shop = uploaded(r.get("shopPhoto"), "请上传门店照片");
        o.addProperty("shopPhoto", shop);
        o.addProperty("shopPhotoUrl", shop);
        o.addProperty("createDate", BackendServer.now());
        industries.put(merchant.id, o);
        merchant.approveStatus = "0";
        JsonObject result = new JsonObject();
        result.addProperty("approveStatus", merchant.approveStatus);
        return result;
    }

    private JsonElement queryIndustry(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = industries.get(user.merchantId);
        if (o == null) {
            throw new BackendServer.ApiError(-1, "未提交行业认证");
        }
        JsonObject result = o.deepCopy();
        result.addProperty("approveStatus", s.merchants.get(user.merchantId).approveStatus);
        return result;
    }

    /** The merchant's weighing/acceptance mode, none until it is set. */
    private JsonElement weighMode(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String mode = weighModes.get(user.merchantId);
        return mode == null ? JsonNull.INSTANCE : new JsonPrimitive(mode);
    }

    private JsonElement editWeighMode(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String mode = BackendServer.required(r, "weighMode", "称重模式不能为空");
        if (!"1".equals(mode) && !"2".equals(mode)) {
            throw new BackendServer.ApiError(-1, "称重模式错误");
        }
        weighModes.put(user.merchantId, mode);
        JsonObject result = new JsonObject();
        result.addProperty("weighMode", mode);
        return result;
    }

    // ---- helpers ----

    /** A file id that the file server holds, else the message. */
    private String uploaded(String fileId, String missing) {
        if (fileId == null || fileId.trim().isEmpty() || "null".equals(fileId.trim())) {
            throw new BackendServer.ApiError(-1, missing);
        }
        if (!s.files.containsKey(fileId.trim())) {
            throw new BackendServer.ApiError(-1, "文件不存在");
        }
        return fileId.trim();
    }

}
