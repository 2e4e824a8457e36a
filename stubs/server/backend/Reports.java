/*
 * Backend stand-in, report area: today's figures, the purchase and the sales report by goods between
 * two days, their export as a spreadsheet (.xlsx, written with fastexcel and served by the file
 * server) and the suppliers ranked. Figures are computed from the stored orders that count (to settle,
 * settled, or in check), where the merchant is the buyer (merchantId) or the seller (supplierId);
 * weights in grams, money in fen.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each handler authenticates the user, then takes its orders from counted, which scans the
 * server's shared order list and keeps those whose side field names the merchant, whose status is
 * counted, and whose first ten characters of createDate fall between the two days, compared as
 * yyyy-MM-dd strings. report groups weight and amount by cargoName in first-seen order, using each
 * goods line when cargoJsons has any and the order's totals otherwise. export turns grams into kg
 * and fen into yuan, builds the workbook in memory, stores its bytes in the server's files under a
 * name with a running counter, and answers that name. supplierRank merges orders by supplierId,
 * adds fen per kg, sorts highest first and pages the result.
 */
final class Reports {

    private static final List<String> COUNTED = Arrays.asList("2", "3", "7");

    private final BackendServer s;
    private int nextExport = 1;

    Reports(BackendServer s) {
        this.s = s;
        s.route("GET", "/app/report/getInfo", this::today);
        s.route("GET", "/app/report/purchaseList", r -> report(r, "merchantId"));
        s.route("GET", "/app/report/salesList", r -> report(r, "supplierId"));
        s.route("GET", "/app/report/purchaseExport", r -> export(r, "merchantId"));
        s.route("GET", "/app/report/saleExport", r -> export(r, "supplierId"));
        s.route("GET", "/pc/orderReport/querySuppliersRank", this::supplierRank);
    }

