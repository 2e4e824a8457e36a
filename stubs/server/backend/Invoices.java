/*
 * Backend stand-in, invoices: a merchant applies for one invoice over settled orders that it bought
 * (merchantId) and that no invoice holds yet; the invoice is being made ("1"), then mailed ("2", by
 * mail() below, the issuer's side, which tells the merchant's users by message scene 61) and then
 * received by the merchant ("3"). Fields as bean/InvoiceBean names them, money in fen.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Invoices {

    private static final String SETTLED = "3";
    private static final String MAKING = "1";
    private static final String MAILED = "2";
    private static final String RECEIVED = "3";
    private static final String SCENE_MAILED = "61";
    private static final Map<BackendServer, Invoices> AREAS = new HashMap<>();

    private final BackendServer s;
    /** Invoices in the order applied for, each with its merchantId and orderNos besides the bean's fields. */
    private final List<JsonObject> invoices = new ArrayList<>();

    Invoices(BackendServer s) {
        this.s = s;
        synchronized (AREAS) {
            AREAS.put(s, this);
        }
        s.route("GET", "/app/order/canApply", this::orders);
        s.route("POST", "/app/invoice/apply", this::apply);
        s.route("GET", "/app/invoice/list", this::list);
        s.route("GET", "/app/invoice/invoiceDetails", this::detail);
        s.route("PUT", "/app/invoice/complete", this::complete);
    }

    /**
     * The issuer mails the merchant's invoices that are being made: each moves to mailed, and the
     * merchant's users get a message with the courier and the tracking number. Returns their numbers.
     * For tests and the start command.
     */
    public static List<String> mail(BackendServer server, String merchantId, String courier, String trackingNo) {
        Invoices area;
        synchronized (AREAS) {
            area = AREAS.get(server);
        }
        List<String> mailed = new ArrayList<>();
        synchronized (server) {
            for (JsonObject invoice : area.invoices) {
                if (merchantId.equals(BackendServer.str(invoice, "merchantId"))
                        && MAKING.equals(BackendServer.str(invoice, "invoiceStatus"))) {
                    invoice.addProperty("invoiceStatus", MAILED);
                    mailed.add(BackendServer.str(invoice, "invoiceNo"));
                    JsonObject message = new JsonObject();
                    message.addProperty("expressCompany", courier);
                    message.addProperty("businessNo", trackingNo);
                    message.addProperty("createDate", BackendServer.str(invoice, "applyTime"));
                    message.addProperty("expressTime", BackendServer.now());
                    for (BackendServer.User u : new ArrayList<>(server.users.values())) {
                        if (u.merchantId.equals(merchantId)) {
                            server.addMessage(u.id, SCENE_MAILED, mailed.get(mailed.size() - 1), "您的发票已寄出",
                                    server.gson.toJson(message));
                        }
                    }
                }
            }
        }
        return mailed;
    }

    /** Settled orders of the user's merchant that no invoice holds, newest first, within the dates and amounts (yuan) given. */
    private JsonElement orders(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String from = r.get("startDate");
        String to = r.get("endDate");
        List<JsonElement> found = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            JsonObject o = s.orders.get(i);
            String day = BackendServer.str(o, "createDate").substring(0, 10);
            double yuan = BackendServer.number(o, "amount") / 100;
            if (open(user, o) && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                    && (r.get("startAmount").isEmpty() || yuan >= Double.parseDouble(r.get("startAmount")))
                    && (r.get("endAmount").isEmpty() || yuan <= Double.parseDouble(r.get("endAmount")))) {
                found.add(o);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    private JsonElement apply(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        List<String> orderNos = new ArrayList<>();
        long fen = 0;
        for (String orderNo : r.get("orderNoList").split(",")) {
            if (!orderNo.trim().isEmpty() && !orderNos.contains(orderNo.trim())) {
                JsonObject o = s.order(orderNo.trim());
                if (!open(user, o)) {
                    throw new BackendServer.ApiError(-1, "订单" + orderNo.trim() + "不可开票");
                }
                orderNos.add(orderNo.trim());
                fen += (long) BackendServer.number(o, "amount");
            }
        }
        if (orderNos.isEmpty()) {
            throw new BackendServer.ApiError(-1, "请选择要申请发票的订单");
        }
        String type = BackendServer.required(r, "invoiceTitleType", "发票类型不能为空");
        String title = BackendServer.required(r, "invoiceTitle", "发票抬头不能为空");
        if ("1".equals(type)) {
            BackendServer.required(r, "dutyNumber", "发票税号不能为空");
        }
        String address = BackendServer.required(r, "province", "发票所在地区不能为空")
                + BackendServer.required(r, "city", "发票所在地区不能为空")
                + r.get("district")
                + BackendServer.required(r, "address", "发票详细地址不能为空");
        String phone = BackendServer.required(r, "invoicePhone", "发票联系电话不能为空");
        BigDecimal asked;
        try {
            asked = new BigDecimal(BackendServer.required(r, "invoiceAmount", "开票金额不能为空")).movePointRight(2);
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "开票金额有误");
        }
        if (asked.compareTo(BigDecimal.valueOf(fen)) != 0) {
            throw new BackendServer.ApiError(-1, "开票金额与订单金额不符");
        }
        JsonObject invoice = new JsonObject();
        invoice.addProperty("invoiceNo", "FP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", invoices.size() + 1));
        invoice.addProperty("merchantId", user.merchantId);
        invoice.addProperty("invoiceTitle", title);
        invoice.addProperty("invoiceTitleType", type);
        invoice.addProperty("dutyNumber", r.get("dutyNumber"));
        invoice.addProperty("invoiceContent", r.get("invoiceContent"));
        invoice.addProperty("invoiceAddress", (address + " " + r.get("contact")).trim()); // the detail's mailing address names the contact
        invoice.addProperty("invoicePhone", phone);
        invoice.addProperty("contact", r.get("contact"));
        invoice.addProperty("invoiceAmount", String.valueOf(fen));
        invoice.addProperty("invoiceStatus", MAKING);
        invoice.addProperty("applyTime", BackendServer.now());
        invoice.add("orderNos", s.gson.toJsonTree(orderNos));
        invoices.add(invoice);
        JsonObject result = new JsonObject();
        result.addProperty("invoiceNo", BackendServer.str(invoice, "invoiceNo"));
        return result;
    }

    /** The merchant's invoices, newest first. */
    private JsonElement list(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        List<JsonElement> found = new ArrayList<>();
        for (int i = invoices.size() - 1; i >= 0; i--) {
            if (user.merchantId.equals(BackendServer.str(invoices.get(i), "merchantId"))) {
                found.add(invoices.get(i));
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    /** One invoice of the merchant with its orders (orderVoList). */
    private JsonElement detail(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject invoice = invoice(user, BackendServer.required(r, "invoiceNo", "发票编号不能为空")).deepCopy();
        JsonArray orders = new JsonArray();
        for (JsonElement orderNo : invoice.getAsJsonArray("orderNos")) {
            orders.add(s.order(orderNo.getAsString()));
        }
        invoice.add("orderVoList", orders);
        return invoice;
    }

    /** The merchant has received the mailed invoice. */
    private JsonElement complete(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject invoice = invoice(user, BackendServer.required(r, "invoiceNo", "发票编号不能为空"));
        if (!MAILED.equals(BackendServer.str(invoice, "invoiceStatus"))) {
            throw new BackendServer.ApiError(-1, "当前发票状态不允许此操作");
        }
        invoice.addProperty("invoiceStatus", RECEIVED);
        JsonObject result = new JsonObject();
        result.addProperty("invoiceNo", BackendServer.str(invoice, "invoiceNo"));
        return result;
    }

    /** The invoice with this number, of the user's merchant. */
    private JsonObject invoice(BackendServer.User user, String invoiceNo) {
        for (JsonObject invoice : invoices) {
            if (invoiceNo.equals(BackendServer.str(invoice, "invoiceNo"))
                    && user.merchantId.equals(BackendServer.str(invoice, "merchantId"))) {
                return invoice;
            }
        }
        throw new BackendServer.ApiError(-1, "发票不存在");
    }

    /** A settled order that the user's merchant bought and that no invoice holds yet. */
    private boolean open(BackendServer.User user, JsonObject order) {
        if (!user.merchantId.equals(BackendServer.str(order, "merchantId"))
                || !SETTLED.equals(BackendServer.str(order, "orderStatus"))) {
            return false;
        }
        for (JsonObject invoice : invoices) {
            for (JsonElement orderNo : invoice.getAsJsonArray("orderNos")) {
                if (orderNo.getAsString().equals(BackendServer.str(order, "orderNo"))) {
                    return false;
                }
            }
        }
        return true;
    }

}
