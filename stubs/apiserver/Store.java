// Stand-in for the app's API server (not available): what it keeps in memory (accounts, tokens, SMS codes, what patients send), seeded from data.json.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** One patient: login, profile, and what was seeded for them or sent by them. */
    public static class Account {
        public String phone, pwd, uid, token;
        public JsonObject profile;
        public final List<JsonObject> orders = new ArrayList<JsonObject>();
        public final List<JsonObject> cases = new ArrayList<JsonObject>();
        public final Set<String> follows = new LinkedHashSet<String>();
        public final List<JsonObject> consults = new ArrayList<JsonObject>();
        public final List<JsonObject> feedback = new ArrayList<JsonObject>();
    }

    static class Sms {
        final String code;
        final long expires;

        Sms(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    final JsonObject settings;
    final Map<String, JsonObject> doctors = new LinkedHashMap<String, JsonObject>();
    final JsonArray groups; // chat rooms: every patient is in each
    private final JsonObject patient;
    final Map<String, Account> byPhone = new HashMap<String, Account>();
    final Map<String, Account> byToken = new HashMap<String, Account>();
    /** Tokens replaced by a later login of the same account, with that account's phone. */
    final Map<String, String> replaced = new HashMap<String, String>();
    /** Live codes by "type:phone"; inbox: the last code printed for a phone. */
    final Map<String, Sms> codes = new HashMap<String, Sms>();
    final Map<String, String> inbox = new HashMap<String, String>();
    private int nextUid = 100001;
    private int nextId = 1;

    Store(File dataFile) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        JsonObject data;
        try {
            data = JsonParser.parseReader(in).getAsJsonObject(); // lenient: the first line is a comment
        } finally {
            in.close();
        }
        settings = data.getAsJsonObject("settings");
        for (JsonElement doctor : data.getAsJsonArray("doctors")) {
            doctors.put(doctor.getAsJsonObject().get("uid").getAsString(), doctor.getAsJsonObject());
        }
        groups = data.getAsJsonArray("groups");
        patient = data.getAsJsonObject("patient");
    }

    String setting(String key) {
        return settings.get(key).getAsString();
    }

    /** A new patient, given the data file's profile, follows, orders and cases. */
    Account register(String phone, String pwd) {
        Account a = new Account();
        a.phone = phone;
        a.pwd = pwd;
        a.uid = String.valueOf(nextUid++);
        a.profile = patient.getAsJsonObject("profile").deepCopy();
        for (JsonElement uid : patient.getAsJsonArray("follows")) {
            a.follows.add(uid.getAsString());
        }
        long now = System.currentTimeMillis();
        for (JsonElement template : patient.getAsJsonArray("orders")) {
            JsonObject order = template.getAsJsonObject().deepCopy();
            int id = nextId++;
            order.addProperty("order_id", String.valueOf(id));
            order.addProperty("service_sn", String.format("SN%08d", id));
            // when paying (status 0) or confirming the end (status 3) runs out
            order.addProperty("deadline", now + 1000L * (order.has("count_down") ? order.get("count_down").getAsLong() : 0));
            a.orders.add(order);
        }
        for (JsonElement template : patient.getAsJsonArray("cases")) {
            JsonObject record = template.getAsJsonObject().deepCopy();
            record.addProperty("record_id", String.valueOf(nextId++));
            a.cases.add(record);
        }
        byPhone.put(phone, a);
        return a;
    }
}
