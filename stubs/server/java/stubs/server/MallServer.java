/*
 * Stand-in for the mall's API server (http://api.example, app.example, ...), which can't be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to port 80 of the address that stubs/hosts
 * gives api.example (127.0.0.1); stubs/hosts points the server names there (-Djdk.net.hosts.file). It computes each answer from the request and from its
 * own data in stubs/server/data - versions.json, members.json, home.json, images/, start_images/ -
 * and answers in the app's JSON form {"code":"ok","msg":"","object":{...}}:
 *   POST /mserver/getAndroidVersion.bdo        versionNumber -> upgrade decision + start-image pack
 *   GET  /files/start_images.zip               the start-image pack, zipped from start_images/
 *   POST /mserver/page/getMemberInfo.htm       loginToken, apiKey, timestamp, sign (MD5 checked)
 *   POST /mserver/getHomeData.bdo              home data, image URLs on itself
 *   GET  /images/NAME                          a file of images/ or an uploaded avatar
 *   POST /mserver/page/uploadMemberPhoto.htm?loginToken=T   multipart avatar upload
 * (the API paths take GET too, and params from the query and the form body). Anything else: 404.
 * Tests and the start class start it and set its data through the static calls below.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MallServer implements HttpHandler {

    /** Where the URLs that it hands out point (stubs/hosts maps the name to 127.0.0.1). */
    private static final String BASE_URL = "http://api.example";
    private static final String PACK_PATH = "/files/start_images.zip";
    private static final String IMAGES_PATH = "/images/";

    /*
     * Robolectric may load this class again in its own class loader, so the bound server (a JDK object)
     * is kept in the JVM-wide system properties: the copy whose call came last installs its handler
     * (and with it its data) on the one server, instead of failing to bind the port a second time.
     */
    private static final String SERVER_KEY = MallServer.class.getName() + ".server";
    private static final String HANDLER_KEY = MallServer.class.getName() + ".handler";
    private static MallServer instance;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");

    private final File dataDir;

    private Versions versions;
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private JsonObject home;
    private boolean startImagesPresent;
    private byte[] customPack;
    private String apiKey;
    private String apiSecret;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private final Map<String, Long> delays = new HashMap<String, Long>();
    private final Map<String, String> answers = new HashMap<String, String>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();

    private static class Versions {
        int latestCode;
        String latestName;
        int lowestCode;
        String description;
        String downloadUrl;
    }

    private static class Member {
        String token;
        String username;
        double balance;
        double offlineScore;
        /** a file of images/ or an upload's name; "" = no picture */
        String profileImage;
    }

    private MallServer(File dataDir) {
        this.dataDir = dataDir;
        load();
    }

    // ------------------------------------------------------------------ public static API

    /** Binds api.example:80 once per JVM and serves from this copy's data; again: nothing more. */
    public static void start() {
        current();
    }

    /** Back to the data files' state: versions, members, home data, the start-image pack, no uploads, api key and secret "", no pending failures, delays or set answers, request counts 0. */
    public static void reset() {
        MallServer s = current();
        synchronized (s) {
            s.load();
        }
    }

    /** The latest version (code, name), the lowest still supported code, and the upgrade's text and download URL. */
    public static void setVersions(int latestCode, String latestName, int lowestCode, String description,
            String downloadUrl) {
        if (lowestCode > latestCode) {
            throw new IllegalArgumentException("lowestCode " + lowestCode + " > latestCode " + latestCode);
        }
        MallServer s = current();
        synchronized (s) {
            Versions v = new Versions();
            v.latestCode = latestCode;
            v.latestName = latestName;
            v.lowestCode = lowestCode;
            v.description = description;
            v.downloadUrl = downloadUrl;
            s.versions = v;
        }
    }

    /** false: no start-image pack (zipTimeStamp and downloadZipImageUrl "", the pack URL 404); true: the pack again. */
    public static void setStartImages(boolean present) {
        MallServer s = current();
        synchronized (s) {
            s.startImagesPresent = present;
        }
    }

    /** Serves these zip bytes as the pack (its stamp: their CRC-32) instead of zipping start_images/; null: back to the folder. */
    public static void setStartImagePack(byte[] zip) {
        MallServer s = current();
        synchronized (s) {
            s.customPack = zip == null ? null : zip.clone();
        }
    }

    /** The api key that signed calls must carry and the secret that their sign is made with (both "" by default, like the app's). */
    public static void setApiKeys(String apiKey, String secret) {
        MallServer s = current();
        synchronized (s) {
            s.apiKey = apiKey == null ? "" : apiKey;
            s.apiSecret = secret == null ? "" : secret;
        }
    }

    /** Home data in home.json's form (image file names, turned into URLs when served). */
    public static void setHomeData(String json) {
        JsonObject parsed = parseObject(new StringReader(json));
        MallServer s = current();
        synchronized (s) {
            s.home = parsed;
        }
    }

    /** The next request to that path (e.g. "/mserver/getHomeData.bdo") is answered with that HTTP status and an HTML page as body (so 200 gives a body that is not JSON). */
    public static void failNext(String path, int status) {
        MallServer s = current();
        synchronized (s) {
            s.failures.put(path, status);
        }
    }

    /** The next request to that path is answered 200 with this body as it is ("" gives an empty body). */
    public static void answerNext(String path, String body) {
        MallServer s = current();
        synchronized (s) {
            s.answers.put(path, body);
        }
    }

    /** The next request to that path waits that long before it is answered. */
    public static void delayNext(String path, long millis) {
        MallServer s = current();
        synchronized (s) {
            s.delays.put(path, millis);
        }
    }

    /** How many requests that path (without query) has had since start or reset(). */
    public static int requests(String path) {
        MallServer s = current();
        synchronized (s) {
            Integer n = s.requestCounts.get(path);
            return n == null ? 0 : n;
        }
    }

    // ------------------------------------------------------------------ server set-up

    private static MallServer current() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (instance == null) {
                instance = new MallServer(findDataDir());
            }
            HttpServer server = (HttpServer) props.get(SERVER_KEY);
            if (server == null) {
                server = bind();
                props.put(SERVER_KEY, server);
            }
            if (props.get(HANDLER_KEY) != instance) {
                if (props.get(HANDLER_KEY) != null) {
                    server.removeContext("/");
                }
                server.createContext("/", instance);
                props.put(HANDLER_KEY, instance);
            }
            return instance;
        }
    }

    private static HttpServer bind() {
        final HttpServer server;
        try {
            server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
        } catch (IOException e) {
            throw new IllegalStateException("The server stand-in can't bind api.example:80", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MallServer");
            t.setDaemon(true);
            return t;
        }));
        // the dispatcher thread takes the daemon flag of the thread that starts it: never keep the JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    private static File findDataDir() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File data = new File(d, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/data not found above " + dir);
    }

    private void load() {
        versions = GSON.fromJson(parseObject(dataFile("versions.json")), Versions.class);
        members.clear();
        JsonReader reader = new JsonReader(dataFile("members.json"));
        reader.setLenient(true);
        for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
            Member m = GSON.fromJson(e, Member.class);
            members.put(m.token, m);
        }
        home = parseObject(dataFile("home.json"));
        startImagesPresent = true;
        customPack = null;
        apiKey = "";
        apiSecret = "";
        uploads.clear();
        failures.clear();
        delays.clear();
        answers.clear();
        requestCounts.clear();
    }

    private Reader dataFile(String name) {
        try {
            return new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name + " of " + dataDir, e);
        }
    }

    /** The data files start with // comment lines: read leniently. */
    private static JsonObject parseObject(Reader in) {
        JsonReader reader = new JsonReader(in);
        reader.setLenient(true);
        return JsonParser.parseReader(reader).getAsJsonObject();
    }

    // ------------------------------------------------------------------ requests

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Integer failure;
            Long delay;
            String answer;
            synchronized (this) {
                Integer n = requestCounts.get(path);
                requestCounts.put(path, n == null ? 1 : n + 1);
                failure = failures.remove(path);
                delay = delays.remove(path);
                answer = answers.remove(path);
            }
            byte[] body = readAll(ex.getRequestBody());
            if (delay != null) {
                Thread.sleep(delay);
            }
            if (failure != null) {
                send(ex, failure, "text/html; charset=utf-8",
                    ("<html><body><h1>" + failure + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (path) {
            case "/mserver/getAndroidVersion.bdo":
                answer(ex, version(params(ex, body)));
                break;
            case "/mserver/page/getMemberInfo.htm":
                answer(ex, memberInfo(params(ex, body)));
                break;
            case "/mserver/getHomeData.bdo":
                answer(ex, homeData());
                break;
            case "/mserver/page/uploadMemberPhoto.htm":
                answer(ex, upload(params(ex, new byte[0]).get("loginToken"),
                    ex.getRequestHeaders().getFirst("Content-Type"), body));
                break;
            case PACK_PATH:
                byte[] pack = pack();
                if (pack == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "application/zip", pack);
                }
                break;
            default:
                byte[] image = path.startsWith(IMAGES_PATH) ? image(path.substring(IMAGES_PATH.length())) : null;
                if (image == null) {
                    notFound(ex);
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    /** versionNumber (the app's versionCode) against the latest and lowest supported codes, plus the start-image pack. */
    private synchronized JsonObject version(Map<String, String> params) {
        int code;
        try {
            code = Integer.parseInt(params.get("versionNumber").trim());
        } catch (RuntimeException e) {
            return form("paramError", "版本号参数有误", null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("haveUpgrade", code < versions.latestCode);
        o.addProperty("mustUpgrade", code < versions.lowestCode);
        o.addProperty("versionNum", versions.latestName);
        o.addProperty("description", versions.description);
        o.addProperty("downloadUrl", versions.downloadUrl);
        String stamp = packStamp();
        o.addProperty("zipTimeStamp", stamp);
        o.addProperty("downloadZipImageUrl", stamp.isEmpty() ? "" : BASE_URL + PACK_PATH);
        return form("ok", "", o);
    }

    /** The pack's stamp: the newest last-modified time of start_images/'s files; "" = no pack. */
    private String packStamp() {
        if (!startImagesPresent) {
            return "";
        }
        if (customPack != null) {
            CRC32 crc = new CRC32();
            crc.update(customPack);
            return String.valueOf(crc.getValue());
        }
        long newest = 0;
        for (File f : startImages()) {
            newest = Math.max(newest, f.lastModified());
        }
        return newest == 0 ? "" : String.valueOf(newest);
    }

    private List<File> startImages() {
        File[] files = new File(dataDir, "start_images").listFiles();
        List<File> list = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.isHidden()) {
                    list.add(f);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /** The pack as a zip of start_images/'s files, or null when there is none. */
    private synchronized byte[] pack() throws IOException {
        if (packStamp().isEmpty()) {
            return null;
        }
        if (customPack != null) {
            return customPack;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (File f : startImages()) {
            ZipEntry entry = new ZipEntry(f.getName());
            entry.setTime(f.lastModified());
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(f.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    /** Checks the sign as HttpUtils.buildSign makes it, then finds the member by loginToken. */
    private synchronized JsonObject memberInfo(Map<String, String> params) {
        if (!signOk(params)) {
            return form("signError", "签名错误", null);
        }
        Member m = members.get(params.get("loginToken"));
        if (m == null) {
            return form("invalidToken", "登录已失效，请重新登录", null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("username", m.username);
        o.addProperty("balance", m.balance);
        o.addProperty("offlineScore", m.offlineScore);
        o.addProperty("profileImageUrl", imageUrl(m.profileImage));
        return form("ok", "", o);
    }

    /**
     * Every param but sign, sorted by key; key=value& for each non-empty value; then "apiSecret=" + secret;
     * MD5, lowercase hex. The apiKey param must be the server's api key, and a timestamp must be there.
     */
    private boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        String timestamp = params.get("timestamp");
        String key = params.get("apiKey");
        if (sign == null || timestamp == null || timestamp.isEmpty() || !apiKey.equals(key == null ? "" : key)) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("apiSecret=").append(apiSecret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(sign);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JsonObject homeData() {
        return form("ok", "", withUrls(home).getAsJsonObject());
    }

    /** A copy in which each "image" / "...Image" field (a file name) becomes "imageUrl" / "...ImageUrl" (its URL). */
    private static JsonElement withUrls(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(withUrls(item));
            }
            return a;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
            String name = field.getKey();
            JsonElement value = field.getValue();
            if ((name.equals("image") || name.endsWith("Image")) && value.isJsonPrimitive()) {
                o.addProperty(name + "Url", imageUrl(value.getAsString()));
            } else {
                o.add(name, withUrls(value));
            }
        }
        return o;
    }

    private static String imageUrl(String name) {
        return name == null || name.isEmpty() ? "" : BASE_URL + IMAGES_PATH + name;
    }

    /** An uploaded avatar or a file of images/, or null. */
    private synchronized byte[] image(String name) throws IOException {
        if (!IMAGE_NAME.matcher(name).matches()) {
            return null;
        }
        byte[] upload = uploads.get(name);
        if (upload != null) {
            return upload;
        }
        File f = new File(new File(dataDir, "images"), name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Stores the file part of the multipart body as the member's new picture. */
    private synchronized JsonObject upload(String token, String contentType, byte[] body) {
        Member m = token == null ? null : members.get(token);
        if (m == null) {
            return form("invalidToken", "登录已失效，请重新登录", null);
        }
        Matcher b = contentType == null ? null
            : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        String[] part = b != null && contentType.toLowerCase().startsWith("multipart/form-data") && b.find()
            ? filePart(body, b.group(1).trim()) : null;
        if (part == null || part[1].isEmpty()) {
            return form("paramError", "请选择要上传的图片", null);
        }
        String ext = part[0].lastIndexOf('.') < 0 ? "" : part[0].substring(part[0].lastIndexOf('.') + 1).toLowerCase();
        if (!ext.matches("[a-z0-9]{1,5}")) {
            ext = "jpg";
        }
        String name = "avatar_" + (uploads.size() + 1) + "." + ext;
        uploads.put(name, part[1].getBytes(StandardCharsets.ISO_8859_1));
        m.profileImage = name;
        JsonObject o = new JsonObject();
        o.addProperty("profileImageUrl", imageUrl(name));
        return form("ok", "", o);
    }

    /**
     * The first part of a multipart/form-data body that names a filename: {filename, content}; the body is
     * read as ISO-8859-1 so that each char is one byte. Null when there is none.
     */
    private static String[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (start < 2 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher filename = Pattern.compile("(?i)filename=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(headers);
            if (filename.find()) {
                String name = filename.group(1) != null ? filename.group(1) : filename.group(2);
                return new String[] { name, text.substring(headersEnd + 4, next) };
            }
            pos = next + 2;
        }
        return null;
    }

    // ------------------------------------------------------------------ plumbing

    /** Params from the query string and, for a form body, from the body (the first value of a name wins). */
    private static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    private static JsonObject form(String code, String msg, JsonObject object) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (object != null) {
            o.add("object", object);
        }
        return o;
    }

    private static void answer(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404 Not Found</h1></body></html>"
            .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
