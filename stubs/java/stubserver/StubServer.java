/*
 * A stand-in of the app's backend for local runs and tests, not the real server. It runs on the
 * JDK's own HTTP server bound to 127.0.0.1 and answers the paths the app calls from one JSON state
 * loaded from stubs/server-data.json. Routing is by path prefix only; the host is ignored.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final List<String> ROUTES = List.of(
            "app/switch/config", "app/token/noAuth", "app/token/wxAuth",
            "app/api/user/getInfo", "app/api/user/account", "app/api/user/withdrawOfApp",
            "app/api/task/newUser", "app/api/task/getBonusesNum", "app/api/task/minute",
            "app/api/task/consume", "app/api/config/queryOfApp",
            "app/api/io62/getCaiShen", "app/api/io62/consumeCaiShen", "app/api/io62/getPigInfo",
            "app/api/io62/getPigGold", "app/api/io62/getThreeMealsGold",
            "app/api/sign/serialSignQuery", "app/api/sign/serialSign",
            "app/api/share/appDownload", "app/api/share/getInviteCode",
            "app/api/io62/canReceivesFromFriend", "app/api/io62/getBonusesNumFromFriend",
            "app/api/io62/searchTicket", "app/api/io62/exchangeInit", "app/api/io62/goodsList",
            "app/api/io62/applyAndGetTicket", "app/api/io62/shoppingSpree",
            "app/api/text/suggest", "api/file/upload", "app/log/main");
    // Answered without a token; so are the served upload files under /files/.
    private static final List<String> OPEN = List.of(
            "app/switch/config", "app/token/noAuth", "app/token/wxAuth", "api/file/upload", "app/log/main");
    // Entry fees of the three exchange levels in gold: 10万, 100万, 1000万.
    private static final int[] FEES = {100000, 1000000, 10000000};
    // A wealth-god slot runs two hours, as the app's slot timers assume.
    private static final long SLOT_MILLIS = 2 * 60 * 60 * 1000L;
    private static final int RANK_UP_BONUS = 993;
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonObject state;
    private HttpServer server;
    private int nextId = 1;

    private StubServer(JsonObject state) {
        this.state = state;
    }

    /**
     * Loads the data file (null means stubs/server-data.json) and listens on 127.0.0.1; port 0
     * takes any free port.
     */
    public static StubServer start(String dataFile, int port) throws IOException {
        String file = dataFile != null ? dataFile : "stubs/server-data.json";
        StubServer stub = new StubServer(prepare(JsonParser.parseString(Files.readString(Path.of(file), UTF_8)).getAsJsonObject()));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A deep copy of the live state, including the records of what the server received.
     */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    /**
     * Args: [dataFile] [port, default 8123]. The server's own thread is not a daemon, so the JVM
     * keeps serving after main returns, until it is killed.
     */
    public static void main(String[] args) {
        try {
            System.out.println(start(args.length > 0 ? args[0] : null, args.length > 1 ? Integer.parseInt(args[1]) : 8123).url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Turns the file's times relative to now into epoch millis and adds the empty record lists.
     */
    private static JsonObject prepare(JsonObject data) {
        long now = System.currentTimeMillis();
        for (String id : data.getAsJsonObject("countdowns").keySet()) {
            JsonObject countdown = data.getAsJsonObject("countdowns").getAsJsonObject(id);
            if (countdown.has("remainSeconds")) {
                countdown.addProperty("readyAt", now + countdown.remove("remainSeconds").getAsLong() * 1000);
            }
        }
        if (data.has("caiShenMinutesAgo")) {
            JsonArray slots = new JsonArray();
            for (JsonElement minutes : data.remove("caiShenMinutesAgo").getAsJsonArray()) {
                slots.add(now - minutes.getAsLong() * 60 * 1000);
            }
            data.add("caiShenSlots", slots);
        }
        for (String key : List.of("tokens", "logins", "withdrawals", "suggestions", "uploads", "logs")) {
            if (!data.has(key)) {
                data.add(key, new JsonArray());
            }
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = 200;
            JsonObject answer;
            synchronized (this) {
                String route = ROUTES.stream().filter(r -> path.equals("/" + r) || path.startsWith("/" + r + "/")).findFirst().orElse(null);
                String token = exchange.getRequestHeaders().getFirst("token");
                byte[] file = path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : null;
                if (file != null) {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(exchange, 200, type != null ? type : "application/octet-stream", file);
                    return;
                } else if (route == null) {
                    status = 404;
                    answer = fail("接口不存在");
                } else if (!OPEN.contains(route) && (token == null || !state.getAsJsonArray("tokens").contains(new JsonPrimitive(token)))) {
                    answer = fail("未登录");
                } else {
                    try {
                        answer = answer(route, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    } catch (RuntimeException e) {
                        status = 400;
                        answer = fail("请求格式错误: " + e);
                    }
                }
            }
            send(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String route, String contentType, byte[] body) {
        JsonObject request = route.equals("api/file/upload") || route.equals("app/log/main") ? null : json(new String(body, UTF_8));
        JsonObject user = state.getAsJsonObject("user");
        return switch (route) {
            case "app/switch/config" -> ok(state.get("switches"));
            case "app/token/noAuth", "app/token/wxAuth" -> login(route, request);
            case "app/api/user/getInfo" -> ok(user);
            case "app/api/user/account" -> ok(account());
            case "app/api/user/withdrawOfApp" -> withdraw(num(request, "amount"));
            case "app/api/task/newUser" -> ok(state.get("newUserGift"));
            case "app/api/task/getBonusesNum" -> ok(state.get("couponCount"));
            case "app/api/task/minute" -> minute(firstId(request));
            case "app/api/config/queryOfApp" -> countdowns();
            case "app/api/task/consume" -> consume(firstId(request));
            case "app/api/io62/getCaiShen" -> ok(activeSlots());
            case "app/api/io62/consumeCaiShen" -> consumeCaiShen();
            case "app/api/io62/getPigInfo" -> ok(state.get("pigRank"), state.get("pigLevels"));
            case "app/api/io62/getPigGold" -> collectPigGold();
            case "app/api/io62/getThreeMealsGold" -> threeMeals();
            case "app/api/sign/serialSignQuery" -> ok(state.get("signIn"));
            case "app/api/sign/serialSign" -> signIn();
            case "app/api/share/appDownload" -> ok(obj("customKey", user.get("customKey"), "url", state.get("shareUrl")));
            case "app/api/share/getInviteCode" -> ok(obj("inviteCode", state.get("inviteCode")));
            case "app/api/io62/canReceivesFromFriend" -> reply("1", "成功", state.getAsJsonArray("friends"));
            case "app/api/io62/getBonusesNumFromFriend" -> friendBonus(str(request, "friendCustomKey"));
            case "app/api/io62/searchTicket" -> ok(state.get("ticket"));
            case "app/api/io62/exchangeInit" -> ok(state.get("signupCounts"), state.get("present"));
            case "app/api/io62/goodsList" -> goodsList(num(request, "type"));
            case "app/api/io62/applyAndGetTicket" -> applyTicket(num(request, "type"));
            case "app/api/io62/shoppingSpree" -> buy(num(request, "type"), num(request, "goodsId"));
            case "app/api/text/suggest" -> suggest(request);
            case "api/file/upload" -> upload(contentType, body);
            default -> crashLog(new String(body, UTF_8).trim()); // app/log/main
        };
    }

    /**
     * Once per state: the flag threeMealsClaimed stays set.
     */
    private JsonObject threeMeals() {
        if (state.get("threeMealsClaimed").getAsBoolean()) {
            return fail("本时段已领取");
        }
        state.addProperty("threeMealsClaimed", true);
        add(account(), "validGold", num(state, "threeMealsGold"));
        return ok(reward(num(state, "threeMealsGold"), 997));
    }

    private JsonObject suggest(JsonObject request) {
        state.getAsJsonArray("suggestions").add(request);
        return reply("1", "提交成功", new JsonArray());
    }

    private JsonObject login(String route, JsonObject request) {
        JsonObject record = request.deepCopy();
        record.addProperty("path", route);
        state.getAsJsonArray("logins").add(record);
        if (route.endsWith("wxAuth") && (str(request, "code").isEmpty() || str(request, "code").equals("bad"))) {
            return fail("微信授权失败");
        }
        String token = "tk-" + nextId++;
        state.getAsJsonArray("tokens").add(token);
        record.addProperty("token", token);
        return ok(obj("token", token));
    }

    private JsonObject withdraw(int amount) {
        if (amount <= 0) {
            return fail("请选择提现金额");
        }
        if (amount * 10000L > num(account(), "validMoney")) {
            return fail("余额不足");
        }
        add(account(), "validMoney", -amount * 10000);
        state.getAsJsonArray("withdrawals").add(obj("amount", amount, "time", System.currentTimeMillis()));
        return reply("1", "提现申请已提交", new JsonArray());
    }

    /**
     * 998 gives coupons and 992 money (bt_num each); a claim restarts the countdown at its cycle.
     */
    private JsonObject minute(int id) {
        JsonObject countdown = state.getAsJsonObject("countdowns").getAsJsonObject(String.valueOf(id));
        if (countdown == null) {
            return fail("参数错误");
        }
        if (remaining(countdown) > 0) {
            return fail("时间还没到，再等等吧");
        }
        int amount = num(countdown, "num");
        add(id == 998 ? state : account(), id == 998 ? "couponCount" : "validMoney", amount);
        countdown.addProperty("readyAt", System.currentTimeMillis() + num(countdown, "cycle") * 1000L);
        return ok(reward(amount, id));
    }

    private JsonObject countdowns() {
        JsonObject answer = obj("cs_cycle_77", state.get("signCycle"));
        for (String id : List.of("992", "998")) {
            JsonObject countdown = state.getAsJsonObject("countdowns").getAsJsonObject(id);
            answer.add("bt_cycle_" + id, countdown.get("cycle"));
            answer.add("bt_num_" + id, countdown.get("num"));
            answer.addProperty("bt_time_" + id, remaining(countdown));
        }
        return ok(answer);
    }

    /**
     * Whole seconds until the countdown's readyAt, 0 when it can be claimed.
     */
    private static long remaining(JsonObject countdown) {
        return Math.max(0, (countdown.get("readyAt").getAsLong() - System.currentTimeMillis() + 999) / 1000);
    }

    private JsonObject consume(int id) {
        JsonElement pending = state.get("pendingBonus");
        if (isNull(pending) || num(pending.getAsJsonObject(), "bonusesTypeId") != id) {
            return fail("没有可领取的奖励");
        }
        int amount = num(pending.getAsJsonObject(), "amount");
        add(account(), "validMoney", amount);
        state.add("pendingBonus", JsonNull.INSTANCE);
        return ok(reward(amount, id));
    }

    /**
     * Slot start times younger than two hours; expired slots leave the state, so the app's reload
     * after a slot's timer ends shows it free.
     */
    private JsonArray activeSlots() {
        JsonArray active = new JsonArray();
        for (JsonElement start : state.getAsJsonArray("caiShenSlots")) {
            if (start.getAsLong() + SLOT_MILLIS > System.currentTimeMillis()) {
                active.add(start);
            }
        }
        state.add("caiShenSlots", active);
        return active;
    }

    private JsonObject consumeCaiShen() {
        JsonArray slots = activeSlots();
        if (num(state, "couponCount") < 1) {
            return fail("奖券不足");
        }
        if (slots.size() >= 4) {
            return fail("财神位已满");
        }
        add(state, "couponCount", -1);
        slots.add(System.currentTimeMillis());
        return ok(new JsonPrimitive("ok"));
    }

    /**
     * Moves the pig's stored gold to the account; reaching levelUpNum raises the level and leaves
     * a bonus (993, rankUpMoney) for task/consume.
     */
    private JsonObject collectPigGold() {
        JsonObject rank = state.getAsJsonObject("pigRank");
        JsonArray levels = state.getAsJsonArray("pigLevels");
        int given = num(rank, "givenNum");
        add(account(), "validGold", given);
        add(rank, "currentNum", given);
        rank.addProperty("givenNum", 0);
        int bonus = 0;
        if (num(rank, "currentNum") >= num(rank, "levelUpNum")) {
            bonus = RANK_UP_BONUS;
            rank.addProperty("level", Math.min(num(rank, "level") + 1, levels.size()));
            rank.addProperty("currentNum", 0);
            state.add("pendingBonus", obj("bonusesTypeId", bonus, "amount", state.get("rankUpMoney")));
        }
        JsonObject answer = rank.deepCopy();
        answer.addProperty("bonusesId", bonus);
        answer.addProperty("givenNum", given);
        for (JsonElement level : levels) {
            if (num(level.getAsJsonObject(), "level") == num(rank, "level")) {
                answer.add("levelName", level.getAsJsonObject().get("levelName"));
            }
        }
        return ok(answer);
    }

    /**
     * Day N of the streak (after 7 comes 1 again) gives 100 * N gold.
     */
    private JsonObject signIn() {
        JsonObject sign = state.getAsJsonObject("signIn");
        if (num(sign, "currentIsSign") == 1) {
            return fail("今日已签到");
        }
        int day = num(sign, "serialSignDay") % 7 + 1;
        long now = System.currentTimeMillis();
        sign.addProperty("serialSignDay", day);
        sign.addProperty("currentIsSign", 1);
        sign.addProperty("amount", 100 * day);
        sign.addProperty("lastSignTime", now);
        if (sign.get("firstSignTime").getAsLong() == 0) {
            sign.addProperty("firstSignTime", now);
        }
        sign.addProperty("signData", LocalDate.now().toString());
        add(account(), "validGold", 100 * day);
        return ok(sign);
    }

    private JsonObject friendBonus(String friendKey) {
        for (JsonElement element : state.getAsJsonArray("friends")) {
            JsonObject friend = element.getAsJsonObject();
            if (str(friend, "friendCustomKey").equals(friendKey)) {
                if (num(friend, "status") != 2) {
                    return fail("该好友奖励不可领取");
                }
                friend.addProperty("status", 1);
                add(state, "couponCount", 1);
                return ok(reward(num(friend, "amount"), 999));
            }
        }
        return fail("好友不存在");
    }

    private JsonObject goodsList(int type) {
        JsonArray goods = goods(type);
        return goods != null ? ok(goods) : fail("参数错误");
    }

    private JsonArray goods(int type) {
        JsonArray levels = state.getAsJsonArray("goods");
        return type >= 0 && type < levels.size() ? levels.get(type).getAsJsonArray() : null;
    }

    private JsonObject applyTicket(int type) {
        if (type < 0 || type >= FEES.length) {
            return fail("参数错误");
        }
        if (!isNull(state.get("ticket"))) {
            return fail("已报名");
        }
        if (num(account(), "validGold") < FEES[type]) {
            return fail("金币不足");
        }
        add(account(), "validGold", -FEES[type]);
        JsonObject ticket = obj("rightsId", nextId++, "type", type);
        state.add("ticket", ticket);
        JsonArray counts = state.getAsJsonArray("signupCounts");
        counts.set(type, new JsonPrimitive(counts.get(type).getAsInt() + 1));
        return ok(ticket);
    }

    /**
     * Needs the ticket of that level; a goods with stock left becomes the present.
     */
    private JsonObject buy(int type, int goodsId) {
        JsonElement ticket = state.get("ticket");
        if (isNull(ticket)) {
            return fail("请先报名兑换场");
        }
        if (num(ticket.getAsJsonObject(), "type") != type || goods(type) == null) {
            return fail("未报名该兑换场");
        }
        for (JsonElement element : goods(type)) {
            JsonObject repertory = element.getAsJsonObject().getAsJsonObject("repertory");
            if (num(repertory, "goodsId") == goodsId) {
                if (num(repertory, "num") <= 0) {
                    return fail("已抢光");
                }
                add(repertory, "num", -1);
                state.add("present", obj("createTime", System.currentTimeMillis(),
                        "customKey", state.getAsJsonObject("user").get("customKey"), "goodsId", goodsId,
                        "goodsName", repertory.get("goodsName"), "id", nextId++, "num", 1, "status", 0));
                JsonArray data = new JsonArray();
                data.add("抢购成功");
                return reply("1", "抢购成功", data);
            }
        }
        return fail("商品不存在");
    }

    /**
     * Takes the first multipart part that has a filename and serves its bytes under /files/.
     */
    private JsonObject upload(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return fail("缺少文件");
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher filename = FILENAME.matcher(end < 0 ? "" : new String(part.substring(0, end).getBytes(ISO_8859_1), UTF_8));
            if (!filename.find()) {
                continue;
            }
            String content = part.substring(end + 4);
            byte[] bytes = content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length()).getBytes(ISO_8859_1);
            String clean = filename.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
            String name = nextId++ + "-" + (clean.isEmpty() ? "file" : clean);
            files.put(name, bytes);
            String url = url() + "/files/" + name;
            state.getAsJsonArray("uploads").add(obj("name", filename.group(1), "size", bytes.length, "url", url));
            return ok(obj("url", url));
        }
        return fail("缺少文件");
    }

    /**
     * The crash log comes as JSON or as the form fields channel and log.
     */
    private JsonObject crashLog(String text) {
        JsonObject fields = new JsonObject();
        if (text.startsWith("{")) {
            fields = json(text);
        } else {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.addProperty(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
        state.getAsJsonArray("logs").add(obj("channel", str(fields, "channel"), "log", str(fields, "log")));
        return reply("1", "已记录", new JsonArray());
    }

    private JsonObject account() {
        return state.getAsJsonObject("account");
    }

    private static JsonObject reward(int amount, int typeId) {
        return obj("amount", amount, "bonusesTypeId", typeId, "signDay", 0);
    }

    /**
     * An object from key, value pairs; values are JSON elements, numbers or strings.
     */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static JsonObject ok(JsonElement... data) {
        JsonArray array = new JsonArray();
        for (JsonElement element : data) {
            array.add(element);
        }
        return reply("1", "成功", array);
    }

    private static JsonObject fail(String msg) {
        return reply("0", msg, new JsonArray());
    }

    /**
     * The answer carries a copy of data, so it is written out without holding the state's lock.
     */
    private static JsonObject reply(String code, String msg, JsonArray data) {
        return obj("code", code, "msg", msg, "data", data.deepCopy());
    }

    private static JsonObject json(String text) {
        JsonElement element = text.isBlank() ? null : JsonParser.parseString(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static int firstId(JsonObject request) {
        JsonElement ids = request.get("bonusesTypeIds");
        return ids != null && ids.isJsonArray() && ids.getAsJsonArray().size() > 0 ? ids.getAsJsonArray().get(0).getAsInt() : -1;
    }

    private static boolean isNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    private static int num(JsonObject object, String key) {
        return isNull(object.get(key)) ? 0 : object.get(key).getAsInt();
    }

    private static String str(JsonObject object, String key) {
        return isNull(object.get(key)) ? "" : object.get(key).getAsString();
    }

    private static void add(JsonObject object, String key, int delta) {
        object.addProperty(key, object.get(key).getAsLong() + delta);
    }
}
