/*
 * Stand-in for the app's backend, written for this project: the router and the calls of the
 * API. Each call has one method and reads its parameters from one place,
 * the query string or the form body, as the app sends them; a wrong method gets HTTP 405 and an
 * unknown path 404. Answers are JSON with "code" 22000 on success.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Api implements HttpHandler {

    static final int OK = 22000;
    static final int FAILED = 22001;
    static final int WRONG_NUMBER = 22101;
    static final int TOKEN_EXPIRED = 22104;
    static final int BAD_PHONE = 22300;
    static final int SMS_LIMIT = 22301;
    static final int WRONG_CODE = 22302;

    private static final Pattern PHONE = Pattern.compile("1[0-9]{10}");
    private static final Pattern DIGITS = Pattern.compile("[0-9]{1,12}");
    private static final int SEARCH_PAGE_SIZE = 20;

    /** Where a call's parameters are: the query string or an x-www-form-urlencoded body. */
    private enum From { QUERY, BODY }

    private interface Call {
        Object run(Map<String, String> p, HttpExchange ex) throws BadRequest;
    }

    private static final class Route {
        final String method;
        final From from;
        final Call call;

        Route(String method, From from, Call call) {
            this.method = method;
            this.from = from;
            this.call = call;
        }
    }

    /** Ends a call with {"code":code,"msg":msg}. */
    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        BadRequest(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private final Store store;
    private final boolean verbose;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

    Api(Store store, boolean verbose) {
        this.store = store;
        this.verbose = verbose;
        route("GET", "/api/user/sendValidateCode", From.QUERY, this::sendValidateCode);
        route("GET", "/api/user/login", From.QUERY, this::login);
        route("POST", "/api/user/update", From.QUERY, this::updateUser);
        route("POST", "/api/user/info", From.QUERY, this::userInfo);
        route("GET", "/api/record/create/bloodPressure", From.QUERY, this::createBloodPressure);
        route("GET", "/api/record/create/bloodSugar", From.QUERY, this::createBloodSugar);
        route("POST", "/api/record/create/medicine", From.QUERY, this::createMedicineRecord);
        route("GET", "/api/record/create/healthRecord", From.QUERY, this::createHealthRecord);
        route("POST", "/api/record/get/bloodSugar", From.BODY, this::getBloodSugar);
        route("POST", "/api/record/get/bloodPressure", From.BODY, this::getBloodPressure);
        route("GET", "/api/record/get/healthRecord", From.QUERY, this::getHealthRecord);
        route("POST", "/api/record/get/medicineCount", From.QUERY, this::medicineCount);
        route("POST", "/api/record/getHealthConfig", From.QUERY, this::healthConfig);
        route("GET", "/api/medicine/search", From.QUERY, this::searchMedicine);
        route("POST", "/api/medicine/create", From.QUERY, this::createMedicine);
        route("GET", "/api/notice/list", From.QUERY, this::noticeList);
        route("PUT", "/api/notice/update", From.QUERY, this::noticeUpdate);
        route("POST", "/api/system/update", From.QUERY, this::systemUpdate);
    }

    private void route(String method, String path, From from, Call call) {
        routes.put(path, new Route(method, from, call));
    }

    /** The paths served, each as "METHOD path (query|body)", plus the download path. */
    List<String> describe() {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            out.add(e.getValue().method + " " + e.getKey() + " ("
                    + e.getValue().from.name().toLowerCase() + ")");
        }
        out.add("GET /download/<package file of version.properties>");
        return out;
    }

    // ---- HTTP plumbing ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            if (!(ex instanceof HttpsExchange)) {
                status = send(ex, 403, "text/plain; charset=utf-8", "this backend answers over https only");
                return;
            }
            if (path.startsWith("/download/")) {
                status = download(ex, path.substring("/download/".length()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                status = send(ex, 404, "text/plain; charset=utf-8", "no such call: " + path);
                return;
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", route.method);
                status = send(ex, 405, "text/plain; charset=utf-8", path + " takes " + route.method);
                return;
            }
            String raw = route.from == From.QUERY ? ex.getRequestURI().getRawQuery()
                    : new String(body, StandardCharsets.UTF_8);
            Map<String, String> params = parseParams(raw);
            Object answer;
            synchronized (store) {
                try {
                    answer = route.call.run(params, ex);
                } catch (BadRequest e) {
                    answer = Json.obj("code", e.code, "msg", e.getMessage());
                }
            }
            status = send(ex, 200, "application/json; charset=utf-8", Json.write(answer));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                status = send(ex, 500, "text/plain; charset=utf-8", "stand-in server error: " + e);
            } catch (IOException | RuntimeException ignored) {
                // headers already sent
            }
        } finally {
            if (verbose) {
                System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                        + " -> " + status);
            }
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        return status;
    }

    /** "&a=1&b=x%20y": pairs split on & and the first =, empty pieces skipped, values decoded. */
    static Map<String, String> parseParams(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.put(key, value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s; // not %-encoded after all: keep the text as it came
        }
    }

    // ---- answers and parameter checks ----

    private static Map<String, Object> ok(Object result) {
        return Json.obj("code", OK, "result", result);
    }

    private static Map<String, Object> ok() {
        return Json.obj("code", OK, "msg", "成功");
    }

    private Store.User user(Map<String, String> p) throws BadRequest {
        Store.User u = store.userByToken(p.get("token"));
        if (u == null) {
            throw new BadRequest(TOKEN_EXPIRED, "token已失效，请重新登录");
        }
        return u;
    }

    private static long seconds(Map<String, String> p, String key, long absent, String msg)
            throws BadRequest {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            if (absent < 0) {
                throw new BadRequest(FAILED, msg);
            }
            return absent;
        }
        if (!DIGITS.matcher(v).matches()) {
            throw new BadRequest(FAILED, msg);
        }
        return Long.parseLong(v);
    }

    private static int integer(Map<String, String> p, String key, String msg) throws BadRequest {
        String v = p.get(key);
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            throw new BadRequest(FAILED, msg);
        }
    }

    private static double number(String v, String msg) throws BadRequest {
        try {
            double d = Double.parseDouble(v.trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new NumberFormatException();
            }
            return d;
        } catch (RuntimeException e) {
            throw new BadRequest(FAILED, msg);
        }
    }

    /** A profile number as its shortest text: "170.0" gives 170, "65.50" gives 65.5. */
    private static String numberText(String v) {
        return new BigDecimal(v.trim()).stripTrailingZeros().toPlainString();
    }

    // ---- /api/user ----

    private static Map<String, Object> profile(Store.User u) {
        return Json.obj(
                "id", u.id,
                "phone", u.phone,
                "realname", u.realname,
                "sex", u.sex,
                "brithday", u.brithday,
                "height", u.height == null ? null : new Json.Raw(u.height),
                "weight", u.weight == null ? null : new Json.Raw(u.weight),
                "smoke", u.smoke,
                "has_sugar_dis", u.hasSugarDis,
                "has_pressure_dis", u.hasPressureDis);
    }

    private Object sendValidateCode(Map<String, String> p, HttpExchange ex) throws BadRequest {
        String phone = p.get("phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new BadRequest(BAD_PHONE, "手机号码格式错误");
        }
        Store.SmsCode sms = store.codes.get(phone);
        if (sms == null) {
            sms = new Store.SmsCode();
            store.codes.put(phone, sms);
        }
        String today = LocalDate.now().toString();
        if (!today.equals(sms.day)) {
            sms.day = today;
            sms.sentToday = 0;
        }
        if (sms.sentToday >= Store.SMS_PER_DAY) {
            throw new BadRequest(SMS_LIMIT, "验证码数量已达上限，请明天再试");
        }
        sms.code = String.format("%06d", store.random.nextInt(1000000));
        sms.sentMillis = System.currentTimeMillis();
        sms.sentToday++;
        String line = "SMS to " + phone + ": code " + sms.code;
        store.smsLog.add(line);
        System.out.println(line);
        return Json.obj("code", OK, "msg", "验证码已发送");
    }

    private Object login(Map<String, String> p, HttpExchange ex) throws BadRequest {
        String phone = p.get("phone");
        String code = p.get("code");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new BadRequest(WRONG_NUMBER, "号码错误");
        }
        if (code == null || code.isEmpty()) {
            throw new BadRequest(FAILED, "登录失败");
        }
        Store.SmsCode sms = store.codes.get(phone);
        boolean valid = sms != null && sms.code != null && sms.code.equals(code)
                && System.currentTimeMillis() - sms.sentMillis <= Store.CODE_LIFETIME_MILLIS;
        if (!valid) {
            throw new BadRequest(WRONG_CODE, "验证码错误");
        }
        sms.code = null; // one login per code
        Store.User u = store.usersByPhone.get(phone);
        if (u == null) {
            u = new Store.User();
            u.id = store.nextUserId++;
            u.phone = phone;
            store.usersByPhone.put(phone, u);
        }
        if (u.token != null) {
            store.usersByToken.remove(u.token); // the previous session ends
        }
        u.token = store.newToken();
        store.usersByToken.put(u.token, u);
        Map<String, Object> result = Json.obj("token", u.token, "id", u.id,
                "is_register", u.realname == null);
        result.putAll(profile(u));
        return ok(result);
    }

    private static BadRequest fieldError(String field) {
        // The app splits the raw answer on ' and reads the middle part as the field name.
        return new BadRequest(FAILED, "参数 '" + field + "' 超出合理范围");
    }

    private Object updateUser(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.User u = user(p);
        // checked in full before anything is stored
        String realname = u.realname;
        if (p.containsKey("realname")) {
            String name = p.get("realname").trim();
            realname = name.isEmpty() ? null : name;
        }
        int sex = u.sex;
        if (p.containsKey("sex")) {
            sex = flag(p, "sex", 1, 2);
        }
        String height = u.height;
        if (p.containsKey("height") && !p.get("height").trim().isEmpty()) {
            double h = numberOrField(p.get("height"), "height");
            if (h <= 0 || h >= 300) {
                throw fieldError("height");
            }
            height = numberText(p.get("height"));
        }
        String weight = u.weight;
        if (p.containsKey("weight") && !p.get("weight").trim().isEmpty()) {
            double w = numberOrField(p.get("weight"), "weight");
            if (w <= 0 || w >= 500) {
                throw fieldError("weight");
            }
            weight = numberText(p.get("weight"));
        }
        Long brithday = u.brithday;
        if (p.containsKey("brithday") && !p.get("brithday").isEmpty()) {
            String b = p.get("brithday");
            if (!Pattern.matches("-?[0-9]{1,12}", b)) {
                throw fieldError("brithday");
            }
            brithday = Long.parseLong(b);
        }
        int smoke = p.containsKey("smoke") ? flag(p, "smoke", 0, 1) : u.smoke;
        int sugar = p.containsKey("has_sugar_dis") ? flag(p, "has_sugar_dis", 0, 1) : u.hasSugarDis;
        int pressure = p.containsKey("has_pressure_dis")
                ? flag(p, "has_pressure_dis", 0, 1) : u.hasPressureDis;

        u.realname = realname;
        u.sex = sex;
        u.height = height;
        u.weight = weight;
        u.brithday = brithday;
        u.smoke = smoke;
        u.hasSugarDis = sugar;
        u.hasPressureDis = pressure;
        return ok(Json.obj("user", profile(u)));
    }

    private static double numberOrField(String v, String field) throws BadRequest {
        try {
            return number(v, field);
        } catch (BadRequest e) {
            throw fieldError(field);
        }
    }

    private static int flag(Map<String, String> p, String key, int a, int b) throws BadRequest {
        String v = p.get(key).trim();
        if (v.equals(String.valueOf(a))) {
            return a;
        }
        if (v.equals(String.valueOf(b))) {
            return b;
        }
        throw fieldError(key);
    }

    private Object userInfo(Map<String, String> p, HttpExchange ex) throws BadRequest {
        return ok(profile(user(p)));
    }

    // ---- /api/record/create ----

    private Store.Record newRecord(Store.User u, String kind, Map<String, String> p) throws BadRequest {
        Store.Record r = new Store.Record();
        r.userId = u.id;
        r.kind = kind;
        r.recordTime = seconds(p, "record_time", -1, "创建记录失败：record_time 有误");
        return r;
    }

    private Object save(Store.Record r) {
        r.id = store.nextRecordId++;
        store.records.add(r);
        return ok(Json.obj("id", r.id));
    }

    private Object createBloodPressure(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.Record r = newRecord(user(p), "bloodPressure", p);
        r.type = integer(p, "type", "创建记录失败：type 有误");
        double high = number(String.valueOf(p.get("high_value")), "创建记录失败：high_value 有误");
        double low = number(String.valueOf(p.get("low_value")), "创建记录失败：low_value 有误");
        if (high <= 0 || low <= 0 || high > 400 || low > 400) {
            throw new BadRequest(FAILED, "创建记录失败：血压值超出范围");
        }
        r.highValue = (int) Math.round(high);
        r.lowValue = (int) Math.round(low);
        return save(r);
    }

    private Object createBloodSugar(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.Record r = newRecord(user(p), "bloodSugar", p);
        r.type = integer(p, "type", "创建记录失败：type 有误");
        double value = number(String.valueOf(p.get("value")), "创建记录失败：value 有误");
        if (value <= 0 || value > 100) {
            throw new BadRequest(FAILED, "创建记录失败：血糖值超出范围");
        }
        r.value = Float.toString((float) value);
        return save(r);
    }

    private Object createMedicineRecord(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.Record r = newRecord(user(p), "medicine", p);
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String id : String.valueOf(p.get("value")).split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            if (!DIGITS.matcher(id.trim()).matches()
                    || !store.medicines.containsKey(Integer.parseInt(id.trim()))) {
                throw new BadRequest(FAILED, "创建记录失败：没有这种药 " + id.trim());
            }
            ids.add(Integer.parseInt(id.trim()));
        }
        if (ids.isEmpty()) {
            throw new BadRequest(FAILED, "创建记录失败：没有选择用药");
        }
        r.medicineIds.addAll(ids);
        StringBuilder value = new StringBuilder();
        for (Integer id : ids) {
            value.append(value.length() > 0 ? "," : "").append(id);
        }
        r.value = value.toString();
        r.type = 1;
        return save(r);
    }

    private Object createHealthRecord(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.Record r = newRecord(user(p), "healthRecord", p);
        r.type = integer(p, "type", "创建记录失败：type 有误");
        String sub = p.get("sub_type");
        r.subType = sub == null || sub.isEmpty() ? 0 : integer(p, "sub_type", "创建记录失败：sub_type 有误");
        r.value = p.get("value") == null ? "" : p.get("value").trim();
        if (r.value.isEmpty()) {
            throw new BadRequest(FAILED, "创建记录失败：内容为空");
        }
        return save(r);
    }

    // ---- /api/record/get ----

    /** The user's records of one kind with start_time <= record_time <= end_time, oldest first. */
    private List<Store.Record> inRange(Store.User u, String kind, Map<String, String> p) throws BadRequest {
        long start = seconds(p, "start_time", 0, "start_time 有误");
        long end = seconds(p, "end_time", Long.MAX_VALUE, "end_time 有误");
        String type = p.get("type");
        List<Store.Record> out = new ArrayList<Store.Record>();
        for (Store.Record r : store.records) {
            if (r.userId == u.id && r.kind.equals(kind) && r.recordTime >= start && r.recordTime <= end
                    && (type == null || type.isEmpty() || type.equals(String.valueOf(r.type)))) {
                out.add(r);
            }
        }
        Collections.sort(out, new Comparator<Store.Record>() {
            @Override
            public int compare(Store.Record a, Store.Record b) {
                int c = Long.compare(a.recordTime, b.recordTime);
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        });
        return out;
    }

    private Object getBloodSugar(Map<String, String> p, HttpExchange ex) throws BadRequest {
        List<Object> list = new ArrayList<Object>();
        for (Store.Record r : inRange(user(p), "bloodSugar", p)) {
            list.add(Json.obj("id", r.id, "type", r.type, "value", r.value,
                    "record_time", String.valueOf(r.recordTime)));
        }
        return ok(Json.obj("list", list));
    }

    private Object getBloodPressure(Map<String, String> p, HttpExchange ex) throws BadRequest {
        List<Object> list = new ArrayList<Object>();
        for (Store.Record r : inRange(user(p), "bloodPressure", p)) {
            list.add(Json.obj("id", r.id, "type", r.type, "low_value", r.lowValue,
                    "high_value", r.highValue, "record_time", String.valueOf(r.recordTime)));
        }
        return ok(Json.obj("list", list));
    }

    private Object getHealthRecord(Map<String, String> p, HttpExchange ex) throws BadRequest {
        List<Store.Record> all = inRange(user(p), "healthRecord", p);
        long size = seconds(p, "size", 20, "size 有误");
        long page = Math.max(1, seconds(p, "page", 1, "page 有误"));
        List<Object> list = new ArrayList<Object>();
        long from = (page - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            Store.Record r = all.get((int) i);
            list.add(Json.obj("id", r.id, "type", r.type, "sub_type", r.subType,
                    "record_time", String.valueOf(r.recordTime), "value", r.value));
        }
        return ok(Json.obj("total", all.size(), "list", list));
    }

    private Object medicineCount(Map<String, String> p, HttpExchange ex) throws BadRequest {
        final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (Store.Record r : inRange(user(p), "medicine", p)) {
            for (Integer id : r.medicineIds) {
                Integer c = counts.get(id);
                counts.put(id, c == null ? 1 : c + 1);
            }
        }
        List<Integer> ids = new ArrayList<Integer>(counts.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int c = Integer.compare(counts.get(b), counts.get(a));
                return c != 0 ? c : Integer.compare(a, b);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Integer id : ids) {
            Store.Medicine m = store.medicines.get(id);
            list.add(Json.obj("id", id, "name", m == null ? "" : m.name, "count", counts.get(id),
                    "create_user_id", m == null ? "0" : m.createUserId));
        }
        return ok(Json.obj("list", list));
    }

    private Object healthConfig(Map<String, String> p, HttpExchange ex) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (int i = 0; i < Store.PHRASE_PARTS.length; i++) {
            result.put(String.valueOf(i + 1), store.healthConfig.get(Store.PHRASE_PARTS[i]));
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        for (int i = 0; i < Store.BODY_PARTS.length; i++) {
            body.put(String.valueOf(i + 1), store.healthConfig.get(Store.BODY_PARTS[i]));
        }
        result.put("5", body);
        return ok(result);
    }

    // ---- /api/medicine ----

    private static Map<String, Object> medicineItem(Store.Medicine m) {
        return Json.obj("id", m.id, "name", m.name, "status", m.status, "type", m.type,
                "create_user_id", m.createUserId);
    }

    private Object searchMedicine(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.User u = user(p);
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
        if (keyword.isEmpty()) {
            throw new BadRequest(FAILED, "查询失败...");
        }
        long page = Math.max(1, seconds(p, "page", 1, "查询失败..."));
        String own = String.valueOf(u.id);
        String key = keyword.toLowerCase();
        List<Store.Medicine> starts = new ArrayList<Store.Medicine>();
        List<Store.Medicine> contains = new ArrayList<Store.Medicine>();
        for (Store.Medicine m : store.medicines.values()) {
            if (!m.createUserId.equals("0") && !m.createUserId.equals(own)) {
                continue;
            }
            String name = m.name.toLowerCase();
            if (name.startsWith(key)) {
                starts.add(m);
            } else if (name.contains(key)) {
                contains.add(m);
            }
        }
        starts.addAll(contains);
        List<Object> list = new ArrayList<Object>();
        long from = (page - 1) * SEARCH_PAGE_SIZE;
        for (long i = from; i < starts.size() && i < from + SEARCH_PAGE_SIZE; i++) {
            list.add(medicineItem(starts.get((int) i)));
        }
        return ok(Json.obj("list", list));
    }

    private Object createMedicine(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.User u = user(p);
        String name = p.get("name") == null ? "" : p.get("name").trim();
        if (name.isEmpty() || name.length() > 50) {
            throw new BadRequest(FAILED, "创建用药失败：名称为空或过长");
        }
        String own = String.valueOf(u.id);
        Store.Medicine found = null;
        for (Store.Medicine m : store.medicines.values()) {
            if (m.name.equals(name) && (m.createUserId.equals("0") || m.createUserId.equals(own))) {
                found = m; // already there: the same medicine again
                break;
            }
        }
        if (found == null) {
            found = new Store.Medicine();
            found.id = store.nextMedicineId++;
            found.name = name;
            found.type = 1;
            found.status = 1;
            found.createUserId = own;
            store.medicines.put(found.id, found);
        }
        return ok(Json.obj("id", found.id, "name", found.name, "type", found.type,
                "create_user_id", found.createUserId));
    }

    // ---- /api/notice (https) ----

    private static boolean applies(Store.Rule r, LocalDate day) {
        return r.days.isEmpty() || r.days.contains(day.getDayOfWeek().getValue());
    }

    private static long epochSeconds(LocalDate day, int minuteOfDay) {
        return day.atStartOfDay(ZoneId.systemDefault()).plusMinutes(minuteOfDay).toEpochSecond();
    }

    /** The rules of one day, by time and then file order. */
    private List<Store.Rule> rulesOn(LocalDate day) {
        List<Store.Rule> out = new ArrayList<Store.Rule>();
        for (Store.Rule r : store.rules) {
            if (applies(r, day)) {
                out.add(r);
            }
        }
        Collections.sort(out, new Comparator<Store.Rule>() {
            @Override
            public int compare(Store.Rule a, Store.Rule b) {
                return Integer.compare(a.minuteOfDay, b.minuteOfDay); // stable: file order kept
            }
        });
        return out;
    }

    private static LocalDate day(Map<String, String> p, String msg) throws BadRequest {
        try {
            return LocalDate.parse(String.valueOf(p.get("day")));
        } catch (DateTimeParseException e) {
            throw new BadRequest(FAILED, msg);
        }
    }

    private Object noticeList(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.User u = user(p);
        LocalDate day = day(p, "获取提醒失败：day 应为 yyyy-MM-dd");
        List<Object> list = new ArrayList<Object>();
        int id = 1;
        for (Store.Rule r : rulesOn(day)) {
            Integer status = store.noticeStatus.get(u.id + "|" + r.id + "|" + day);
            list.add(Json.obj(
                    "id", id++,
                    "rule_id", r.id,
                    "type", r.type,
                    "sub_type", r.subType,
                    "notice_time", String.valueOf(epochSeconds(day, r.minuteOfDay)),
                    "status", status == null ? 0 : status,
                    "medicine_list", r.medicineIds,
                    "display_medicine", r.displayMedicine,
                    "content", r.content));
        }
        Object next = "false";
        for (int ahead = 1; ahead <= 7 && next instanceof String; ahead++) {
            LocalDate d = day.plusDays(ahead);
            List<Store.Rule> rules = rulesOn(d);
            if (!rules.isEmpty()) {
                Store.Rule first = rules.get(0);
                next = Json.obj("notice_true_time", String.valueOf(epochSeconds(d, first.minuteOfDay)),
                        "type", first.type, "content", first.content);
            }
        }
        return ok(Json.obj("list", list, "next", next));
    }

    private Object noticeUpdate(Map<String, String> p, HttpExchange ex) throws BadRequest {
        Store.User u = user(p);
        String ruleId = p.get("rule_id");
        boolean known = false;
        for (Store.Rule r : store.rules) {
            known |= r.id.equals(ruleId);
        }
        if (!known) {
            throw new BadRequest(FAILED, "更新失败!");
        }
        int status = integer(p, "status", "更新失败!");
        if (status < 0 || status > 2) {
            throw new BadRequest(FAILED, "更新失败!");
        }
        seconds(p, "handle_time", 0, "更新失败!");
        LocalDate day = day(p, "更新失败!");
        store.noticeStatus.put(u.id + "|" + ruleId + "|" + day, status);
        return ok();
    }

    // ---- /api/system and the package download ----

    private Object systemUpdate(Map<String, String> p, HttpExchange ex) throws BadRequest {
        int versionNo = integer(p, "version_no", "version_no 有误");
        Store.Version v = store.currentVersion();
        Path file = store.dataDir.resolve(v.packageFile);
        int sizeKib = v.packageSizeKib;
        try {
            if (Files.isRegularFile(file)) {
                sizeKib = (int) ((Files.size(file) + 1023) / 1024);
            }
        } catch (IOException e) {
            // keep the size of the data file
        }
        Map<String, Object> info = Json.obj(
                "version_no", v.code,
                "download_url", "https://" + host(ex) + "/download/" + v.packageFile,
                "package_size", sizeKib,
                "content", v.content);
        return ok(Json.obj("update", v.code > versionNo, "version_info", info));
    }

    /** The host name the client used: from the absolute URI a proxy client sends, else Host. */
    private static String host(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        if (uri.getHost() != null) {
            return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        }
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h != null && !h.isEmpty()) {
            return h;
        }
        return "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private int download(HttpExchange ex, String name) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Allow", "GET");
            return send(ex, 405, "text/plain; charset=utf-8", "downloads take GET");
        }
        Path file;
        synchronized (store) {
            Store.Version v = store.currentVersion();
            file = name.equals(v.packageFile) ? store.dataDir.resolve(v.packageFile) : null;
        }
        if (file == null || !Files.isRegularFile(file)) {
            return send(ex, 404, "text/plain; charset=utf-8", "no package " + name);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long size = Files.size(file);
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
        return 200;
    }
}
