package portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

/**
 * Stand-in for the portal server behind R.string.api_url and R.string.webPinUrl, for tests and the
 * start example: it answers the ping and the API calls that ApiConnection makes (multipart POSTs
 * under /spoz/api/, JSON answers {"code":10000,"data":[...]} or {"code":...,"message":"..."}),
 * computed from the request and a data file (stubs/portal-data.json, or a run's own). The
 * portal's web pages are not rebuilt. member_name and member_code go out encrypted the way
 * ApiEncrypt reads them, with the key seed the data file names.
 */
public class PortalStub {

    private static final int OK = 10000;
    private static final Pattern FIELD_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final JsonObject data;

    private PortalStub(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ping", exchange -> send(exchange, "pong"));
        server.createContext("/spoz/api/", this::api);
        server.start();
    }

    public static PortalStub start(int port, Path dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new PortalStub(port, JsonParser.parseString(json).getAsJsonObject());
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String call = exchange.getRequestURI().getPath().substring("/spoz/api/".length());
        JsonObject answer;
        switch (call) {
            case "get_app_version":
                answer = appVersion(form);
                break;
            case "get_app_identifier":
                answer = appIdentifier(form);
                break;
            case "get_member_exist_in_area":
                answer = memberExistInArea(form);
                break;
            case "get_ai_training_day":
                answer = aiTrainingDay(form);
                break;
            default:
                answer = fail(404, "unknown call " + call);
        }
        send(exchange, answer.toString());
    }

    private JsonObject appVersion(Map<String, String> form) {
        if (!"android".equals(form.get("platform"))) {
            return fail(20001, "platform not supported");
        }
        for (JsonElement app : data.getAsJsonArray("apps")) {
            JsonObject row = app.getAsJsonObject();
            if (row.get("app_name").getAsString().equals(form.get("app_name"))) {
                return ok(list(row));
            }
        }
        return fail(20002, "app not found: " + form.get("app_name"));
    }

    private JsonObject appIdentifier(Map<String, String> form) {
        if (!"android".equals(form.get("platform"))) {
            return fail(20001, "platform not supported");
        }
        long since = Long.parseLong(form.getOrDefault("timestamps", "0"));
        JsonArray newer = new JsonArray();
        for (JsonElement identifier : data.getAsJsonArray("identifiers")) {
            if (identifier.getAsJsonObject().get("timestamps").getAsLong() > since) {
                newer.add(identifier);
            }
        }
        return ok(newer);
    }

    private JsonObject memberExistInArea(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        answer.addProperty("is_exist", "0");
        for (JsonElement member : data.getAsJsonArray("members")) {
            JsonObject row = member.getAsJsonObject();
            if (row.get("account").getAsString().equals(form.get("account"))
                    && row.get("member_code").getAsString().equals(form.get("member_code"))) {
                answer.addProperty("is_exist", "1");
                answer.addProperty("member_name", encrypt(row.get("member_name").getAsString()));
                answer.addProperty("member_code", encrypt(row.get("member_code").getAsString()));
                answer.addProperty("area_member_id_base64", Base64.getEncoder().encodeToString(
                        row.get("area_member_id").getAsString().getBytes(StandardCharsets.UTF_8)));
                break;
            }
        }
        return ok(list(answer));
    }

    private JsonObject aiTrainingDay(Map<String, String> form) {
        for (JsonElement member : data.getAsJsonArray("members")) {
            JsonObject row = member.getAsJsonObject();
            // the app sends back member_code as it received it, encrypted
            if (encrypt(row.get("member_code").getAsString()).equals(form.get("member_code"))) {
                return ok(row.has("training_day") ? row.getAsJsonArray("training_day") : new JsonArray());
            }
        }
        return fail(20003, "member not found");
    }

    /** AES/CBC with the key and IV taken from the hex SHA-256 of the seed, as ApiEncrypt does. */
    private String encrypt(String text) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256")
                    .digest(data.get("keySeed").getAsString().getBytes(StandardCharsets.UTF_8));
            String hex = String.format("%064x", new BigInteger(1, sha));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(hex.substring(16, 32).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.startsWith("multipart/")) {
            return form;
        }
        try (MultipartReader reader = new MultipartReader(ResponseBody.create(body, MediaType.get(type)))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Matcher name = FIELD_NAME.matcher(part.headers().get("Content-Disposition"));
                if (name.find()) {
                    form.put(name.group(1), part.body().readUtf8());
                }
            }
        }
        return form;
    }

    private static JsonArray list(JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    private static JsonObject ok(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", OK);
        answer.add("data", rows);
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
