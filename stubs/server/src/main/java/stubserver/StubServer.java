/*
 * Stand-in for the app's PHP/JSON server (<ROOT_URL><script>.php): the same scripts on the JDK's
 * HTTP server on loopback, answering the form-encoded and multipart POSTs with the JSON fields the
 * screens read. Its data lives in memory, seeded at start from seed.json; it also serves the brand
 * and banner images and the photos sent to it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    // the fields of a call, and of its product line, as the "_new" lists nest them
    static final String[] CALL = {"call_id", "cnm", "cust_nm", "caddr", "cmob", "mob2", "stat", "dtlstat", "technm",
            "techcnt", "remark", "vstat", "done_stat"};
    static final String[] LINE = {"call_det_sl", "brandsl", "brand_nm", "catsl", "catnm", "w_type", "model",
            "serial_no", "call_type", "pdt"};
    static final Random random = new Random();
    static final Map<String, byte[]> files = new HashMap<>();
    static final JSONArray calls = new JSONArray();
    static String root;
    static JSONObject seed;
    static JSONArray users, products, parts;
    static int callIds = 1000, lines, photos;

    /**
     * Starts the server on the port of sahacrm.root_url. Robolectric may load this class more than
     * once, so a port already taken means the one server of this JVM is running.
     */
    public static void start() throws Exception {
        root = System.getProperty("sahacrm.root_url", "http://127.0.0.1:18471/srvs_new_x/app_new/");
        URI uri = URI.create(root);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        } catch (BindException e) {
            return;
        }
        seed();
        server.createContext(uri.getPath(), StubServer::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in at " + root);
    }

    static void seed() throws Exception {
        seed = new JSONObject(new String(StubServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8));
        users = seed.getJSONArray("users");
        products = seed.getJSONArray("products");
        parts = seed.getJSONArray("parts");
        for (JSONObject u : each(users)) {
            u.put("username", u.get("mob")).put("vstat", "1");
        }
        for (JSONObject b : each(seed.getJSONArray("brand"))) {
            b.put("path", image("brand" + b.get("brand_sl") + ".png", b.getString("color"), 96, 96));
        }
        JSONArray banners = new JSONArray();
        for (int i = 0; i < seed.getJSONArray("banner").length(); i++) {
            banners.put(new JSONObject().put("path",
                    image("banner" + i + ".png", seed.getJSONArray("banner").getString(i), 480, 200)));
        }
        seed.put("banner", banners);
    }

    /** Keeps a solid-colour PNG under name and returns its URL. */
    static String image(String name, String color, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.decode(color));
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        files.put(name, out.toByteArray());
        return root + name;
    }

    /** <script>.php gets its JSON answer, any other name the file kept under it. */
    static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        byte[] body = files.get(name);
        String type = URLConnection.guessContentTypeFromName(name);
        if (name.endsWith(".php")) {
            JSONObject answer;
            try {
                answer = answer(name.substring(0, name.length() - 4), params(ex));
            } catch (Exception e) {
                answer = fail(e.toString());
            }
            body = answer == null ? null : answer.toString().getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** The posted fields, "" for a missing one; a file part is kept and stands as its name. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Matcher boundary = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (boundary.find()) {
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split), value = part.substring(split + 4, part.length() - 2);
                Matcher name = NAME.matcher(head);
                name.find();
                if (head.contains("filename=")) {
                    String photo = "photo" + (++photos) + ".jpg";
                    files.put(photo, value.getBytes(ISO_8859_1));
                    value = photo;
                } else {
                    value = new String(value.getBytes(ISO_8859_1), UTF_8);
                }
                p.put(name.group(1), value);
            }
        } else {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
                }
            }
        }
        return p;
    }

    static JSONObject answer(String script, Map<String, String> p) throws Exception {
        boolean nested = script.endsWith("_new");
        JSONObject call = find(calls, "call_id", p.get("call_id"));
        switch (nested ? script.substring(0, script.length() - 4) : script) {
            case "reg":
                return register(p, "5");
            case "dlrs":
                return register(p, "10");
            case "verify": {
                JSONObject u = find(users, "username", p.get("unm"));
                if (u == null || !u.getString("password").equals(p.get("pwd"))) {
                    return fail("Wrong mobile number or password");
                }
                JSONObject dealer = find(users, "username", u.optString("dealer"));
                return ok(u, "username", "name", "mob", "password", "userlevel", "addr", "vstat", "cust_sl")
                        .put("stat", dealer == null ? "0" : "1")
                        .put("nmm", dealer == null ? "" : dealer.get("name"))
                        .put("nmmob", dealer == null ? "" : dealer.get("mob"));
            }
            case "update_vstat":
                return set(find(users, "username", p.get("username")), "Unknown user", "vstat", "1");
            case "resend_otp":
                return set(find(users, "mob", p.get("mob")), "This mobile number is not registered", "otp", digits(4));
            case "forgot_password":
                return set(find(users, "mob", p.get("mob")), "This mobile number is not registered", "password",
                        p.get("npw"));
            case "home":
                return ok().put("banner", seed.get("banner"));
            case "cat": {
                JSONArray customers = new JSONArray();
                for (JSONObject c : each(where(users, "dealer", p.get("unm")))) {
                    customers.put(new JSONObject().put("nm", c.get("name")).put("cmob", c.get("mob"))
                            .put("cname", c.get("username")));
                }
                return ok().put("catagory", seed.get("catagory")).put("brand", seed.get("brand"))
                        .put("Machinetyp", seed.get("Machinetyp")).put("caltyp", seed.get("caltyp"))
                        .put("Warrantytyp", seed.get("Warrantytyp")).put("DealerCustomer", customers);
            }
            case "docket_calls":
                return docket(find(users, "username", p.get("unm")), p);
            case "docket_calls_dlr": {
                JSONObject c = find(users, "username", p.get("cname"));
                return c == null || !p.get("unm").equals(c.opt("dealer"))
                        ? fail("Please select one of your customers") : docket(c, p);
            }
            case "cust_wise_prod_list": {
                JSONArray rows = where(products, "csl", p.get("csl"));
                return rows.length() == 0 ? fail("No products found") : ok().put("value", rows);
            }
            case "allocated_call_list":
                return list(p, "24", nested);
            case "pending_call_list":
                return list(p, "4", nested);
            case "done_call_list":
                return list(p, "3", nested);
            case "docket_call_list_admin":
                return list(p, "234", nested);
            case "update_call_vstat":
                return set(call, "No such call", "vstat", "1");
            case "pending":
                if (call == null) {
                    return fail("No such call");
                }
                call.put("dtlstat", "4").put("stat", "Pending").put("remark", p.get("remark"));
                if (p.containsKey("model")) {
                    call.put("model", p.get("model")).put("serial_no", p.get("serial"));
                }
                return ok();
            case "done_by_tech": {
                if (call == null) {
                    return fail("No such call");
                }
                if (p.containsKey("cat")) {
                    line(call, p);
                }
                JSONArray kept = new JSONArray();
                for (int i = 1; i <= 6; i++) {
                    if (!p.get("file" + i).isEmpty()) {
                        kept.put(root + p.get("file" + i));
                    }
                }
                if (!p.get("file1").isEmpty()) {
                    call.put("file", p.get("file1"));
                }
                call.put("dtlstat", "3").put("stat", "Done").put("done_stat", "1").put("remark", p.get("remk"))
                        .put("photos", kept);
                return ok();
            }
            case "show_data_agnst_call_id": {
                if (call == null || p.containsKey("sl") && !p.get("sl").equals(call.get("call_det_sl"))) {
                    return fail("No such call");
                }
                String file = call.getString("file");
                return ok().put("call_type", pick("caltyp", "call_typ_sl", "call_typ_nm", call.getString("ctyp"),
                                "call_typ_nm", "sl"))
                        .put("mtyp", pick("Machinetyp", "mtyp", "val", call.getString("mtyp"), "mtyp", "val"))
                        .put("brand_nm", pick("brand", "brand_sl", "brand_nm", call.getString("brandsl"), "brand_nm", "sl"))
                        .put("catnm", pick("catagory", "catsl", "catnm", call.getString("catsl"), "catnm", "sl"))
                        .put("model", call.get("model")).put("serial_no", call.get("serial_no"))
                        .put("pdt", call.get("pdt")).put("w_type", call.get("wtyp"))
                        .put("file", file.isEmpty() ? "0" : "1").put("path", file.isEmpty() ? "" : root + file);
            }
            case "call_det_update":
                if (call == null || !p.get("sl").equals(call.get("call_det_sl"))) {
                    return fail("No such product in this call");
                }
                line(call, p);
                if (!p.get("file1").isEmpty()) {
                    call.put("file", p.get("file1"));
                }
                return ok();
            case "tech_assign_part_list": {
                JSONArray rows = where(parts, "tech", p.get("mob"), "recv", "0");
                return rows.length() == 0 ? fail("No parts to receive") : ok().put("data", rows);
            }
            case "part_recv_tech": {
                JSONObject part = find(parts, "sl", p.get("sl"));
                if (part == null || !p.get("mob").equals(part.get("tech"))) {
                    return fail("This part is not assigned to you");
                }
                if (part.getString("recv").equals("1")) {
                    return fail("This part has already been received");
                }
                part.put("recv", "1");
                return ok();
            }
            default:
                return null;
        }
    }

    static JSONObject register(Map<String, String> p, String level) throws JSONException {
        if (p.get("mob").isEmpty()) {
            return fail("Please enter your mobile number");
        }
        if (find(users, "mob", p.get("mob")) != null) {
            return fail("This mobile number is already registered");
        }
        JSONObject u = new JSONObject().put("username", p.get("mob")).put("mob", p.get("mob")).put("name", p.get("nm"))
                .put("addr", p.get("addr")).put("password", digits(6)).put("userlevel", level).put("otp", digits(4))
                .put("cust_sl", String.valueOf(users.length() + 1)).put("vstat", "0");
        users.put(u);
        return ok(u, "username", "password", "name", "mob", "addr", "userlevel", "otp", "cust_sl");
    }

    /** A new call for customer c, dated today and allocated to the technician; its product joins c's. */
    static JSONObject docket(JSONObject c, Map<String, String> p) throws JSONException {
        if (c == null) {
            return fail("Unknown customer");
        }
        JSONObject tech = find(users, "userlevel", "15");
        JSONObject call = new JSONObject().put("call_id", String.valueOf(++callIds))
                .put("call_det_sl", String.valueOf(++lines)).put("date", LocalDate.now().format(DATE))
                .put("cnm", c.get("username")).put("cust_nm", c.get("name")).put("caddr", c.get("addr"))
                .put("cmob", c.get("mob")).put("mob2", "").put("dealer", c.optString("dealer"))
                .put("tech", tech.get("username")).put("technm", tech.get("name")).put("techcnt", tech.get("mob"))
                .put("stat", "Allocated").put("dtlstat", "2").put("done_stat", "0").put("vstat", "0")
                .put("remark", p.get("remk")).put("file", p.get("file"));
        line(call, p);
        calls.put(call);
        products.put(new JSONObject(seed.getJSONObject("branch").toString()).put("csl", c.get("cust_sl"))
                .put("product_sl", String.valueOf(products.length() + 1)).put("cat", call.get("catsl"))
                .put("cat_nm", call.get("catnm")).put("machine_typ", call.get("machine_typ"))
                .put("brand", call.get("brandsl")).put("brand_nm", call.get("brand_nm")).put("model", call.get("model"))
                .put("serial_no", call.get("serial_no")).put("warranty_type_val", call.get("wtyp"))
                .put("warranty_type_nm", call.get("w_type")).put("remark", call.get("remark")));
        return ok().put("call_id", call.get("call_id"));
    }

    /** Sets a call's product line from the sent codes, with the names they stand for. */
    static void line(JSONObject call, Map<String, String> p) throws JSONException {
        call.put("catsl", p.get("cat")).put("catnm", name("catagory", "catsl", p.get("cat"), "catnm"))
                .put("brandsl", p.get("brand")).put("brand_nm", name("brand", "brand_sl", p.get("brand"), "brand_nm"))
                .put("mtyp", p.get("mtyp")).put("machine_typ", name("Machinetyp", "mtyp", p.get("mtyp"), "val"))
                .put("ctyp", p.get("call_type"))
                .put("call_type", name("caltyp", "call_typ_sl", p.get("call_type"), "call_typ_nm"))
                .put("wtyp", p.get("w_type")).put("w_type", name("Warrantytyp", "wtyp", p.get("w_type"), "val"))
                .put("model", p.get("model")).put("serial_no", p.get("serial_no")).put("pdt", p.get("pdt"));
    }

    /** The calls in states (dtlstat values) dated fdt..tdt that user_id of level ulevel may see. */
    static JSONObject list(Map<String, String> p, String states, boolean nested) throws JSONException {
        LocalDate from = day(p.get("fdt")), to = day(p.get("tdt"));
        JSONArray rows = new JSONArray();
        for (JSONObject call : each(calls)) {
            LocalDate date = day(call.getString("date"));
            if (states.contains(call.getString("dtlstat")) && (from == null || !date.isBefore(from))
                    && (to == null || !date.isAfter(to)) && sees(p, call)) {
                rows.put(nested ? new JSONObject(call, CALL).put("product_details",
                        new JSONArray().put(new JSONObject(call, LINE))) : call);
            }
        }
        return rows.length() == 0 ? fail("No calls found") : ok().put("value", rows);
    }

    static boolean sees(Map<String, String> p, JSONObject call) throws JSONException {
        switch (p.get("ulevel")) {
            case "5":
                return call.getString("cnm").equals(p.get("user_id"));
            case "10":
                return call.getString("dealer").equals(p.get("user_id"));
            case "15":
                return call.getString("tech").equals(p.get("user_id"));
            default:
                return true;
        }
    }

    static LocalDate day(String date) {
        return date.isEmpty() ? null : LocalDate.parse(date, DATE);
    }

    /** The entries of a seed list as the details screens read them, stat "1" on the chosen one. */
    static JSONArray pick(String list, String key, String name, String chosen, String outName, String outKey)
            throws JSONException {
        JSONArray picked = new JSONArray();
        for (JSONObject o : each(seed.getJSONArray(list))) {
            picked.put(new JSONObject().put(outName, o.get(name)).put(outKey, o.get(key)).put("mstat", o.opt("mstat"))
                    .put("stat", o.getString(key).equals(chosen) ? "1" : "0"));
        }
        return picked;
    }

    static String name(String list, String key, String value, String name) throws JSONException {
        JSONObject o = find(seed.getJSONArray(list), key, value);
        return o == null ? "" : o.getString(name);
    }

    /** Sets key of o and answers it, or refuses with message when o is missing. */
    static JSONObject set(JSONObject o, String message, String key, String value) throws JSONException {
        if (o == null) {
            return fail(message);
        }
        o.put(key, value);
        return ok().put(key, value);
    }

    /** The objects of a whose fields match the key, value pairs. */
    static JSONArray where(JSONArray a, String... pairs) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject o : each(a)) {
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= pairs[i + 1].equals(o.opt(pairs[i]));
            }
            if (match) {
                found.put(o);
            }
        }
        return found;
    }

    static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        return where(a, key, value).optJSONObject(0);
    }

    static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    static String digits(int n) {
        return String.format("%0" + n + "d", random.nextInt((int) Math.pow(10, n)));
    }

    static JSONObject ok() {
        return new JSONObject(Map.of("error", false));
    }

    static JSONObject ok(JSONObject from, String... names) throws JSONException {
        return new JSONObject(from, names).put("error", false);
    }

    static JSONObject fail(String message) {
        return new JSONObject(Map.of("error", true, "message", message));
    }
}
