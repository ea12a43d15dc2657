/*
 * Stand-in for the app's backend, written for this project: the server's state (users, SMS
 * codes, records, medicines, reminder statuses) kept in memory, and the data files read from
 * stubs/server/data (medicines.txt, health-config.txt, reminders.txt, version.properties).
 * Callers hold the Store's lock (synchronized (store)) while they read or change it.
 */
package backend;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class Store {

    static final class User {
        int id;
        String phone;
        String token;
        String realname;        // null until the profile is filled
        int sex = 1;
        Long brithday;          // epoch seconds (sic key name in the API)
        String height;          // number text, or null
        String weight;
        int smoke;
        int hasSugarDis;
        int hasPressureDis;
    }

    /** One SMS code per phone; the day count limits how many are sent. */
    static final class SmsCode {
        String code;
        long sentMillis;
        String day;             // yyyy-MM-dd of the count below
        int sentToday;
    }

    static final class Medicine {
        int id;
        String name;
        int type;
        int status;
        String createUserId;    // "0" for the catalogue
    }

    /** A stored record; kind is bloodPressure, bloodSugar, medicine or healthRecord. */
    static final class Record {
        int id;
        int userId;
        String kind;
        int type;
        int subType;
        long recordTime;
        String value;           // glucose value text, diary text, or medicine ids "1,2"
        int highValue;
        int lowValue;
        List<Integer> medicineIds = new ArrayList<Integer>();
    }

    /** A daily reminder rule from reminders.txt. days empty = every day (ISO 1 Mon .. 7 Sun). */
    static final class Rule {
        String id;
        int minuteOfDay;
        int type;
        int subType;
        String medicineIds;
        String displayMedicine;
        String content;
        TreeSet<Integer> days = new TreeSet<Integer>();
    }

    static final class Version {
        int code;
        String content;
        String packageFile;
        int packageSizeKib;
    }

    static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;
    static final int SMS_PER_DAY = 5;
    static final String[] PHRASE_PARTS = {"diet", "mood", "sleep", "sport"};
    static final String[] BODY_PARTS = {"head", "chest", "abdomen", "arm", "leg"};

    final Path dataDir;
    final SecureRandom random = new SecureRandom();

    // state, cleared by reset()
    final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    final Map<String, User> usersByToken = new HashMap<String, User>();
    final Map<String, SmsCode> codes = new HashMap<String, SmsCode>();
    final List<String> smsLog = new ArrayList<String>();
    final List<Record> records = new ArrayList<Record>();
    final Map<Integer, Medicine> medicines = new LinkedHashMap<Integer, Medicine>();
    /** "userId|ruleId|yyyy-MM-dd" to status. */
    final Map<String, Integer> noticeStatus = new HashMap<String, Integer>();
    int nextUserId;
    int nextRecordId;
    int nextMedicineId;
    Version versionOverride;

    // data files
    final Map<String, List<String>> healthConfig = new LinkedHashMap<String, List<String>>();
    final List<Rule> rules = new ArrayList<Rule>();
    Version version;

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
    }

    /** Clears users, codes, the SMS log, records, created medicines and statuses; rereads data. */
    synchronized void reset() throws IOException {
        usersByPhone.clear();
        usersByToken.clear();
        codes.clear();
        smsLog.clear();
        records.clear();
        medicines.clear();
        noticeStatus.clear();
        healthConfig.clear();
        rules.clear();
        versionOverride = null;
        nextUserId = 10001;
        nextRecordId = 1;
        loadMedicines();
        int max = 1000;
        for (Integer id : medicines.keySet()) {
            max = Math.max(max, id);
        }
        nextMedicineId = max + 1;
        loadHealthConfig();
        loadRules(lines("reminders.txt"));
        loadVersion();
    }

    User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    Version currentVersion() {
        return versionOverride != null ? versionOverride : version;
    }

    // ---- data files ----

    /** Lines of a data file without blank lines and # comments. */
    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) {
                out.add(t);
            }
        }
        return out;
    }

    private static String[] fields(String line, int count, String file) {
        String[] f = line.split("\\|", -1);
        if (f.length < count) {
            throw new IllegalArgumentException(file + ": expected " + count + " fields: " + line);
        }
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    /** medicines.txt: id|name|type|status */
    private void loadMedicines() throws IOException {
        for (String line : lines("medicines.txt")) {
            String[] f = fields(line, 4, "medicines.txt");
            Medicine m = new Medicine();
            m.id = Integer.parseInt(f[0]);
            m.name = f[1];
            m.type = Integer.parseInt(f[2]);
            m.status = Integer.parseInt(f[3]);
            m.createUserId = "0";
            medicines.put(m.id, m);
        }
    }

    /** health-config.txt: part|item|item|... with part diet, mood, sleep, sport, head, ..., leg */
    private void loadHealthConfig() throws IOException {
        for (String line : lines("health-config.txt")) {
            String[] f = line.split("\\|");
            List<String> items = new ArrayList<String>();
            for (int i = 1; i < f.length; i++) {
                if (!f[i].trim().isEmpty()) {
                    items.add(f[i].trim());
                }
            }
            healthConfig.put(f[0].trim(), items);
        }
        List<String> parts = new ArrayList<String>(Arrays.asList(PHRASE_PARTS));
        parts.addAll(Arrays.asList(BODY_PARTS));
        for (String part : parts) {
            if (!healthConfig.containsKey(part)) {
                throw new IllegalArgumentException("health-config.txt: no line for " + part);
            }
        }
    }

    /**
     * reminders.txt: rule_id|HH:mm|type|sub_type|medicine_ids|display_medicine|content|days
     * days: "daily" (or empty) or ISO weekdays "1,3,5" (1 Monday .. 7 Sunday).
     */
    void loadRules(List<String> ruleLines) {
        for (String line : ruleLines) {
            String[] f = fields(line, 7, "reminders.txt");
            Rule r = new Rule();
            r.id = f[0];
            String[] hm = f[1].split(":");
            r.minuteOfDay = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            r.type = Integer.parseInt(f[2]);
            r.subType = f[3].isEmpty() ? 0 : Integer.parseInt(f[3]);
            r.medicineIds = f[4];
            r.displayMedicine = f[5];
            r.content = f[6];
            String days = f.length > 7 ? f[7] : "";
            if (!days.isEmpty() && !days.equalsIgnoreCase("daily")) {
                for (String d : days.split(",")) {
                    r.days.add(Integer.parseInt(d.trim()));
                }
            }
            if (r.displayMedicine.isEmpty() && !r.medicineIds.isEmpty()) {
                StringBuilder names = new StringBuilder();
                for (String id : r.medicineIds.split(",")) {
                    Medicine m = medicines.get(Integer.parseInt(id.trim()));
                    if (m != null) {
                        names.append(names.length() > 0 ? "、" : "").append(m.name);
                    }
                }
                r.displayMedicine = names.toString();
            }
            rules.add(r);
        }
    }

    /** version.properties: version_code, content, package, package_size (KiB). */
    private void loadVersion() throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(dataDir.resolve("version.properties"),
                StandardCharsets.UTF_8)) {
            p.load(in);
        }
        Version v = new Version();
        v.code = Integer.parseInt(p.getProperty("version_code").trim());
        v.content = p.getProperty("content", "");
        v.packageFile = p.getProperty("package").trim();
        v.packageSizeKib = Integer.parseInt(p.getProperty("package_size", "0").trim());
        if (v.packageFile.contains("/") || v.packageFile.contains("\\")) {
            throw new IllegalArgumentException("version.properties: package must be a plain file name");
        }
        version = v;
    }

    /**
     * The data folder: -Dstandin.data, else stubs/server/data above the working directory, else
     * above the folder the classes were loaded from.
     */
    static Path findDataDir() {
        String set = System.getProperty("standin.data");
        if (set != null && !set.isEmpty()) {
            return Paths.get(set).toAbsolutePath();
        }
        List<Path> starts = new ArrayList<Path>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: the working directory is the only start
        }
        for (Path start : starts) {
            for (Path d = start; d != null; d = d.getParent()) {
                Path candidate = d.resolve("stubs").resolve("server").resolve("data");
                if (Files.isDirectory(candidate)) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("stubs/server/data not found; pass -Dstandin.data=DIR");
    }
}
