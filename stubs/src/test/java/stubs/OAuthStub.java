// Stand-in for the partner app's OAuth server (tests and the start only).
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the partner app's OAuth service (host
 * https://oauth-between.talvatix.co.kr), for the tests and the start only. BackendStub registers
 * it on its server. State is in memory: request tokens handed out by /oauth/request_token, the
 * authorization codes the partner app issues for them on consent (issueAuthorizationCode), and
 * the access and refresh tokens handed out by /oauth/access_token. A code is good once, for the
 * request token it was issued for; a bad or reused one gets an "error" field, as does an unknown
 * refresh token. The tokens are for the one couple account the partner app on the device holds.
 */
public final class OAuthStub {

    /** The partner-app account on the device, and its couple. */
    static final String USER_ID = "between-user-1";
    static final String RELATIONSHIP_ID = "between-couple-1";
    /** What the partner app's consent screen grants: every scope the service knows. */
    static final String SCOPE = "READ_USER_PROFILE READ_PARTNER_PROFILE READ_USER_MESSAGES"
            + " READ_RELATIONSHIP_PHOTOS READ_RELATIONSHIP_MEMOS";
    static final long REQUEST_TOKEN_EXPIRES_IN = 600;
    static final long ACCESS_TOKEN_EXPIRES_IN = 3600;

    private static final Set<String> requestTokens = new HashSet<>();
    /** authorization code -> the request token it was issued for; removed when used. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> accessTokens = new HashSet<>();
    private static final Set<String> refreshTokens = new HashSet<>();

    private OAuthStub() {
    }

    /** Adds the endpoints /oauth/request_token and /oauth/access_token to the server. */
    public static void register(HttpServer server) {
        server.createContext("/oauth/", OAuthStub::handle);
    }

    /**
     * What the partner app does when the user consents: issues an authorization code for the
     * request token. Null when the service never handed out that request token.
     */
    public static synchronized String issueAuthorizationCode(String requestToken) {
        if (!requestTokens.contains(requestToken)) return null;
        String code = token("code");
        codes.put(code, requestToken);
        return code;
    }

    /** Whether the service handed out this access token (by either grant). */
    public static synchronized boolean isIssuedAccessToken(String token) {
        return accessTokens.contains(token);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
        JsonObject reply;
        synchronized (OAuthStub.class) {
            reply = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), form);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.has("error") ? 400 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JsonObject answer(String method, String path, Map<String, String> form) {
        if (!"POST".equals(method)) return error("invalid_request", "POST only");
        if (empty(form.get("client_id")) || empty(form.get("client_secret"))) {
            return error("invalid_client", "client_id and client_secret are required");
        }
        if (path.equals("/oauth/request_token")) {
            String requestToken = token("rt");
            requestTokens.add(requestToken);
            JsonObject reply = ok();
            reply.addProperty("request_token", requestToken);
            reply.addProperty("expires_in", REQUEST_TOKEN_EXPIRES_IN);
            return reply;
        }
        if (!path.equals("/oauth/access_token")) return error("invalid_request", "unknown endpoint " + path);
        String grant = form.get("grant_type");
        if ("authorization_code".equals(grant)) {
            String requestToken = codes.get(form.get("code"));
            if (requestToken == null || !requestToken.equals(form.get("request_token"))) {
                return error("invalid_grant", "unknown, used or mismatched authorization code");
            }
            codes.remove(form.get("code"));
            requestTokens.remove(requestToken);
            String refreshToken = token("refresh");
            refreshTokens.add(refreshToken);
            return tokens(refreshToken);
        }
        if ("refresh_token".equals(grant)) {
            if (!refreshTokens.contains(form.get("refresh_token"))) {
                return error("invalid_grant", "unknown refresh token");
            }
            return tokens(form.get("refresh_token"));
        }
        return error("unsupported_grant_type", "grant_type " + grant + " is not supported");
    }

    /** A new access token for the account, with the refresh token that renews it. */
    private static JsonObject tokens(String refreshToken) {
        String accessToken = token("access");
        accessTokens.add(accessToken);
        JsonObject reply = ok();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("refresh_token", refreshToken);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", ACCESS_TOKEN_EXPIRES_IN);
        reply.addProperty("scope", SCOPE);
        reply.addProperty("user_id", USER_ID);
        reply.addProperty("relationship_id", RELATIONSHIP_ID);
        return reply;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        return reply;
    }

    private static JsonObject error(String error, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        return reply;
    }

    private static String token(String kind) {
        return kind + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Form parameters; a bare key (how a null value is sent) maps to null. */
    private static Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
