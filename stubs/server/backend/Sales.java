/*
 * Backend stand-in, sell orders: a sale that we weighed ourselves (the seller is supplierId, the
 * buyer is merchantId and demandId) kept in the core's orders list, as bean/PurchaseOrder names the
 * fields, weights in grams. The sale moves through Constants.STATUS_SELL_ORDER_*: made or resubmitted
 * it waits for the buyer ("01"), the buyer returns it ("02"), the seller repeals it ("03"); only a
 * returned or repealed sale is resubmitted or deleted. The buyer's users get a message (scene 65,
 * which opens ConfirmWeightActivity) whenever a sale waits for them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

final class Sales {

    private static final String CONFIRM = "01";
    private static final String RETURNED = "02";
    private static final String REPEALED = "03";
    private static final String SCENE_CONFIRM_WEIGHT = "65";

    private final BackendServer s;

    Sales(BackendServer s) {
        this.s = s;
        s.route("POST", "/app/sales/add", this::add);
        s.route("GET", "/app/purchase/querySalesOrderList", this::list);
        s.route("DELETE", "/app/sales/delete", this::delete);
        s.route("PUT", "/app/sales/resubmit", this::resubmit);
        s.route("PUT", "/app/sales/withdrawOrder", this::repeal);
        s.route("PUT", "/app/sales/repulseOrder", this::giveBack);
    }

    private JsonElement add(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        BackendServer.Merchant buyer = s.merchants.get(BackendServer.required(r, "demandId", "采购商不能为空"));
        if (buyer == null) {
            throw new BackendServer.ApiError(-1, "采购商不存在");
        }
        if (buyer.id.equals(user.merchantId)) {
            throw new BackendServer.ApiError(-1, "采购商和供应商不能是同一个");
        }
        String goods = BackendServer.required(r, "categoryType", "品类不能为空");
        String gross = grams(BackendServer.required(r, "grossWeight", "毛重不能为空"));
        String tare = grams(BackendServer.required(r, "tareWeight", "皮重不能为空"));
        String net = new BigDecimal(gross).subtract(new BigDecimal(tare)).toPlainString();
        if (net.startsWith("-")) {
            throw new BackendServer.ApiError(-1, "净重必须大于0");
        }
        JsonObject o = s.addOrder(s.nextOrderNo(), buyer.id, user.merchantId, CONFIRM);
        o.addProperty("demandId", buyer.id);
        o.addProperty("demandName", buyer.name);
        o.addProperty("supplierName", s.merchants.get(user.merchantId).name);
        o.addProperty("categoryType", goods);
        o.addProperty("cargoName", goods);
        o.addProperty("allCargoName", goods);
        o.addProperty("weighMode", "2"); // 手机称重
        JsonObject item = new JsonObject();
        item.addProperty("cargoName", goods);
        item.addProperty("grossWeight", gross);
        item.addProperty("tareWeight", tare);
        item.addProperty("netWeight", net);
        for (String weight : new String[]{"grossWeight", "tareWeight", "netWeight"}) {
            o.add(weight, item.get(weight));
        }
        o.addProperty("totalGrossWeight", gross);
        o.addProperty("totalTareWeight", tare);
        o.addProperty("totalNetWeight", net);
        JsonArray items = new JsonArray();
        items.add(item);
        o.add("cargoJsons", items);
        o.addProperty("remark", r.get("remark"));
        o.addProperty("salesImgId", r.get("salesImgId"));
        o.addProperty("createBy", user.id);
        o.addProperty("createByName", user.name);
        report(o);
        return result(o);
    }

    /** Orders that the user's merchant sells, as the core lists the purchases; searchParam also in the buyer's name. */
    private JsonElement list(BackendServer.Request r) {
        return s.orderPage(r, "supplierId", "demandName");
    }

    private JsonElement delete(BackendServer.Request r) {
        JsonObject o = move(r, "supplierId", null, RETURNED, REPEALED);
        s.orders.remove(o);
        return result(o);
    }

    private JsonElement resubmit(BackendServer.Request r) {
        JsonObject o = move(r, "supplierId", CONFIRM, RETURNED, REPEALED);
        report(o);
        return result(o);
    }

    private JsonElement repeal(BackendServer.Request r) {
        return result(move(r, "supplierId", REPEALED, CONFIRM));
    }

    private JsonElement giveBack(BackendServer.Request r) {
        return result(move(r, "merchantId", RETURNED, CONFIRM));
    }

    /**
     * The sale named by orderNo, when the user's merchant holds it on the side named by role and its
     * status is one of those allowed; moved to the next status (null: left as it is).
     */
    private JsonObject move(BackendServer.Request r, String role, String next, String... allowed) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject o = s.order(BackendServer.required(r, "orderNo", "订单编号不能为空"));
        if (!user.merchantId.equals(BackendServer.str(o, role))) {
            throw new BackendServer.ApiError(-1, "订单不存在");
        }
        String status = BackendServer.str(o, "orderStatus");
        if (!Arrays.asList(allowed).contains(status)) {
            throw new BackendServer.ApiError(-1, "当前订单状态不允许此操作");
        }
        if (next != null) {
            o.addProperty("orderStatus", next);
            o.addProperty("reasons", r.get("reasons"));
        }
        return o;
    }

    /** Tells the buyer's users that the sale's weight waits for them. */
    private void report(JsonObject o) {
        JsonObject message = new JsonObject();
        message.addProperty("orderNo", BackendServer.str(o, "orderNo"));
        message.addProperty("merchantName", BackendServer.str(o, "supplierName"));
        message.addProperty("netWeight", BackendServer.str(o, "netWeight"));
        for (BackendServer.User u : new ArrayList<>(s.users.values())) {
            if (u.merchantId.equals(BackendServer.str(o, "merchantId"))) {
                s.addMessage(u.id, SCENE_CONFIRM_WEIGHT, BackendServer.str(o, "orderNo"), "您有一笔销售单重量待确认",
                        s.gson.toJson(message));
            }
        }
    }

    private static JsonObject result(JsonObject o) {
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", BackendServer.str(o, "orderNo"));
        result.addProperty("orderStatus", BackendServer.str(o, "orderStatus"));
        return result;
    }

    /** Kilograms as the app sends them, in whole grams. */
    private static String grams(String kg) {
        try {
            return new BigDecimal(kg).movePointRight(3).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "重量格式有误");
        }
    }
}
