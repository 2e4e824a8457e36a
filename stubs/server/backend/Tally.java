/*
 * Backend stand-in, bookkeeping: the names that records are filed under (per merchant and cost
 * category) and the income and expense records with their month totals. Amounts arrive in yuan and
 * are kept in fen; photos of an edited record are stored on the file server like uploads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Tally {

    /** Category names by costCategory: 1 and 3 are income, 2 and 4 expense. */
    private static final String[] CATEGORIES = {"营业外收入", "营业外支出", "营业收入", "营业支出"};

    private final BackendServer s;
    private final List<JsonObject> names = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private int nextId = 1;

    Tally(BackendServer s) {
        this.s = s;
        s.route("GET", "/app/incomeAndExpenditure/queryTypeList", this::names);
        s.route("POST", "/app/incomeAndExpenditure/addType", this::addName);
        s.route("POST", "/app/incomeAndExpenditure/deleteType", this::deleteName);
        s.route("POST", "/app/incomeAndExpenditure/addRecorde", this::addRecord);
        s.route("POST", "/app/incomeAndExpenditure/editRecorde", this::editRecord);
        s.route("GET", "/app/incomeAndExpenditure/queryRecordes", this::records);
    }

    private JsonElement names(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String category = BackendServer.required(r, "category", "请选择费用类别");
        JsonArray result = new JsonArray();
        for (JsonObject n : names) {
            if (user.merchantId.equals(BackendServer.str(n, "merchantId")) && category.equals(BackendServer.str(n, "category"))) {
                JsonObject item = new JsonObject();
                item.add("id", n.get("id"));
                item.add("name", n.get("name"));
                result.add(item);
            }
        }
        return result;
    }

    private JsonElement addName(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String category = category(BackendServer.required(r, "category", "请选择费用类别"));
        String name = BackendServer.required(r, "name", "请输入名称");
        for (JsonObject n : names) {
            if (user.merchantId.equals(BackendServer.str(n, "merchantId")) && category.equals(BackendServer.str(n, "category"))
                    && name.equals(BackendServer.str(n, "name"))) {
                throw new BackendServer.ApiError(-1, "名称已存在");
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextId++));
        n.addProperty("merchantId", user.merchantId);
        n.addProperty("category", category);
        n.addProperty("name", name);
        names.add(n);
        return n;
    }

    private JsonElement deleteName(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject n = name(user, BackendServer.required(r, "typeId", "请选择名称"));
        names.remove(n);
        return n;
    }

    private JsonElement addRecord(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(nextId++));
        record.addProperty("merchantId", user.merchantId);
        String fileId = r.get("fileId");
        record.addProperty("fileId", fileId);
        record.addProperty("fileServerPath", fileId);
        fill(record, user, r.q);
        records.add(record);
        return record;
    }

    /** A multipart edit: the fields, the server paths removed (fileServerPathList) and new photos (file). */
    private JsonElement editRecord(BackendServer.Request r) {
        Map<String, String> fields = new HashMap<>();
        List<Multipart.Part> parts = Multipart.parse(r.body, r.contentType);
        for (Multipart.Part part : parts) {
            if (part.fileName == null) {
                fields.put(part.name, part.text().trim());
            }
        }
        BackendServer.User user = s.auth(fields.get("curUserId"), fields.get("userToken"));
        JsonObject record = null;
        for (JsonObject o : records) {
            if (BackendServer.str(o, "id").equals(fields.get("id")) && user.merchantId.equals(BackendServer.str(o, "merchantId"))) {
                record = o;
            }
        }
        if (record == null) {
            throw new BackendServer.ApiError(-1, "记录不存在");
        }
        fill(record, user, fields);
        List<String> paths = new ArrayList<>();
        String kept = BackendServer.str(record, "fileServerPath");
        if (kept != null && !kept.isEmpty()) {
            paths.addAll(Arrays.asList(kept.split(",")));
        }
        String removed = fields.get("fileServerPathList");
        paths.removeAll(s.jsonList(removed == null ? "" : removed));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (Multipart.Part part : parts) {
            if (part.fileName != null) {
                String path = "upload/" + day + "/" + (s.nextFileId++) + ".jpg";
                s.files.put(path, part.data);
                paths.add(path);
            }
        }
        if (paths.size() > 4) {
            throw new BackendServer.ApiError(-1, "最多上传4张照片");
        }
        record.addProperty("fileServerPath", String.join(",", paths));
        return record;
    }

    /** The records of one month, newest first, with the month's income and expense in fen. */
    private JsonElement records(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String month = BackendServer.required(r, "year", "请选择年份") + "-" + BackendServer.required(r, "month", "请选择月份");
        List<JsonObject> found = new ArrayList<>();
        long income = 0;
        long expenditure = 0;
        for (JsonObject o : records) {
            if (user.merchantId.equals(BackendServer.str(o, "merchantId")) && BackendServer.str(o, "date").startsWith(month)) {
                found.add(o);
                long fen = Long.parseLong(BackendServer.str(o, "amount"));
                String category = BackendServer.str(o, "costCategory");
                if ("1".equals(category) || "3".equals(category)) {
                    income += fen;
                } else {
                    expenditure += fen;
                }
            }
        }
        found.sort((a, b) -> BackendServer.str(b, "date").compareTo(BackendServer.str(a, "date")));
        JsonObject result = new JsonObject();
        result.addProperty("income", String.valueOf(income));
        result.addProperty("expenditure", String.valueOf(expenditure));
        result.add("page", BackendServer.page(new ArrayList<JsonElement>(found), r.getInt("current", 1), r.getInt("pageSize", 20)));
        return result;
    }

    /** Checks and stores a record's fields as TallyBean names them; the name must be one of the merchant's. */
    private void fill(JsonObject record, BackendServer.User user, Map<String, String> q) {
        String category = category(value(q, "costCategory", "请选择费用类别"));
        JsonObject name = name(user, value(q, "typeId", "请选择名称"));
        if (!category.equals(BackendServer.str(name, "category"))) {
            throw new BackendServer.ApiError(-1, "名称不属于该费用类别");
        }
        BigDecimal yuan;
        try {
            yuan = new BigDecimal(value(q, "amount", "请输入金额"));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-1, "金额格式不正确");
        }
        if (yuan.signum() <= 0) {
            throw new BackendServer.ApiError(-1, "金额必须大于0");
        }
        record.addProperty("costCategory", category);
        record.addProperty("categoryName", CATEGORIES[Integer.parseInt(category) - 1]);
        record.addProperty("typeId", BackendServer.str(name, "id"));
        record.addProperty("typeName", BackendServer.str(name, "name"));
        record.addProperty("amount", yuan.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
        record.addProperty("date", value(q, "date", "请选择时间"));
        record.addProperty("opratorName", q.getOrDefault("opratorName", ""));
        record.addProperty("remark", q.getOrDefault("remark", ""));
    }

    private static String value(Map<String, String> q, String name, String info) {
        String v = q.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new BackendServer.ApiError(-1, info);
        }
        return v.trim();
    }

    private static String category(String category) {
        if (!Arrays.asList("1", "2", "3", "4").contains(category)) {
            throw new BackendServer.ApiError(-1, "费用类别不存在");
        }
        return category;
    }

    private JsonObject name(BackendServer.User user, String id) {
        for (JsonObject n : names) {
            if (id.equals(BackendServer.str(n, "id")) && user.merchantId.equals(BackendServer.str(n, "merchantId"))) {
                return n;
            }
        }
        throw new BackendServer.ApiError(-1, "名称不存在");
    }
}
