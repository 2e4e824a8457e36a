/*
 * Backend stand-in, new purchase orders: the buyer's order made on the phone, stored in the core's
 * orders list as bean/PurchaseOrder names its fields (weights in grams, money in fen, as the app
 * reads them back), the buyer's purchase filled in on a sale whose weight it confirms, and the
 * merchant's rounding mode for order amounts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Purchases {

    /** Statuses and weighing mode of a new order made on the phone (Constants, bean/PurchaseOrder). */
    private static final String STATUS_CONFIRMING = "1";
    private static final String STATUS_SALE_TO_CONFIRM = "01";
    private static final String WEIGH_MODE_PHONE = "2";
    private static final List<String> ROUNDING_MODES = Arrays.asList("1", "2", "3");

    private final BackendServer s;
    /** The id of the next goods line, unique across orders (bean/PurchaseOrderItem's id). */
    private long nextLineId = 1;

    Purchases(BackendServer s) {
        this.s = s;
        s.route("POST", "/app/purchase/add", this::add);
        s.route("PUT", "/app/purchase/edit", this::edit);
        s.route("POST", "/app/user/updateOrderConfigureSet", this::orderConfigure);
    }

    /**
     * A new order of the user's merchant from the supplier: one cargo in the order's own fields
     * (isSingleCategory "1") or several in cargoJsons; the amount is the app's settled total.
     */
    private JsonElement add(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String supplierId = BackendServer.required(r, "supplierId", "请选择供应商");
        boolean single = r.get("isSingleCategory").isEmpty() || "1".equals(r.get("isSingleCategory"));
        String settled = settled(r.get("amount").isEmpty() ? r.get("originalAmount") : r.get("amount"));
        JsonArray cargos = new JsonArray();
        if (single) {
            cargos.add(cargo(r.get("cargoName"), r.get("categoryType"), r.get("grossWeight"), r.get("tareWeight"),
                    r.get("netWeight"), r.get("unitPrice"), settled, r.get("remark")));
        } else {
            JsonArray sent = r.get("cargoJsons").isEmpty() ? new JsonArray() : s.gson.fromJson(r.get("cargoJsons"), JsonArray.class);
            if (sent.size() == 0) {
                throw new BackendServer.ApiError(-1, "请添加货品");
            }
            for (JsonElement e : sent) {
                JsonObject c = e.getAsJsonObject();
                cargos.add(cargo(text(c, "cargoName"), text(c, "categoryType"), text(c, "grossWeight"), text(c, "tareWeight"),
                        text(c, "netWeight"), text(c, "unitPrice"), fen(text(c, "amount")), text(c, "remark")));
            }
        }

        BackendServer.Merchant buyer = s.merchants.get(user.merchantId);
        JsonObject o = s.addOrder(s.nextOrderNo(), user.merchantId, supplierId, STATUS_CONFIRMING);
        o.addProperty("supplierName", r.get("supplierName"));
        o.addProperty("demandId", user.merchantId);
        o.addProperty("demandName", buyer.name);
        o.addProperty("createBy", user.id);
        o.addProperty("createByName", user.name);
        o.addProperty("weighMode", WEIGH_MODE_PHONE);
        o.addProperty("isSingleCategory", single ? "1" : "0");
        o.addProperty("carNumber", r.get("carNumber"));
        o.addProperty("equipmentCode", r.get("equipmentCode"));
        o.addProperty("isModifyPrice", r.get("isModifyPrice"));
        o.addProperty("changeAmountModel", r.get("changeAmountModel"));
        o.addProperty("changeAmount", fen(r.get("changeAmountYuan")));
        o.addProperty("orderAmountSet", r.get("orderAmountSet"));
        o.addProperty("originalAmount", fen(r.get("originalAmount")));
        o.addProperty("amount", settled);
        o.addProperty("totalAmount", settled);
        long net = weigh(o, r, cargos, single);
        BackendServer.log("purchase order " + BackendServer.str(o, "orderNo") + " of merchant " + user.merchantId
                + " from " + supplierId + ": " + net + " g, " + settled + " fen");
        return o;
    }

    /**
     * The buyer fills in the purchase of a sale whose weight waits for it (ConfirmWeightActivity's
     * isConfirm): one cargo with its price and the settled amount, as add reads them; the sale then
     * goes on as a purchase order to confirm.
     */
    private JsonElement edit(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = s.order(BackendServer.required(r, "orderNo", "订单编号不能为空"));
        if (!user.merchantId.equals(BackendServer.str(o, "merchantId"))
                || !r.get("id").isEmpty() && !r.get("id").equals(BackendServer.str(o, "id"))) {
            throw new BackendServer.ApiError(-1, "订单不存在");
        }
        if (!STATUS_SALE_TO_CONFIRM.equals(BackendServer.str(o, "orderStatus"))) {
            throw new BackendServer.ApiError(-1, "当前订单状态不允许修改");
        }
        String supplierId = BackendServer.required(r, "supplierId", "请选择供应商");
        String settled = settled(r.get("amount"));
        JsonArray cargos = new JsonArray();
        cargos.add(cargo(r.get("cargoName"), BackendServer.str(o, "categoryType"), r.get("grossWeight"), r.get("tareWeight"),
                r.get("netWeight"), r.get("unitPrice"), settled, r.get("remark")));
        o.addProperty("supplierId", supplierId);
        o.addProperty("supplierName", r.get("supplierName"));
        o.addProperty("isSingleCategory", "1");
        o.addProperty("carNumber", r.get("carNumber"));
        o.addProperty("driver", r.get("driver"));
        o.addProperty("amount", settled);
        o.addProperty("totalAmount", settled);
        long net = weigh(o, r, cargos, true);
        o.add("cargoJsons", cargos);
        o.addProperty("orderStatus", STATUS_CONFIRMING);
        BackendServer.log("purchase order " + BackendServer.str(o, "orderNo") + " of merchant " + user.merchantId
                + " filled in: " + net + " g, " + settled + " fen");
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", BackendServer.str(o, "orderNo"));
        result.addProperty("orderStatus", STATUS_CONFIRMING);
        return result;
    }

    /** The order's total weights and cargo names; a single cargo's own fields on the order, several in cargoJsons. */
    static long weigh(JsonObject o, BackendServer.Request r, JsonArray cargos, boolean single) {
        long gross = 0;
        long tare = 0;
        long net = 0;
        List<String> names = new ArrayList<>();
        for (JsonElement e : cargos) {
            JsonObject c = e.getAsJsonObject();
            gross += (long) BackendServer.number(c, "grossWeight");
            tare += (long) BackendServer.number(c, "tareWeight");
            net += (long) BackendServer.number(c, "netWeight");
            names.add(BackendServer.str(c, "cargoName"));
        }
        o.addProperty("totalGrossWeight", String.valueOf(gross));
        o.addProperty("totalTareWeight", String.valueOf(tare));
        o.addProperty("totalNetWeight", String.valueOf(net));
        o.addProperty("allCargoName", String.join("、", names));
        if (net > 0) { // yuan per kg: the amount in fen over the net weight in grams
            o.addProperty("averageAmount", BigDecimal.valueOf(BackendServer.number(o, "amount") * 10)
                    .divide(BigDecimal.valueOf(net), 3, RoundingMode.HALF_UP).toPlainString());
        }
        if (single) {
            JsonObject c = cargos.get(0).getAsJsonObject();
            for (String field : new String[]{"cargoName", "categoryType", "grossWeight", "tareWeight", "netWeight", "unitPrice", "remark"}) {
                o.add(field, c.get(field));
            }
            o.addProperty("weighingFee", fen(r.get("weighingFee")));
            o.addProperty("weightDeduction", grams(r.get("weightDeduction")));
            o.addProperty("discount", r.get("discount"));
        } else {
            o.add("cargoJsons", cargos);
        }
        return net;
    }

    /** The settled amount in fen, which must be above 0. */
    private static String settled(String yuan) {
        String settled = fen(yuan);
        if (settled == null || new BigDecimal(settled).signum() <= 0) {
            throw new BackendServer.ApiError(-1, "订单合计金额必须大于0");
        }
        return settled;
    }

    /** One cargo as bean/PurchaseOrderItem with an id of its own: weights sent in kg kept in grams, money in fen. */
    private JsonObject cargo(String name, String kind, String gross, String tare, String net, String price, String amount, String remark) {
        if (name.isEmpty()) {
            throw new BackendServer.ApiError(-1, "请选择货名");
        }
        String netGrams = grams(net);
        if (netGrams == null || Long.parseLong(netGrams) <= 0) {
            throw new BackendServer.ApiError(-1, name + "净重必须大于0");
        }
        String unitPrice = fen(price);
        if (unitPrice == null || new BigDecimal(unitPrice).signum() <= 0) {
            throw new BackendServer.ApiError(-1, name + "单价必须大于0");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextLineId++));
        c.addProperty("cargoName", name);
        c.addProperty("categoryType", kind);
        c.addProperty("grossWeight", grams(gross));
        c.addProperty("tareWeight", grams(tare));
        c.addProperty("netWeight", netGrams);
        c.addProperty("unitPrice", unitPrice);
        c.addProperty("amount", amount);
        c.addProperty("remark", remark);
        return c;
    }

    private JsonElement orderConfigure(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String mode = BackendServer.required(r, "orderConfigure", "结算方式不能为空");
        if (!ROUNDING_MODES.contains(mode)) {
            throw new BackendServer.ApiError(-1, "结算方式有误");
        }
        s.merchants.get(user.merchantId).orderConfigureSet = mode;
        JsonObject result = new JsonObject();
        result.addProperty("orderConfigure", mode);
        return result;
    }

    private static String text(JsonObject o, String name) {
        String v = BackendServer.str(o, name);
        return v == null ? "" : v.trim();
    }

    /** kg as sent to whole grams; null when blank. */
    static String grams(String kg) {
        BigDecimal grams = scaled(kg, 1000);
        return grams == null ? null : grams.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** yuan as sent to fen (a unit price may keep a tenth of a fen); null when blank. */
    static String fen(String yuan) {
        BigDecimal fen = scaled(yuan, 100);
        return fen == null ? null : fen.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal scaled(String value, int factor) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value.trim()).multiply(BigDecimal.valueOf(factor));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "数值格式有误：" + value);
        }
    }
}
