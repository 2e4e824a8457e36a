/*
 * Backend stand-in, purchase orders after they are made: the moves of an order through the
 * statuses of Constants.STATUS_PURCHASE_ORDER_* (confirm, return, recall, cancel, delete), the
 * review and the inspection of scale-made orders (/app/order/edit), the list export, printing on a
 * server printer, and scale readings that make or complete an order. Weights are kept in grams
 * and money in fen; the app sends kilograms and yuan.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PurchaseOrders {

    /** Scale-made orders: weighed gross, waiting for the tare ("01"), then for inspection ("04"). */
    static final String WEIGHED = "01";
    static final String TO_INSPECT = "04";
    /** The log step of an inspection, by which the inspected orders are found. */
    private static final String INSPECTED = "验货确认";

    private final BackendServer s;
    /** What each server printer printed (equNo -> order numbers), oldest first. */
    final Map<String, List<String>> printed = new HashMap<>();

    PurchaseOrders(BackendServer s) {
        this.s = s;
        s.route("PUT", "/app/purchase/affirm", this::affirm);
        s.route("PUT", "/app/purchase/repulseOrder", this::repulse);
        s.route("PUT", "/app/purchase/withdrawOrder", this::withdraw);
        s.route("DELETE", "/app/purchase/delete", this::delete);
        s.route("GET", "/app/purchase/printOrder", this::print);
        s.route("POST", "/app/order/edit", this::edit);
        s.route("GET", "/pc/orderExport/appPurchaseListExport", this::export);
        s.route("POST", "/app/bluetoothScale/bind", this::bind);
        s.route("GET", "/app/weighingmanage/tareWeight", this::inspected);
    }

    /** The numbers of the orders that the server printer equNo printed, oldest first (read by a test). */
    public List<String> printedOn(String equNo) {
        synchronized (s) {
            return new ArrayList<>(printed.getOrDefault(equNo, new ArrayList<String>()));
        }
    }

    /** Orders in the given statuses where the user's merchant is the supplier (wait) or buyer (inspection). */
    static boolean waiting(JsonObject order) {
        String status = BackendServer.str(order, "orderStatus");
        return WEIGHED.equals(status) || TO_INSPECT.equals(status);
    }

    private JsonElement affirm(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = move(r, user, "supplierId", "1", "2", "订单当前状态不可确认");
        return done(o, user, "确认订单", null);
    }

    private JsonElement repulse(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = move(r, user, "supplierId", "1", "4", "订单当前状态不可退回");
        return done(o, user, "退回订单", r.get("reasons"));
    }

    private JsonElement withdraw(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = move(r, user, "merchantId", "1", "5", "订单当前状态不可撤回");
        return done(o, user, "撤回订单", r.get("reasons"));
    }

    /** The buyer deletes a returned or recalled order. */
    private JsonElement delete(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = own(r, user, "merchantId");
        String status = BackendServer.str(o, "orderStatus");
        if (!"4".equals(status) && !"5".equals(status)) {
            throw new BackendServer.ApiError(-1, "订单当前状态不可删除");
        }
        s.orders.remove(o);
        return result(o);
    }

    /** Sends the order to one of the server's printers, which keeps it. */
    private JsonElement print(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = own(r, null, null);
        if (!user.merchantId.equals(BackendServer.str(o, "merchantId"))
                && !user.merchantId.equals(BackendServer.str(o, "supplierId"))) {
            throw new BackendServer.ApiError(-1, "订单不存在");
        }
        String equNo = BackendServer.required(r, "equNo", "打印机编号不能为空");
        printed.computeIfAbsent(equNo, k -> new ArrayList<>()).add(BackendServer.str(o, "orderNo"));
        return result(o);
    }

    /**
     * Edits an order by editScene: "003"/"004"/"008" the buyer's inspection of a scale-made order
     * (supplier, goods, weights and price; it then waits for the supplier's confirmation), "005"
     * the buyer's review of an order to settle (of a multiple order, also its goods lines by id),
     * "006" the buyer cancels an order to inspect, "007" the buyer cancels an order to settle.
     */
    private JsonElement edit(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = own(r, user, "merchantId");
        String status = BackendServer.str(o, "orderStatus");
        String scene = r.get("editScene");
        switch (scene) {
            case "003":
            case "004":
            case "008":
                if (!waiting(o)) {
                    throw new BackendServer.ApiError(-1, "订单当前状态不可验货");
                }
                String supplierId = BackendServer.required(r, "supplierId", "请选择供货商");
                o.addProperty("supplierId", supplierId);
                o.addProperty("supplierName", r.get("supplierName"));
                o.addProperty("cargoName", BackendServer.required(r, "cargoName", "请选择货名"));
                o.addProperty("allCargoName", r.get("cargoName"));
                o.addProperty("categoryType", r.get("categoryType"));
                fill(o, r);
                o.addProperty("orderStatus", "1");
                return done(o, user, INSPECTED, null);
            case "005":
                if (!"2".equals(status)) {
                    throw new BackendServer.ApiError(-1, "订单当前状态不可复核");
                }
                JsonArray lines = r.get("cargoJsons").isEmpty() ? null : reviewed(o, r.get("cargoJsons"));
                fill(o, r);
                if (lines != null) {
                    Purchases.weigh(o, r, lines, false);
                }
                return done(o, user, "复核订单", null);
            case "006":
            case "007":
                if (!("006".equals(scene) ? TO_INSPECT : "2").equals(status)) {
                    throw new BackendServer.ApiError(-1, "订单当前状态不可取消");
                }
                o.addProperty("orderStatus", "999");
                return done(o, user, "取消订单", null);
            default:
                throw new BackendServer.ApiError(-1, "编辑场景错误");
        }
    }

    /** The buyer's scale-made orders already inspected, newest first, one page. */
    private JsonElement inspected(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        List<JsonElement> found = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            JsonObject o = s.orders.get(i);
            if (user.merchantId.equals(BackendServer.str(o, "merchantId")) && o.has("businessLogList")
                    && o.getAsJsonArray("businessLogList").toString().contains("\"" + INSPECTED + "\"")) {
                found.add(o);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    /** The buyer's orders that the list shows for the same filters, as a CSV file served back. */
    private JsonElement export(BackendServer.Request r) {
        Map<String, String> q = new HashMap<>(r.q);
        q.put("current", "1");
        q.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        JsonObject page = (JsonObject) s.purchaseList(new BackendServer.Request(q, r.body, r.contentType));
        StringBuilder csv = new StringBuilder("订单号,供应商,状态,净重(kg),金额(元),时间\n");
        for (JsonElement e : page.getAsJsonArray("records")) {
            JsonObject o = e.getAsJsonObject();
            csv.append(BackendServer.str(o, "orderNo")).append(',').append(BackendServer.str(o, "supplierName"))
                    .append(',').append(BackendServer.str(o, "orderStatus"))
                    .append(',').append(scaled(o, "totalNetWeight", 3)).append(',').append(scaled(o, "totalAmount", 2))
                    .append(',').append(BackendServer.str(o, "createDate")).append('\n');
        }
        String path = "export/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + (s.nextFileId++) + ".csv";
        s.files.put(path, csv.toString().getBytes(StandardCharsets.UTF_8));
        return new JsonPrimitive(path);
    }

    /**
     * A reading of the buyer's (demandId) scale that the supplier scanned: a gross weight (wType
     * "0") makes an order waiting for its tare; a tare weight completes the named order, or the
     * supplier's latest one on that scale, which then waits for inspection.
     */
    private JsonElement bind(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String equNo = BackendServer.required(r, "imei", "设备编号不能为空");
        long grams = kg(BackendServer.required(r, "weight", "重量不能为空"), 1000);
        JsonObject o;
        if ("0".equals(r.get("wType"))) {
            String demandId = r.get("demandId").isEmpty() ? user.merchantId : r.get("demandId");
            BackendServer.Merchant demand = s.merchants.get(demandId);
            if (demand == null) {
                throw new BackendServer.ApiError(-1, "设备未绑定商户");
            }
            o = s.addOrder(s.nextOrderNo(), demandId, demandId.equals(user.merchantId) ? "" : user.merchantId, WEIGHED);
            o.addProperty("demandName", demand.name);
            o.addProperty("supplierName", demandId.equals(user.merchantId) ? "" : s.merchants.get(user.merchantId).name);
            o.addProperty("equipmentCode", equNo);
            o.addProperty("weighMode", "4");
            o.addProperty("grossWeight", String.valueOf(grams));
            o.addProperty("totalGrossWeight", String.valueOf(grams));
            o.addProperty("grossWeightImgFileId", r.get("fileId"));
            o.addProperty("allCargoName", ""); // no goods until the buyer's inspection names them
        } else {
            o = awaitingTare(s, equNo, user.merchantId, r.get("orderNo"));
            if (o == null) {
                throw new BackendServer.ApiError(-1, "没有待过皮的订单");
            }
            long net = (long) BackendServer.number(o, "grossWeight") - grams;
            if (net <= 0) {
                throw new BackendServer.ApiError(-1, "皮重不能大于毛重");
            }
            o.addProperty("tareWeight", String.valueOf(grams));
            o.addProperty("netWeight", String.valueOf(net));
            o.addProperty("totalNetWeight", String.valueOf(net));
            o.addProperty("tareWeightImgFileId", r.get("fileId"));
            o.addProperty("orderStatus", TO_INSPECT);
        }
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", BackendServer.str(o, "orderNo"));
        result.add("orderEntity", o);
        return result;
    }

    // ---- helpers ----

    /**
     * The order waiting for its tare: the one named (orderNo), else the merchant's latest on the scale,
     * as its supplier or as the buyer of its own order (no supplier); null when none.
     */
    static JsonObject awaitingTare(BackendServer s, String equNo, String merchantId, String orderNo) {
        JsonObject found = null;
        for (JsonObject each : s.orders) {
            String supplierId = BackendServer.str(each, "supplierId");
            if (WEIGHED.equals(BackendServer.str(each, "orderStatus"))
                    && (orderNo.isEmpty() ? equNo.equals(BackendServer.str(each, "equipmentCode"))
                    && (merchantId.equals(supplierId) || (supplierId == null || supplierId.isEmpty()) && merchantId.equals(BackendServer.str(each, "merchantId")))
                    : orderNo.equals(BackendServer.str(each, "orderNo")))) {
                found = each;
            }
        }
        return found;
    }

    /** The order named by orderNo; with a side ("merchantId" buyer, "supplierId" seller) it must be the user's. */
    private JsonObject own(BackendServer.Request r, BackendServer.User user, String side) {
        JsonObject o = s.order(BackendServer.required(r, "orderNo", "订单编号不能为空"));
        if (side != null && !user.merchantId.equals(BackendServer.str(o, side))) {
            throw new BackendServer.ApiError(-1, "supplierId".equals(side) ? "只有供货商可以操作此订单" : "只有采购商可以操作此订单");
        }
        return o;
    }

    private JsonObject move(BackendServer.Request r, BackendServer.User user, String side, String from, String to, String refusal) {
        JsonObject o = own(r, user, side);
        if (!from.equals(BackendServer.str(o, "orderStatus"))) {
            throw new BackendServer.ApiError(-1, refusal);
        }
        o.addProperty("orderStatus", to);
        return o;
    }

    /**
     * The order's goods lines with the reviewed ones (cargoJsons: kg and yuan, each with the id of a
     * stored line) written over those of the same id in grams and fen; gross and tare only when sent.
     */
    private JsonArray reviewed(JsonObject o, String sent) {
        JsonArray lines = o.has("cargoJsons") ? o.getAsJsonArray("cargoJsons").deepCopy() : new JsonArray();
        for (JsonElement e : s.gson.fromJson(sent, JsonArray.class)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject line = null;
            for (JsonElement stored : lines) {
                if (String.valueOf(BackendServer.str(c, "id")).equals(BackendServer.str(stored.getAsJsonObject(), "id"))) {
                    line = stored.getAsJsonObject();
                }
            }
            if (line == null) {
                throw new BackendServer.ApiError(-1, "订单货品不存在");
            }
            for (String name : new String[]{"cargoName", "categoryType", "remark"}) {
                line.add(name, c.get(name));
            }
            for (String name : new String[]{"grossWeight", "tareWeight", "netWeight"}) {
                String grams = Purchases.grams(BackendServer.str(c, name));
                if (grams != null) {
                    line.addProperty(name, grams);
                }
            }
            line.addProperty("unitPrice", Purchases.fen(BackendServer.str(c, "unitPrice")));
            line.addProperty("amount", Purchases.fen(BackendServer.str(c, "amount")));
        }
        return lines;
    }

    /** Weights, price and amount as sent (kg, yuan) stored in grams and fen; an amount sent without originalAmount is also the original. */
    private static void fill(JsonObject o, BackendServer.Request r) {
        String[][] grams = {{"grossWeight", "grossWeight"}, {"tareWeight", "tareWeight"}, {"netWeight", "netWeight"},
                {"weightDeduction", "weightDeduction"}};
        for (String[] g : grams) {
            if (!r.get(g[0]).isEmpty()) {
                o.addProperty(g[1], String.valueOf(kg(r.get(g[0]), 1000)));
            }
        }
        if (o.has("netWeight")) {
            o.addProperty("totalNetWeight", BackendServer.str(o, "netWeight"));
        }
        for (String name : new String[]{"unitPrice", "amount", "weighingFee", "originalAmount"}) {
            if (!r.get(name).isEmpty()) {
                o.addProperty(name, String.valueOf(kg(r.get(name), 100)));
            }
        }
        if (!r.get("amount").isEmpty() && r.get("originalAmount").isEmpty()) {
            o.addProperty("originalAmount", BackendServer.str(o, "amount"));
        }
        if (o.has("amount")) {
            o.addProperty("totalAmount", BackendServer.str(o, "amount"));
        }
        for (String name : new String[]{"discount", "remark", "carNumber", "driver", "isModifyPrice"}) {
            if (!r.get(name).isEmpty()) {
                o.addProperty(name, r.get(name));
            }
        }
    }

    /** A decimal text times the factor (kg to g, yuan to fen). */
    private static long kg(String value, int factor) {
        try {
            return new BigDecimal(value).multiply(BigDecimal.valueOf(factor)).longValue();
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "数字格式有误：" + value);
        }
    }

    private static String scaled(JsonObject o, String name, int places) {
        return BigDecimal.valueOf(BackendServer.number(o, name)).movePointLeft(places).stripTrailingZeros().toPlainString();
    }

    /** Logs the step on the order (as bean/OrderBusiness, newest first) and answers its number. */
    private JsonElement done(JsonObject o, BackendServer.User user, String step, String reasons) {
        JsonObject log = new JsonObject();
        log.addProperty("merchantUserName", user.name);
        log.addProperty("operationProcess", step);
        if (reasons != null && !reasons.isEmpty()) {
            JsonObject ext = new JsonObject();
            ext.addProperty("reasons", reasons);
            log.addProperty("extParam", s.gson.toJson(ext));
        }
        log.addProperty("createDate", BackendServer.now());
        JsonArray logs = o.has("businessLogList") ? o.getAsJsonArray("businessLogList") : new JsonArray();
        JsonArray updated = new JsonArray();
        updated.add(log);
        updated.addAll(logs);
        o.add("businessLogList", updated);
        return result(o);
    }

    private static JsonObject result(JsonObject o) {
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", BackendServer.str(o, "orderNo"));
        return result;
    }
}
