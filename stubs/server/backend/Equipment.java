/*
 * Backend stand-in, equipment area: a merchant's weighing scales ("01"), video recorders ("02")
 * and printers ("03") with their channels ("04" models), night modes and WeChat codes, and the
 * devices' own part: the weight a scale reports (set by a test through setWeight, as the scale
 * would upload it) and the pictures its cameras take (small solid images kept in the core's files
 * map and served from the file port). Equipment is stored as bean/EquipmentBean names its fields.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Equipment {

    /** The models on offer: equType, modelCode, modelName, brand. */
    private static final String[][] MODELS = {
            {"01", "TCS-150", "TCS-150台秤", "衡器一厂"},
            {"01", "SCS-30T", "SCS-30T地磅", "衡器一厂"},
            {"02", "NVR-8", "NVR-8录像机", "视安"},
            {"03", "PT-58", "PT-58小票机", "印捷"},
            {"04", "IPC-2M", "IPC-2M枪机", "视安"},
    };

    private final BackendServer s;
    // Data, guarded by the server.
    private final List<JsonObject> equipment = new ArrayList<>();
    /** WeChat code -> number of the scale it is bound to. */
    private final Map<String, String> codes = new HashMap<>();
    /** Scale number -> the weight it last reported. */
    private final Map<String, String> weights = new HashMap<>();
    /** requestNo of a weight reading -> the reading, with its duration once submitted. */
    private final Map<String, JsonObject> readings = new HashMap<>();
    private int nextId = 1;
    private int nextChannelId = 1;
    private int nextNumber = 1;

    Equipment(BackendServer s) {
        this.s = s;
        s.route("GET", "/app/equipment/list", this::list);
        s.route("GET", "/app/equipment/queryModelList", this::models);
        s.route("GET", "/app/equipment/createEquNo", this::createNumber);
        s.route("POST", "/app/equipment/add", this::add);
        s.route("PUT", "/app/equipment/edit", this::edit);
        s.route("DELETE", "/app/equipment/del", this::delete);
        s.route("PUT", "/app/equipment/changeStatus", this::changeStatus);
        s.route("GET", "/app/equipment/queryVideoList", this::videoList);
        s.route("PUT", "/app/equipment/bindQrcode", this::bindCode);
        s.route("PUT", "/app/equipment/unbindQrcode", this::unbindCode);
        s.route("GET", "/app/equipment/queryEquimentInfoByXCXCode", this::byCode);
        s.route("GET", "/app/bluetoothScale/getWeight", this::weight);
        s.route("GET", "/app/bluetoothScale/getTestWeight", this::testWeight);
        s.route("GET", "/app/bluetoothScale/catchTestImage", this::testImage);
        s.route("PUT", "/system/submitRequestDuration", this::duration);
    }

    /** The device's part: the scale with this number reports this weight (kg) from now on. */
    public void setWeight(String equNo, String weight) {
        synchronized (s) {
            weights.put(equNo, weight);
        }
    }

    // ---- equipment ----

    /** One page of the merchant's equipment of one type (all types when none is given), newest first. */
    private JsonElement list(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String type = r.get("equType");
        List<JsonElement> found = new ArrayList<>();
        for (int i = equipment.size() - 1; i >= 0; i--) {
            JsonObject e = equipment.get(i);
            if (user.merchantId.equals(BackendServer.str(e, "merchantId"))
                    && (type.isEmpty() || type.equals(BackendServer.str(e, "equType")))) {
                found.add(e);
            }
        }
        return BackendServer.page(found, r.getInt("current", 1), r.getInt("pageSize", 10));
    }

    private JsonElement models(BackendServer.Request r) {
        s.auth(r.get("curUserId"), r.get("userToken"));
        JsonArray result = new JsonArray();
        for (String[] m : MODELS) {
            if (m[0].equals(r.get("equType"))) {
                JsonObject o = new JsonObject();
                o.addProperty("modelCode", m[1]);
                o.addProperty("modelName", m[2]);
                o.addProperty("brand", m[3]);
                result.add(o);
            }
        }
        return result;
    }

    /** A serial number that no equipment holds yet. */
    private JsonElement createNumber(BackendServer.Request r) {
        s.auth(r.get("curUserId"), r.get("userToken"));
        String number;
        do {
            number = "SN" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", nextNumber++);
        } while (byNumber(number) != null);
        JsonObject result = new JsonObject();
        result.addProperty("equNo", number);
        return result;
    }

    private JsonElement add(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String number = BackendServer.required(r, "equNo", "设备序列号不能为空");
        JsonObject e = fill(r, new JsonObject());
        if (byNumber(number) != null) {
            throw new BackendServer.ApiError(-1, "设备序列号已存在");
        }
        e.addProperty("id", nextId++);
        e.addProperty("merchantId", user.merchantId);
        e.addProperty("equNo", number);
        e.addProperty("status", "01");
        if ("01".equals(BackendServer.str(e, "equType"))) {
            e.addProperty("isBindCode", "0");
            e.addProperty("qrCodeFilePath", number); // the text of the scale's own QR code
        }
        equipment.add(e);
        return e;
    }

    /** Replaces what the edit screen sends; the number, status and code stay. */
    private JsonElement edit(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject e = own(user, byId(r.getInt("id", -1)));
        return fill(r, e);
    }

    private JsonElement delete(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject e = own(user, byId(r.getInt("primaryKey", -1)));
        equipment.remove(e);
        codes.values().remove(BackendServer.str(e, "equNo"));
        return e;
    }

    private JsonElement changeStatus(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject e = own(user, byNumber(r.get("equNo")));
        String status = r.get("status");
        if (!"01".equals(status) && !"02".equals(status)) {
            throw new BackendServer.ApiError(-1, "设备状态错误");
        }
        e.addProperty("status", status);
        return e;
    }

    /** The merchant's recorders with their channels, those linked to the scale curEquNo marked isUsed4Cur "1". */
    private JsonElement videoList(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject scale = byNumber(r.get("curEquNo"));
        List<String> linked = scale == null || !user.merchantId.equals(BackendServer.str(scale, "merchantId"))
                ? new ArrayList<String>() : s.jsonList(String.valueOf(BackendServer.str(scale, "channelIdList")));
        JsonArray result = new JsonArray();
        for (JsonObject e : equipment) {
            if (user.merchantId.equals(BackendServer.str(e, "merchantId")) && "02".equals(BackendServer.str(e, "equType"))) {
                JsonObject recorder = e.deepCopy();
                JsonArray channels = recorder.getAsJsonArray("videoChannelList");
                for (JsonElement c : channels) {
                    String id = c.getAsJsonObject().get("id").getAsString();
                    c.getAsJsonObject().addProperty("isUsed4Cur", linked.contains(id) ? "1" : "0");
                }
                recorder.add("channelList", channels);
                result.add(recorder);
            }
        }
        return result;
    }

    /** Stores the fields that the add and edit screens send. */
    private JsonObject fill(BackendServer.Request r, JsonObject e) {
        String type = BackendServer.required(r, "equType", "设备类型不能为空");
        String name = BackendServer.required(r, "equName", "设备名称不能为空");
        String model = BackendServer.required(r, "equModel", "设备型号不能为空");
        String[] found = null;
        for (String[] m : MODELS) {
            if (m[0].equals(type) && m[1].equals(model)) {
                found = m;
            }
        }
        if (found == null) {
            throw new BackendServer.ApiError(-1, "设备型号不存在");
        }
        e.addProperty("equType", type);
        e.addProperty("equName", name);
        e.addProperty("equModel", model);
        e.addProperty("equModelName", found[2]);
        e.addProperty("brand", found[3]);
        for (String field : new String[]{"remark", "extEquNo", "key", "secret", "printContentCfg", "printNumbers"}) {
            e.addProperty(field, r.get(field));
        }
        e.addProperty("channelIdList", r.get("channelIdList"));
        e.add("equipmentNightModeList", r.get("nightModeList").isEmpty()
                ? new JsonArray() : s.gson.fromJson(r.get("nightModeList"), JsonArray.class));
        JsonArray channels = r.get("channelList").isEmpty()
                ? new JsonArray() : s.gson.fromJson(r.get("channelList"), JsonArray.class);
        for (JsonElement c : channels) {
            JsonObject channel = c.getAsJsonObject();
            if (BackendServer.str(channel, "id") == null) {
                channel.addProperty("id", String.valueOf(nextChannelId++));
            }
        }
        e.add("videoChannelList", channels);
        return e;
    }

    private JsonObject byId(int id) {
        for (JsonObject e : equipment) {
            if (e.get("id").getAsInt() == id) {
                return e;
            }
        }
        return null;
    }

    private JsonObject byNumber(String number) {
        for (JsonObject e : equipment) {
            if (BackendServer.str(e, "equNo").equals(number)) {
                return e;
            }
        }
        return null;
    }

    /** The equipment if the user's merchant holds it, else ApiError. */
    private static JsonObject own(BackendServer.User user, JsonObject e) {
        if (e == null || !user.merchantId.equals(BackendServer.str(e, "merchantId"))) {
            throw new BackendServer.ApiError(-1, "设备不存在");
        }
        return e;
    }

    // ---- WeChat codes on scales ----

    private JsonElement bindCode(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String code = BackendServer.required(r, "qrcode", "二维码不能为空");
        JsonObject scale = own(user, byNumber(r.get("equNo")));
        if (codes.containsKey(code)) {
            throw new BackendServer.ApiError(-1, "该二维码已绑定设备");
        }
        if ("1".equals(BackendServer.str(scale, "isBindCode"))) {
            throw new BackendServer.ApiError(-1, "该设备已绑定二维码");
        }
        codes.put(code, BackendServer.str(scale, "equNo"));
        scale.addProperty("isBindCode", "1");
        return scale;
    }

    private JsonElement unbindCode(BackendServer.Request r) {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        JsonObject scale = own(user, byNumber(r.get("equNo")));
        if (!codes.values().remove(BackendServer.str(scale, "equNo"))) {
            throw new BackendServer.ApiError(-1, "该设备未绑定二维码");
        }
        scale.addProperty("isBindCode", "0");
        return scale;
    }

    /** The scale that the code is bound to, for whoever scans it; a code bound to none gives a record without a number. */
    private JsonElement byCode(BackendServer.Request r) {
        s.auth(r.get("curUserId"), r.get("userToken"));
        String number = codes.get(BackendServer.required(r, "code", "二维码不能为空"));
        return number == null ? new JsonObject() : byNumber(number);
    }

    // ---- the devices' part ----

    /**
     * The scale's reported weight and, unless capturePicture is "0", a picture of its camera, for
     * whoever weighs on it. Without a weighing type the reading tells it: tare ("1") when an order
     * of this scale waits for the user's tare, else gross ("0"); its demandId is the scale's merchant.
     */
    private JsonElement weight(BackendServer.Request r) throws IOException {
        BackendServer.User user = s.auth(r.get("curUserId"), r.get("userToken"));
        String number = r.get("imei");
        JsonObject scale = byNumber(number);
        if (scale == null) {
            throw new BackendServer.ApiError(-1, "设备不存在");
        }
        String type = r.get("wType");
        if (type.isEmpty()) {
            type = PurchaseOrders.awaitingTare(s, number, user.merchantId, "") == null ? "0" : "1";
        }
        JsonObject reading = new JsonObject();
        reading.addProperty("demandId", BackendServer.str(scale, "merchantId"));
        reading.addProperty("wType", type);
        reading.addProperty("fileId", "0".equals(r.get("capturePicture")) ? "" : picture(number));
        reading.addProperty("weight", reported(number));
        if (!r.get("requestNo").isEmpty()) {
            readings.put(r.get("requestNo"), reading);
        }
        return reading;
    }

    private JsonElement testWeight(BackendServer.Request r) {
        s.auth(r.get("curUserId"), r.get("userToken"));
        return new JsonPrimitive(reported(BackendServer.required(r, "imei", "设备序列号不能为空")));
    }

    /** A picture from each listed channel of the recorder: channel number -> file path. */
    private JsonElement testImage(BackendServer.Request r) throws IOException {
        s.auth(r.get("curUserId"), r.get("userToken"));
        String number = BackendServer.required(r, "equNo", "设备序列号不能为空");
        JsonObject result = new JsonObject();
        for (String channel : BackendServer.required(r, "channlNoList", "录像机通道不能为空").split(",")) {
            result.addProperty(channel, picture(number + "-" + channel));
        }
        return result;
    }

    private JsonElement duration(BackendServer.Request r) {
        String requestNo = BackendServer.required(r, "requestNo", "请求编号不能为空");
        JsonObject reading = readings.get(requestNo);
        if (reading == null) { // a request of another call, e.g. binding a reading to an order
            reading = new JsonObject();
            readings.put(requestNo, reading);
        }
        reading.addProperty("durationFull", r.getInt("durationFull", 0));
        JsonObject result = new JsonObject();
        result.addProperty("requestNo", requestNo);
        return result;
    }

    private String reported(String number) {
        String weight = weights.get(number);
        if (weight == null) {
            throw new BackendServer.ApiError(-1, "设备未上传重量");
        }
        return weight;
    }

    /** A small solid picture, its colour drawn from the source's name, stored as a file; returns its path. */
    private String picture(String source) throws IOException {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x404040 | (source.hashCode() & 0x7f7f7f));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        String path = "capture/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + (s.nextFileId++) + ".png";
        s.files.put(path, out.toByteArray());
        return path;
    }
}