    /** Today's weight bought and sold by the user's merchant, and its balance (bean/ReportBean). */
    private JsonElement today(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long bought = 0;
        long sold = 0;
        for (JsonObject o : counted("merchantId", null, day, day)) {
            if (user.merchantId.equals(BackendServer.str(o, "merchantId"))) {
                bought += Math.round(BackendServer.number(o, "totalNetWeight"));
            }
            if (user.merchantId.equals(BackendServer.str(o, "supplierId"))) {
                sold += Math.round(BackendServer.number(o, "totalNetWeight"));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("purchaseWeight", String.valueOf(bought));
        result.addProperty("salesWeight", String.valueOf(sold));
        result.addProperty("balance", String.valueOf(s.merchants.get(user.merchantId).balanceFen));
        return result;
    }

    /** The merchant's purchases or sales (side) between startDate and endDate: totals, and one row per goods (bean/ReportPage). */
    private JsonElement report(BackendServer.Request r, String side) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        List<JsonObject> orders = counted(side, user.merchantId, day(r, "startDate"), day(r, "endDate"));
        Map<String, long[]> goods = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            JsonElement items = o.get("cargoJsons");
            if (items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0) {
                for (JsonElement item : items.getAsJsonArray()) {
                    add(goods, item.getAsJsonObject(), "netWeight", "amount");
                }
            } else {
                add(goods, o, "totalNetWeight", "totalAmount");
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, long[]> g : goods.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("cargoName", g.getKey());
            row.addProperty("weight", String.valueOf(g.getValue()[0]));
            row.addProperty("amount", String.valueOf(g.getValue()[1]));
            row.addProperty("average", yuanPerKg(g.getValue()[1], g.getValue()[0]));
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalWeight", String.valueOf(sum(orders, "totalNetWeight")));
        result.addProperty("totalAmount", String.valueOf(sum(orders, "totalAmount")));
        result.add("orderList", rows);
        return result;
    }

    /** Writes the purchases or sales (side) between the two days to a workbook on the file server; answers its path. */
    private JsonElement export(BackendServer.Request r, String side) throws IOException {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String from = day(r, "startDate");
        String to = day(r, "endDate");
        List<JsonObject> orders = counted(side, user.merchantId, from, to);
        boolean sales = "supplierId".equals(side);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Workbook workbook = new Workbook(out, "recycle", "1.0");
        Worksheet sheet = workbook.newWorksheet(sales ? "销售报表" : "采购报表");
        String[] head = {"订单编号", sales ? "采购商" : "供应商", "货品", "日期", "净重(kg)", "金额(元)"};
        for (int c = 0; c < head.length; c++) {
            sheet.value(0, c, head[c]);
        }
        int row = 1;
        for (JsonObject o : orders) {
            sheet.value(row, 0, BackendServer.str(o, "orderNo"));
            sheet.value(row, 1, BackendServer.str(o, sales ? "demandName" : "supplierName"));
            sheet.value(row, 2, BackendServer.str(o, "allCargoName"));
            sheet.value(row, 3, BackendServer.str(o, "createDate"));
            sheet.value(row, 4, BackendServer.number(o, "totalNetWeight") / 1000);
            sheet.value(row, 5, BackendServer.number(o, "totalAmount") / 100);
            row++;
        }
        sheet.value(row, 0, "合计");
        sheet.value(row, 4, sum(orders, "totalNetWeight") / 1000.0);
        sheet.value(row, 5, sum(orders, "totalAmount") / 100.0);
        workbook.finish();
        String path = "report/" + (sales ? "sale_" : "purchase_") + from.replace("-", "") + "_" + to.replace("-", "") + "_" + (nextExport++) + ".xlsx";
        s.files.put(path, out.toByteArray());
        return new com.google.gson.JsonPrimitive(path);
    }

    /** The merchant's suppliers between the two days, by orderBy: 1 amount, 2 weight, 3 average price, highest first. */
    private JsonElement supplierRank(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        List<JsonObject> orders = counted("merchantId", user.merchantId, day(r, "startDate"), day(r, "endDate"));
        Map<String, JsonObject> bySupplier = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            JsonObject rank = bySupplier.computeIfAbsent(BackendServer.str(o, "supplierId"), k -> new JsonObject());
            rank.addProperty("merchantName", BackendServer.str(o, "supplierName"));
            rank.addProperty("weight", Math.round(BackendServer.number(rank, "weight") + BackendServer.number(o, "totalNetWeight")));
            rank.addProperty("amount", Math.round(BackendServer.number(rank, "amount") + BackendServer.number(o, "totalAmount")));
        }
        List<JsonObject> ranks = new ArrayList<>(bySupplier.values());
        for (JsonObject rank : ranks) {
            rank.addProperty("averagePrice", fenPerKg((long) BackendServer.number(rank, "amount"), (long) BackendServer.number(rank, "weight")));
        }
        String key = "1".equals(r.get("orderBy")) ? "amount" : "3".equals(r.get("orderBy")) ? "averagePrice" : "weight";
        ranks.sort(Comparator.comparingDouble((JsonObject o) -> BackendServer.number(o, key)).reversed());
        JsonObject result = BackendServer.page(new ArrayList<JsonElement>(ranks), r.getInt("current", 1), r.getInt("pageSize", 10));
        JsonObject condition = new JsonObject();
        long weight = sum(orders, "totalNetWeight");
        long amount = sum(orders, "totalAmount");
        condition.addProperty("totalWeight", String.valueOf(weight));
        condition.addProperty("totalAmount", String.valueOf(amount));
        condition.addProperty("averagePrice", fenPerKg(amount, weight));
        result.add("condition", condition);
        return result;
    }

    /** Counted orders where the merchant (any merchant when null) is on the side (merchantId buyer, supplierId seller), made between the two days. */
    private List<JsonObject> counted(String side, String merchantId, String from, String to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : s.orders) {
            String day = String.valueOf(BackendServer.str(o, "createDate")).substring(0, 10);
            if ((merchantId == null || merchantId.equals(BackendServer.str(o, side)))
                    && COUNTED.contains(BackendServer.str(o, "orderStatus"))
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                found.add(o);
            }
        }
        return found;
    }

    private static String day(BackendServer.Request r, String name) {
        String v = BackendServer.required(r, name, "请选择日期");
        return v.length() >= 10 ? v.substring(0, 10) : v;
    }

    private static void add(Map<String, long[]> goods, JsonObject item, String weight, String amount) {
        long[] g = goods.computeIfAbsent(String.valueOf(BackendServer.str(item, "cargoName")), k -> new long[2]);
        g[0] += Math.round(BackendServer.number(item, weight));
        g[1] += Math.round(BackendServer.number(item, amount));
    }

    private static long sum(List<JsonObject> orders, String field) {
        long total = 0;
        for (JsonObject o : orders) {
            total += Math.round(BackendServer.number(o, field));
        }
        return total;
    }

    private static String yuanPerKg(long fen, long grams) {
        return grams == 0 ? "0" : String.format("%.2f", fen / 100.0 / (grams / 1000.0));
    }

    private static String fenPerKg(long fen, long grams) {
        return grams == 0 ? "0" : String.valueOf(Math.round(fen / (grams / 1000.0)));
    }
}
