/*
 * Backend stand-in, payment area: paying purchase orders (from the wallet's balance, or by a bank
 * transfer with its voucher for the finance staff to check), pay orders, the seller's proceeds and
 * the wallet (recharge, withdrawal, its entries). Money is kept in fen; the app sends yuan.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Payments {

    private static final String RATE_CONTAIN = "1"; // Constants.RATE_CONTAIN: taken from the seller's proceeds
    private static final String RATE_EXTRA = "2"; // Constants.RATE_EXTRA: paid by the buyer on top
    private static final String PAY_SETTLING = "1"; // Constants.STATUS_PAY_ORDER_SETTLEING: under review
    private static final String PAY_SETTLED = "2";
    private static final List<String> RECEIVABLE = Arrays.asList("2", "3", "7");

    private final BackendServer s;
    private final List<JsonObject> payOrders = new ArrayList<>();
    private final List<JsonObject> walletOrders = new ArrayList<>();
    private int nextNo = 1;

    Payments(BackendServer s) {
        this.s = s;
        s.route("GET", "/app/order/batchOrderDetails", this::batchOrderDetails);
        s.route("POST", "/app/payable/offlineCommit", this::payFromBalance);
        s.route("POST", "/app/payable/commit", this::payByTransfer);
        s.route("GET", "/app/payable/list", this::payOrderList);
        s.route("GET", "/app/pay/payDetails", this::payOrderDetails);
        s.route("GET", "/app/purchase/receivables", this::receivables);
        s.route("GET", "/app/wallet/list", this::walletList);
        s.route("GET", "/app/wallet/queryDetails", this::walletDetails);
        s.route("POST", "/app/wallet/recharge", this::recharge);
        s.route("POST", "/app/wallet/cashout", this::cashout);
    }

    // ---- paying purchase orders ----

    /** The orders of a comma-separated list ("A1,B2,") that the user's merchant buys or sells. */
    private JsonElement batchOrderDetails(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonArray result = new JsonArray();
        for (String no : numbers(r.get("orderNoList"))) {
            JsonObject o = s.order(no);
            if (!user.merchantId.equals(BackendServer.str(o, "merchantId"))
                    && !user.merchantId.equals(BackendServer.str(o, "supplierId"))) {
                throw new BackendServer.ApiError(-1, "订单不存在");
            }
            result.add(o);
        }
        return result;
    }

    /** The pay screen's first tab (offlineCommit): paid from the buyer's balance at once, the sellers credited, the orders settled. */
    private JsonElement payFromBalance(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        List<JsonObject> orders = payable(user, r);
        BackendServer.Merchant buyer = s.merchants.get(user.merchantId);
        long due = due(orders);
        if (due > buyer.balanceFen) {
            throw new BackendServer.ApiError(-1, "余额不足");
        }
        buyer.balanceFen -= due;
        JsonObject pay = payOrder(user, orders, due, PAY_SETTLED);
        Map<String, List<JsonObject>> bySeller = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            o.addProperty("orderStatus", "3");
            bySeller.computeIfAbsent(BackendServer.str(o, "supplierId"), k -> new ArrayList<>()).add(o);
        }
        List<String> sellers = new ArrayList<>();
        for (List<JsonObject> own : bySeller.values()) {
            sellers.add(BackendServer.str(own.get(0), "supplierName"));
        }
        JsonObject paid = entry(buyer, "2", "付款", "1", due);
        paid.addProperty("payAmount", String.valueOf(sum(orders, "amount")));
        paid.addProperty("gatheringName", String.join("、", sellers));
        paid.add("orderDetailEntities", rates(orders, RATE_EXTRA));
        for (List<JsonObject> own : bySeller.values()) {
            BackendServer.Merchant seller = s.merchants.get(BackendServer.str(own.get(0), "supplierId"));
            if (seller != null) {
                credit(seller, buyer, own);
            }
        }
        return pay;
    }

    /** The seller's receipt: the orders' amount less the rates contained in it. */
    private void credit(BackendServer.Merchant seller, BackendServer.Merchant buyer, List<JsonObject> orders) {
        long amount = sum(orders, "amount");
        long received = amount;
        JsonArray contained = rates(orders, RATE_CONTAIN);
        for (JsonElement e : contained) {
            received -= Math.round(BackendServer.number(e.getAsJsonObject(), "paramValue"));
        }
        seller.balanceFen += received;
        JsonObject entry = entry(seller, "3", "收款", "0", amount);
        entry.addProperty("payAmount", String.valueOf(received));
        entry.addProperty("paymentName", buyer.name);
        entry.add("orderDetailEntities", contained);
        for (BackendServer.User u : s.users.values()) {
            if (seller.id.equals(u.merchantId)) {
                JsonObject m = new JsonObject();
                m.addProperty("orderNo", BackendServer.str(entry, "orderNo"));
                m.addProperty("tradeMoney", String.valueOf(received));
                m.addProperty("merchantName", buyer.name);
                s.addMessage(u.id, "64", BackendServer.str(entry, "orderNo"), "到账通知", s.gson.toJson(m));
            }
        }
    }

    /** The pay screen's transfer tab (commit): a bank transfer with its voucher; the pay order waits for the finance staff's check. */
    private JsonElement payByTransfer(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        BackendServer.required(r, "transferAccount", "转账账号不能为空");
        BackendServer.required(r, "transferUser", "持卡人姓名不能为空");
        String voucher = r.get("transferVoucher");
        if (!voucher.isEmpty() && !s.files.containsKey(voucher)) {
            throw new BackendServer.ApiError(-1, "转账凭证不存在");
        }
        List<JsonObject> orders = payable(user, r);
        JsonObject pay = payOrder(user, orders, due(orders), PAY_SETTLING);
        pay.addProperty("transferAccount", r.get("transferAccount"));
        pay.addProperty("transferUser", r.get("transferUser"));
        pay.addProperty("transferVoucher", voucher);
        for (JsonObject o : orders) {
            o.addProperty("orderStatus", "7");
        }
        return pay;
    }

    /** The listed orders, each the user's merchant's to settle, whose amounts (fen) add up to payAmount (yuan). */
    private List<JsonObject> payable(BackendServer.User user, BackendServer.Request r) {
        List<JsonObject> orders = new ArrayList<>();
        for (String no : numbers(r.get("orderNoList"))) {
            JsonObject o = s.order(no);
            if (!user.merchantId.equals(BackendServer.str(o, "merchantId"))) {
                throw new BackendServer.ApiError(-1, "订单不存在");
            }
            if (!"2".equals(BackendServer.str(o, "orderStatus"))) {
                throw new BackendServer.ApiError(-1, "订单" + no + "不是待结算状态");
            }
            orders.add(o);
        }
        if (orders.isEmpty()) {
            throw new BackendServer.ApiError(-1, "请选择要结算的订单");
        }
        if (fen(BackendServer.required(r, "payAmount", "付款金额不能为空")) != sum(orders, "amount")) {
            throw new BackendServer.ApiError(-1, "付款金额与订单金额不符");
        }
        return orders;
    }

    /** What the buyer pays, as PayOrderActivity counts it: an order with an extra rate its payable amount, else its amount. */
    private static long due(List<JsonObject> orders) {
        long due = 0;
        for (JsonObject o : orders) {
            boolean extra = false;
            for (JsonElement e : exts(o)) {
                extra |= RATE_EXTRA.equals(BackendServer.str(e.getAsJsonObject(), "extJson"));
            }
            due += Math.round(BackendServer.number(o, extra ? "payableAmount" : "amount"));
        }
        return due;
    }

    private JsonObject payOrder(BackendServer.User user, List<JsonObject> orders, long due, String status) {
        JsonObject pay = new JsonObject();
        pay.addProperty("payNo", number("PAY"));
        pay.addProperty("payStatus", status);
        pay.addProperty("payDate", BackendServer.now());
        pay.addProperty("payAmount", String.valueOf(due));
        pay.addProperty("orderNum", String.valueOf(orders.size()));
        pay.addProperty("merchantId", user.merchantId);
        JsonArray nos = new JsonArray();
        for (JsonObject o : orders) {
            nos.add(BackendServer.str(o, "orderNo"));
        }
        pay.add("orderNos", nos);
        payOrders.add(pay);
        return pay;
    }

    private JsonElement payOrderList(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String status = r.get("payStatus");
        List<JsonElement> found = new ArrayList<>();
        for (int i = payOrders.size() - 1; i >= 0; i--) {
            JsonObject p = payOrders.get(i);
            if (user.merchantId.equals(BackendServer.str(p, "merchantId"))
                    && (status.isEmpty() || status.equals(BackendServer.str(p, "payStatus")))) {
                found.add(p);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    private JsonElement payOrderDetails(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String payNo = BackendServer.required(r, "payNo", "付款单号不能为空");
        for (JsonObject p : payOrders) {
            if (payNo.equals(BackendServer.str(p, "payNo")) && user.merchantId.equals(BackendServer.str(p, "merchantId"))) {
                JsonObject detail = p.deepCopy();
                JsonArray list = new JsonArray();
                for (JsonElement no : p.getAsJsonArray("orderNos")) {
                    list.add(s.order(no.getAsString()));
                }
                detail.add("orderVOList", list);
                return detail;
            }
        }
        throw new BackendServer.ApiError(-1, "付款单不存在");
    }

    /** Orders that the user's merchant sells, to be paid (2, 7) or paid (3); orderStatus picks one. */
    private JsonElement receivables(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String status = r.get("orderStatus");
        List<JsonElement> found = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            JsonObject o = s.orders.get(i);
            String st = BackendServer.str(o, "orderStatus");
            if (user.merchantId.equals(BackendServer.str(o, "supplierId"))
                    && (status.isEmpty() ? RECEIVABLE.contains(st) : status.equals(st))) {
                JsonObject row = o.deepCopy();
                BackendServer.Merchant buyer = s.merchants.get(BackendServer.str(o, "merchantId"));
                if (BackendServer.str(o, "demandName") == null && buyer != null) {
                    row.addProperty("demandName", buyer.name);
                }
                found.add(row);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    // ---- wallet ----

    /** The merchant's entries, newest first: expenditureStatus "0" income, "1" spending; queryMonth yyyy-MM. */
    private JsonElement walletList(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String kind = r.get("expenditureStatus");
        String month = r.get("queryMonth");
        List<JsonElement> found = new ArrayList<>();
        for (int i = walletOrders.size() - 1; i >= 0; i--) {
            JsonObject w = walletOrders.get(i);
            if (user.merchantId.equals(BackendServer.str(w, "merchantId"))
                    && (kind.isEmpty() || kind.equals(BackendServer.str(w, "expenditureStatus")))
                    && (month.isEmpty() || BackendServer.str(w, "createDate").startsWith(month))) {
                found.add(w);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    private JsonElement walletDetails(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String no = BackendServer.required(r, "orderNo", "订单编号不能为空");
        for (JsonObject w : walletOrders) {
            if (no.equals(BackendServer.str(w, "orderNo")) && user.merchantId.equals(BackendServer.str(w, "merchantId"))) {
                return w;
            }
        }
        throw new BackendServer.ApiError(-1, "订单不存在");
    }

    /** A recharge by bank transfer; with no finance staff here it is credited at once. */
    private JsonElement recharge(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String card = BackendServer.required(r, "bankCardNo", "银行卡号不能为空");
        BackendServer.required(r, "cardholder", "持卡人不能为空");
        long amount = positive(BackendServer.required(r, "tradeMoney", "充值金额不能为空"));
        String fileId = r.get("fileId");
        if (!fileId.isEmpty() && !s.files.containsKey(fileId)) {
            throw new BackendServer.ApiError(-1, "转账凭证不存在");
        }
        BackendServer.Merchant merchant = s.merchants.get(user.merchantId);
        merchant.balanceFen += amount;
        JsonObject entry = entry(merchant, "0", "充值", "0", amount);
        entry.addProperty("bankCardNo", card);
        entry.addProperty("fileId", fileId);
        return entry;
    }

    /** A withdrawal to the user's bank card, taken from the balance at once and told by a message. */
    private JsonElement cashout(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        long amount = positive(BackendServer.required(r, "tradeMoney", "请输入提现金额"));
        BackendServer.Merchant merchant = s.merchants.get(user.merchantId);
        if (amount > merchant.balanceFen) {
            throw new BackendServer.ApiError(-1, "当前余额不足");
        }
        merchant.balanceFen -= amount;
        JsonObject info = s.userInfo(user);
        JsonObject entry = entry(merchant, "1", "提现", "1", amount);
        entry.addProperty("bankName", BackendServer.str(info, "bankOfDeposit"));
        entry.addProperty("bankCardNo", BackendServer.str(info, "bankCardNo"));
        JsonObject m = new JsonObject();
        m.addProperty("orderNo", BackendServer.str(entry, "orderNo"));
        m.addProperty("tradeMoney", String.valueOf(amount));
        m.addProperty("bankCardNo", BackendServer.str(entry, "bankCardNo"));
        s.addMessage(user.id, "62", BackendServer.str(entry, "orderNo"), "提现通知", s.gson.toJson(m));
        return entry;
    }

    /** A settled wallet entry as bean/WalletOrder names it, after the balance has changed. */
    private JsonObject entry(BackendServer.Merchant merchant, String type, String name, String kind, long money) {
        JsonObject w = new JsonObject();
        w.addProperty("orderNo", number("W"));
        w.addProperty("merchantId", merchant.id);
        w.addProperty("businessType", type);
        w.addProperty("businessName", name);
        w.addProperty("expenditureStatus", kind);
        w.addProperty("tradeMoney", String.valueOf(money));
        w.addProperty("balance", String.valueOf(merchant.balanceFen));
        w.addProperty("financeState", "2");
        w.addProperty("createDate", BackendServer.now());
        w.addProperty("arrivalAccountTime", BackendServer.now());
        walletOrders.add(w);
        return w;
    }

    // ---- helpers ----

    /** The orders' rate entries (PurchaseOrderExt) of one kind. */
    private static JsonArray rates(List<JsonObject> orders, String kind) {
        JsonArray found = new JsonArray();
        for (JsonObject o : orders) {
            for (JsonElement e : exts(o)) {
                if (kind.equals(BackendServer.str(e.getAsJsonObject(), "extJson"))) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    private static JsonArray exts(JsonObject order) {
        JsonElement list = order.get("orderDetailList");
        return list == null || !list.isJsonArray() ? new JsonArray() : list.getAsJsonArray();
    }

    private static long sum(List<JsonObject> orders, String field) {
        long total = 0;
        for (JsonObject o : orders) {
            total += Math.round(BackendServer.number(o, field));
        }
        return total;
    }

    private static List<String> numbers(String list) {
        List<String> found = new ArrayList<>();
        for (String no : list.split(",")) {
            if (!no.trim().isEmpty()) {
                found.add(no.trim());
            }
        }
        return found;
    }

    /** Yuan as the app sends it ("12.50") in fen. */
    private static long fen(String yuan) {
        try {
            return new BigDecimal(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "金额格式错误");
        }
    }

    private static long positive(String yuan) {
        long fen = fen(yuan);
        if (fen <= 0) {
            throw new BackendServer.ApiError(-1, "金额必须大于0");
        }
        return fen;
    }

    private String number(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextNo++);
    }

}
