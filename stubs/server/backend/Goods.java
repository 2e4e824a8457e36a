/*
 * Backend stand-in, goods: each merchant's goods, listed under the kinds of scrap that the
 * stand-in knows (the keys that the app's category map shows and sends back as categoryType).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Goods {

    /** The kinds every merchant files its goods under. */
    private static final List<String> KINDS = Arrays.asList("废钢铁", "废有色金属", "废纸", "废塑料");

    private final BackendServer s;
    /** Goods as bean/GoodsBean: id, categoryName, categoryValue, categoryType, plus merchantId. */
    private final List<JsonObject> goods = new ArrayList<>();
    private int nextId = 1;

    Goods(BackendServer s) {
        this.s = s;
        s.route("GET", "/app/category/list", this::list);
        s.route("POST", "/app/category/add", this::add);
        s.route("DELETE", "/app/category/del", this::delete);
    }

    /** The merchant's goods by kind, every kind present (empty when it holds none yet). */
    private JsonElement list(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject result = new JsonObject();
        for (String kind : KINDS) {
            JsonArray items = new JsonArray();
            for (JsonObject g : goods) {
                if (user.merchantId.equals(BackendServer.str(g, "merchantId")) && kind.equals(BackendServer.str(g, "categoryType"))) {
                    items.add(g);
                }
            }
            result.add(kind, items);
        }
        return result;
    }

    private JsonElement add(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String kind = BackendServer.required(r, "categoryType", "请先选择品类种类");
        String name = BackendServer.required(r, "categoryName", "添加品类名称不能为空");
        if (!r.get("merchantId").isEmpty() && !user.merchantId.equals(r.get("merchantId"))) {
            throw new BackendServer.ApiError(-1, "无权修改该商户的品类");
        }
        if (!KINDS.contains(kind)) {
            throw new BackendServer.ApiError(-1, "品类种类不存在");
        }
        for (JsonObject g : goods) {
            if (user.merchantId.equals(BackendServer.str(g, "merchantId")) && name.equals(BackendServer.str(g, "categoryName"))) {
                throw new BackendServer.ApiError(-1, "该品类已存在");
            }
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", nextId++);
        g.addProperty("categoryName", name);
        g.addProperty("categoryValue", name);
        g.addProperty("categoryType", kind);
        g.addProperty("merchantId", user.merchantId);
        goods.add(g);
        return g;
    }

    private JsonElement delete(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String id = BackendServer.required(r, "primaryKey", "品类编号不能为空");
        for (JsonObject g : goods) {
            if (id.equals(BackendServer.str(g, "id")) && user.merchantId.equals(BackendServer.str(g, "merchantId"))) {
                goods.remove(g);
                return g;
            }
        }
        throw new BackendServer.ApiError(-1, "品类不存在");
    }
}
