// A replacement of the streaming backend for runs and tests: a small HTTP server over its own data (data.json).
package com.obteria.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The backend the app talks to, on 127.0.0.1, for runs and tests. It serves the endpoints of the
 * app's Retrofit services over the data of data.json: logins are checked and open a session whose
 * credentials (Basic authentication) every other call needs, the EPG is laid out around "now" of
 * its clock, streams are handed out after the rights and PIN checks, and search runs over the data.
 * Errors are JSON ServiceErrors {status, code, title, message} with Content-Type application/json.
 */
public final class BackendServer {

    /** ServiceError codes. */
    static final int BAD_REQUEST = 4000;
    static final int NOT_LOGGED_IN = 4010;
    static final int LOGIN_FAILED = 4011;
    static final int TOKEN_INVALID = 4012;
    static final int NOT_ALLOWED = 4030;
    static final int PARENTAL_PIN_REQUIRED = 4031;
    static final int ADULT_PIN_REQUIRED = 4032;
    static final int REPLAY_NOT_AVAILABLE = 4033;
    static final int NOT_STARTED = 4034;
    static final int RECORDING_FAILED = 4035;
    static final int NOT_FOUND = 4040;
    static final int SERVER_ERROR = 5000;

    /** From this age rating on a program, movie or series needs the parental PIN. */
    static final int FSK_PIN_AGE = 16;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String JSON = "application/json";
    private static final int HISTORY_SIZE = 20;
    private static final int MAX_HITS = 30;

    private final JsonNode data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    /** Open sessions by their secret. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Searched queries per contract id, newest first. */
    private final Map<String, LinkedList<String>> searchHistory = new ConcurrentHashMap<>();
    private volatile Clock clock = Clock.systemUTC();
    private volatile Recordings recordings;

    private BackendServer(JsonNode data, int port) throws IOException {
        this.data = data;
        this.recordings = new Recordings(clock.millis());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-replacement");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        declareRoutes();
        server.start();
    }

    /** Starts the server on the port (0 for a free one) with data.json from the class path. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(loadData(), port);
        } catch (IOException e) {
            throw new IllegalStateException("backend replacement not started", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The clock that says what runs "now"; the recordings are laid out again for it. */
    public void setClock(Clock clock) {
        this.clock = clock;
        this.recordings = new Recordings(clock.millis());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static JsonNode loadData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json of the backend replacement not found");
            }
            return MAPPER.readTree(in);
        }
    }

    // ---------------------------------------------------------------- routing

    private interface Handler {
        /** A JsonNode answers JSON, a String plain text, a byte[] a PNG, null no content. */
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String path, boolean authenticated, Handler handler) {
            this.method = method;
            this.path = Pattern.compile("/" + path);
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;
        final String title;

        ApiError(int status, int code, String title, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.title = title;
        }
    }

    private static final class Session {
        final JsonNode user;
        final String secret;
        final String deviceType;
        final String deviceId;
        volatile String language;
        volatile JsonNode deviceInfo;

        Session(JsonNode user, String deviceType, String deviceId) {
            this.user = user;
            this.secret = UUID.randomUUID().toString();
            this.deviceType = deviceType;
            this.deviceId = deviceId;
        }

        String contractId() {
            return user.path("contractId").asText();
        }

        boolean right(String name) {
            return user.path("rights").path(name).asBoolean(false);
        }
    }

    private final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query;
        Session session;
        private JsonNode body;

        Call(HttpExchange exchange, Matcher path) {
            this.exchange = exchange;
            this.path = path;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        JsonNode body() throws ApiError {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] bytes = in.readAllBytes();
                    body = bytes.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(bytes);
                } catch (IOException e) {
                    throw new ApiError(400, BAD_REQUEST, "Bad request", "The request body is not JSON.");
                }
            }
            return body;
        }

        String group(int index) {
            return URLDecoder.decode(path.group(index), StandardCharsets.UTF_8);
        }

        int intGroup(int index) throws ApiError {
            try {
                return Integer.parseInt(path.group(index));
            } catch (NumberFormatException e) {
                throw new ApiError(400, BAD_REQUEST, "Bad request", "Not a number: " + path.group(index));
            }
        }

        String param(String name) {
            return query.get(name);
        }

        long longParam(String name) throws ApiError {
            String value = param(name);
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException | NullPointerException e) {
                throw new ApiError(400, BAD_REQUEST, "Bad request", "Parameter " + name + " must be a number.");
            }
        }

        /** The address the client reached this server by, for the URLs handed out. */
        String origin() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + port());
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void route(String method, String path, boolean authenticated, Handler handler) {
        routes.add(new Route(method, path, authenticated, handler));
    }

    private void declareRoutes() {
        // open before the login
        route("POST", "v2/user/login", false, this::login);
        route("POST", "v2/user/login/token", false, this::loginWithToken);
        route("GET", "v2/util/version", false, this::checkVersion);
        route("GET", "v2/provider/params", false, this::providerParams);
        route("GET", "v2/provider/colors", false, this::providerColors);
        route("GET", "v2/provider/extended-colors", false, c -> data.path("provider").path("extendedColors"));
        route("GET", "images/(epg|logos)/([^/]+)", false, this::image);

        // user and util
        route("POST", "v2/user/logout", true, this::logout);
        route("POST", "v2/user/device-infos", true, this::deviceInfos);
        route("PUT", "v2/user/language", true, this::language);
        route("GET", "v2/util/date-time", true, c -> String.valueOf(now()));

        // provider, contract, rights, channels
        route("GET", "v2/contract/infos", true, this::contractInfos);
        route("GET", "v2/rights", true, this::rights);
        route("GET", "v2/channels", true, this::channels);

        // EPG
        route("GET", "v2/epg/now", true, this::programsNow);
        route("GET", "v2/epg/channels/(\\d+)/now", true, this::programNow);
        route("GET", "v2/epg/channels/(\\d+)/entries/([^/]+)", true, c -> epgJson(program(c, c.intGroup(1), c.group(2))));
        route("GET", "v2/epg/channels/(\\d+)/entries/([^/]+)/next", true, c -> neighbour(c, true));
        route("GET", "v2/epg/channels/(\\d+)/entries/([^/]+)/previous", true, c -> neighbour(c, false));

        // recordings
        route("GET", "v2/recordings/mapping", true, this::recordingMapping);
        route("GET", "v2/recordings/(\\d+)", true, c -> recordingJson(recording(c.session, c.intGroup(1))));
        route("GET", "v2/recordings/(\\d+)/next", true, this::nextRecording);

        // VOD
        route("GET", "v2/vod/movies/(\\d+)", true, c -> unlockedMovie(c, false));
        route("GET", "v2/vod/series/(\\d+)", true, c -> unlockedMovie(c, true));
        route("GET", "v2/vod/lanes", true, this::contentLanes);
        route("GET", "v2/vod/episodes/(\\d+)/next", true, this::nextEpisode);

        // search and remote devices
        route("GET", "v2/search", true, this::search);
        route("GET", "v2/search/history", true, this::history);
        route("GET", "v2/remote/devices", true, c -> data.path("remoteDevices"));
        route("POST", "v2/remote/devices/([^/]+)/play", true, this::playOnDevice);

        // streaming (StreamingService and MovieService)
        route("DELETE", "v2/streaming/off", true, c -> "OK");
        route("GET", "v2/streaming/radio/(\\d+)", true, c -> radioStream(c, MAPPER.createObjectNode()).get("url").asText());
        route("GET", "v2/streaming/recording/(\\d+)", true, c -> recordingStream(c, MAPPER.createObjectNode()).get("url").asText());
        route("GET", "v2/streaming/tv/(\\d+)/epgentries/([^/]+)", true, c -> tvStream(c, c.group(2), MAPPER.createObjectNode()).get("url").asText());
        route("GET", "v2/streaming/tv/(\\d+)", true, c -> tvStream(c, null, MAPPER.createObjectNode()).get("url").asText());
        route("POST", "v4/streaming/status", true, c -> {
            c.body();
            return null;
        });
        route("POST", "v4/streaming/radio/(\\d+)", true, c -> radioStream(c, c.body()));
        route("POST", "v4/streaming/recording/(\\d+)", true, c -> recordingStream(c, c.body()));
        route("POST", "v4/streaming/tv/(\\d+)/epgentries/([^/]+)", true, c -> tvStream(c, c.group(2), c.body()));
        route("POST", "v4/streaming/tv/(\\d+)/current", true, c -> tvStream(c, null, c.body()));
        route("POST", "v4/streaming/vod/(\\d+)", true, this::vodStream);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Route found = null;
            Matcher matcher = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method.equals(exchange.getRequestMethod())) {
                        found = route;
                        matcher = m;
                        break;
                    }
                }
            }
            if (found == null) {
                throw pathKnown
                        ? new ApiError(405, BAD_REQUEST, "Method not allowed", exchange.getRequestMethod() + " " + path)
                        : new ApiError(404, NOT_FOUND, "Not found", "No such endpoint: " + path);
            }
            Call call = new Call(exchange, matcher);
            if (found.authenticated) {
                call.session = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            Object result = found.handler.handle(call);
            if (result == null) {
                send(exchange, 204, null, null);
            } else if (result instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) result);
            } else if (result instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, JSON, MAPPER.writeValueAsBytes(result));
            }
        } catch (ApiError e) {
            sendError(exchange, e.status, e.code, e.title, e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, SERVER_ERROR, "Server error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void sendError(HttpExchange exchange, int status, int code, String title, String message) throws IOException {
        ObjectNode error = MAPPER.createObjectNode()
                .put("status", status)
                .put("code", code)
                .put("title", title)
                .put("message", message);
        send(exchange, status, JSON, MAPPER.writeValueAsBytes(error));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Session authenticate(String authorization) throws ApiError {
        ApiError refused = new ApiError(401, NOT_LOGGED_IN, "Not logged in", "Please log in again.");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            throw refused;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            throw refused;
        }
        int colon = decoded.indexOf(':');
        Session session = colon < 0 ? null : sessions.get(decoded.substring(colon + 1));
        if (session == null || !session.contractId().equals(decoded.substring(0, colon))) {
            throw refused;
        }
        return session;
    }

    private long now() {
        return clock.millis();
    }

    // ---------------------------------------------------------------- login, user, util

    private JsonNode findUser(Predicate<JsonNode> predicate) {
        for (JsonNode user : data.path("users")) {
            if (predicate.test(user)) {
                return user;
            }
        }
        return null;
    }

    private Object login(Call c) throws ApiError {
        JsonNode body = c.body();
        String login = body.path("email").asText("").trim();
        String password = body.path("password").asText("");
        JsonNode user = findUser(u -> (login.equalsIgnoreCase(u.path("email").asText()) || login.equals(u.path("contractId").asText()))
                && password.equals(u.path("password").asText()));
        if (user == null) {
            throw new ApiError(401, LOGIN_FAILED, "Login failed", "The e-mail or the password is wrong.");
        }
        // device types of the login: 7 Fire TV, 11 Android TV, anything else a mobile device
        int type = body.path("type").asInt(0);
        String deviceType = type == 7 || type == 11 ? "AndroidTv" : "MobileOtt";
        return credentials(user, deviceType, body.path("installation_id").asText(""));
    }

    private Object loginWithToken(Call c) throws ApiError {
        String token = c.body().path("token").asText("");
        JsonNode user = findUser(u -> {
            for (JsonNode t : u.path("qrTokens")) {
                if (t.asText().equals(token)) {
                    return true;
                }
            }
            return false;
        });
        if (token.isEmpty() || user == null) {
            throw new ApiError(401, TOKEN_INVALID, "Login failed", "The QR code is not valid.");
        }
        return credentials(user, "MobileOtt", "");
    }

    private ObjectNode credentials(JsonNode user, String deviceType, String deviceId) {
        Session session = new Session(user, deviceType, deviceId.isEmpty() ? UUID.randomUUID().toString() : deviceId);
        sessions.put(session.secret, session);
        return MAPPER.createObjectNode()
                .put("username", session.contractId())
                .put("password", session.secret)
                .put("deviceId", session.deviceId)
                .put("contractId", session.contractId());
    }

    private Object logout(Call c) {
        sessions.remove(c.session.secret);
        return "OK";
    }

    private Object deviceInfos(Call c) throws ApiError {
        c.session.deviceInfo = c.body();
        return "OK";
    }

    private Object language(Call c) throws ApiError {
        String language = c.param("language");
        if (language == null || language.isBlank()) {
            throw new ApiError(400, BAD_REQUEST, "Bad request", "Parameter language is missing.");
        }
        c.session.language = language;
        return null;
    }

    private Object checkVersion(Call c) {
        JsonNode versions = data.path("versions");
        String minimum = versions.path("minimum").asText("0");
        String recommended = versions.path("recommended").asText(minimum);
        String version = c.param("version");
        String status;
        if (version == null || !version.matches("\\s*\\d.*")) {
            status = "Unknown";
        } else if (compareVersions(version, minimum) < 0) {
            status = "UpdateRequired";
        } else if (compareVersions(version, recommended) < 0) {
            status = "UpdateSuggested";
        } else {
            status = "NoUpdateRequired";
        }
        return MAPPER.createObjectNode()
                .put("status", status)
                .put("minimumVersion", minimum)
                .put("recommendedVersion", recommended);
    }

    /** Compares dotted versions part by part by their leading digits ("1.10" > "1.9", "2.0-beta" = "2.0"). */
    static int compareVersions(String a, String b) {
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int compared = Long.compare(leadingNumber(left, i), leadingNumber(right, i));
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private static long leadingNumber(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        Matcher m = Pattern.compile("^\\d{1,9}").matcher(parts[index]);
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    // ---------------------------------------------------------------- provider, contract, rights, channels

    private Object providerParams(Call c) {
        JsonNode params = data.path("provider").path("params");
        ObjectNode answer = MAPPER.createObjectNode().put("name", params.path("name").asText(null));
        answer.put("logo", params.hasNonNull("logo") ? c.origin() + "/images/logos/" + params.path("logo").asText() : null);
        answer.put("background", params.hasNonNull("background") ? c.origin() + "/images/epg/" + params.path("background").asText() : null);
        return answer;
    }

    private Object providerColors(Call c) {
        JsonNode colors = data.path("provider").path("colors");
        String appHeaderId = c.param("appHeaderId");
        return appHeaderId != null && colors.has(appHeaderId) ? colors.get(appHeaderId) : colors.path("default");
    }

    private Object contractInfos(Call c) {
        JsonNode user = c.session.user;
        ObjectNode infos = MAPPER.createObjectNode()
                .put("contractId", c.session.contractId())
                .put("customerName", user.path("name").asText(null))
                .put("email", user.path("email").asText(null));
        infos.set("products", user.path("products").isArray() ? user.get("products") : MAPPER.createArrayNode());
        return infos;
    }

    private Object rights(Call c) {
        Session s = c.session;
        return MAPPER.createObjectNode()
                .put("contractId", s.contractId())
                .put("deviceType", s.deviceType)
                .put("liveAllowed", s.right("live"))
                .put("replayAllowed", s.right("replay"))
                .put("recordingAllowed", s.right("recording"))
                .put("vodAllowed", s.right("vod"));
    }

    private static final String[] CHANNEL_FIELDS = {"id", "systemName", "name", "number", "logo", "logoDark",
            "timeshiftDuration", "liveAllowed", "replayAllowed", "restartAllowed", "recordingAllowed", "devices", "radio", "adult"};

    private Object channels(Call c) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode channel : data.path("channels")) {
            ObjectNode json = list.addObject();
            for (String field : CHANNEL_FIELDS) {
                if (channel.has(field)) {
                    json.set(field, channel.get(field));
                }
            }
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.set("tvChannels", list);
        return answer;
    }

    private JsonNode channel(int channelId) throws ApiError {
        for (JsonNode channel : data.path("channels")) {
            if (channel.path("id").asInt() == channelId) {
                return channel;
            }
        }
        throw new ApiError(404, NOT_FOUND, "Not found", "No channel " + channelId + ".");
    }

    // ---------------------------------------------------------------- EPG

    private Schedule schedule() {
        return new Schedule(now());
    }

    private static String imageName(JsonNode template) {
        if (template.hasNonNull("image")) {
            return template.get("image").asText();
        }
        return template.path("name").asText("program").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_") + ".png";
    }

    private static Integer episodeNumber(Schedule.Program p) {
        return p.template.hasNonNull("series") ? (int) Math.floorMod(p.cycle, 50L) + 1 : null;
    }

    private ObjectNode epgJson(Schedule.Program p) {
        JsonNode t = p.template;
        String image = imageName(t);
        ObjectNode epg = MAPPER.createObjectNode()
                .put("id", p.id())
                .put("channelId", p.channelId())
                .put("name", t.path("name").asText())
                .put("startDate", p.start)
                .put("endDate", p.end)
                .put("image", image)
                .put("shortDescription", t.path("description").asText(null))
                .put("genre", t.path("genre").asText(null))
                .put("bookmarked", false)
                .put("watchedSeconds", 0)
                .put("replayAllowed", t.path("replayAllowed").asBoolean(true))
                .put("recordingAllowed", t.path("recordingAllowed").asBoolean(true))
                .put("fsk", t.path("fsk").asInt(0));
        if (t.has("year")) {
            epg.put("year", t.get("year").asInt());
        }
        ObjectNode details = epg.putObject("details");
        details.putArray("imageList").add(image);
        details.put("description", t.path("description").asText(null));
        if (t.has("persons")) {
            details.set("persons", t.get("persons"));
        }
        Integer episode = episodeNumber(p);
        if (episode != null) {
            epg.put("series", t.get("series").asText());
            epg.put("extraSeriesSubtitleInfo", "S1 E" + episode);
        }
        Recording recording = recordings.byEpgId.get(p.id());
        epg.put("recordingType", recording != null ? recording.type : "None");
        if (recording != null && "Series".equals(recording.type)) {
            epg.put("isActiveSeriesSchedule", true);
        }
        return epg;
    }

    private Schedule.Program program(Call c, int channelId, String epgId) throws ApiError {
        Schedule.Program program = schedule().byId(channel(channelId), epgId);
        if (program == null) {
            throw new ApiError(404, NOT_FOUND, "Not found", "No program " + epgId + " on channel " + channelId + ".");
        }
        return program;
    }

    private Object programsNow(Call c) {
        Schedule schedule = schedule();
        long now = now();
        ArrayNode entries = MAPPER.createArrayNode();
        for (JsonNode channel : data.path("channels")) {
            Schedule.Program program = schedule.at(channel, now);
            if (program != null) {
                entries.addObject().put("channel", channel.path("systemName").asText()).set("epg", epgJson(program));
            }
        }
        return entries;
    }

    private Object programNow(Call c) throws ApiError {
        int channelId = c.intGroup(1);
        Schedule.Program program = schedule().at(channel(channelId), now());
        if (program == null) {
            throw new ApiError(404, NOT_FOUND, "Not found", "Channel " + channelId + " has no program now.");
        }
        return epgJson(program);
    }

    private Object neighbour(Call c, boolean next) throws ApiError {
        Schedule schedule = schedule();
        Schedule.Program program = program(c, c.intGroup(1), c.group(2));
        Schedule.Program neighbour = next ? schedule.next(program) : schedule.previous(program);
        if (neighbour == null) {
            throw new ApiError(404, NOT_FOUND, "Not found", "No " + (next ? "next" : "previous") + " program in the EPG.");
        }
        return epgJson(neighbour);
    }

    // ---------------------------------------------------------------- recordings

    private static final class Recording {
        final int jobId;
        final Schedule.Program program;
        final String state;
        final String errorText;
        final String type;

        Recording(int jobId, Schedule.Program program, String state, String errorText, String type) {
            this.jobId = jobId;
            this.program = program;
            this.state = state;
            this.errorText = errorText;
            this.type = type;
        }
    }

    /** The recordings of data.json, laid on the showings that ended last before the time they were made for. */
    private final class Recordings {
        final long changed;
        final List<Recording> all = new ArrayList<>();
        final Map<String, Recording> byEpgId = new HashMap<>();

        Recordings(long time) {
            changed = time;
            Schedule schedule = new Schedule(time);
            for (JsonNode r : data.path("recordings")) {
                JsonNode channel = null;
                for (JsonNode ch : data.path("channels")) {
                    if (ch.path("id").asInt() == r.path("channelId").asInt()) {
                        channel = ch;
                    }
                }
                Schedule.Program showing = channel == null ? null : schedule.at(channel, time);
                int wanted = Math.max(1, r.path("occurrence").asInt(1));
                int found = 0;
                while (showing != null) {
                    if (showing.end <= time && showing.template.path("name").asText().equals(r.path("program").asText()) && ++found == wanted) {
                        break;
                    }
                    showing = schedule.previous(showing);
                }
                if (showing == null) {
                    continue;
                }
                Recording recording = new Recording(r.path("jobId").asInt(), showing, r.path("state").asText("Done"),
                        r.path("errorText").asText(null), r.path("type").asText("Single"));
                all.add(recording);
                byEpgId.put(showing.id(), recording);
            }
            all.sort(Comparator.comparingLong(rec -> rec.program.start));
        }
    }

    private List<Recording> visibleRecordings(Session session) {
        return session.right("recording") ? recordings.all : List.of();
    }

    private Recording recording(Session session, int jobId) throws ApiError {
        for (Recording recording : visibleRecordings(session)) {
            if (recording.jobId == jobId) {
                return recording;
            }
        }
        throw new ApiError(404, NOT_FOUND, "Not found", "No recording " + jobId + ".");
    }

    private ObjectNode recordingJson(Recording r) {
        ObjectNode json = epgJson(r.program);
        Integer episode = episodeNumber(r.program);
        json.put("jobId", r.jobId)
                .put("recordingState", r.state)
                .put("recordingErrorText", r.errorText)
                .put("recordingType", r.type)
                .put("isSeriesRecordingActive", "Series".equals(r.type));
        if (episode != null) {
            json.put("subname", "Episode " + episode);
        }
        return json;
    }

    private Object recordingMapping(Call c) throws ApiError {
        long since = c.param("since") == null ? 0 : c.longParam("since");
        Recordings current = recordings;
        ObjectNode answer = MAPPER.createObjectNode().put("timestamp", now());
        ObjectNode mapping = answer.putObject("mapping");
        if (since <= current.changed) {
            for (Recording recording : visibleRecordings(c.session)) {
                mapping.put(recording.program.id(), recording.jobId);
            }
        }
        return answer;
    }

    private Object nextRecording(Call c) throws ApiError {
        Recording current = recording(c.session, c.intGroup(1));
        String series = current.program.template.path("series").asText(null);
        if (series != null) {
            for (Recording candidate : visibleRecordings(c.session)) {
                if (candidate.program.start > current.program.start
                        && candidate.program.channelId() == current.program.channelId()
                        && series.equals(candidate.program.template.path("series").asText(null))) {
                    return recordingJson(candidate);
                }
            }
        }
        throw new ApiError(404, NOT_FOUND, "Not found", "No next episode of recording " + current.jobId + ".");
    }

    // ---------------------------------------------------------------- VOD

    /** A movie or series of data.json, or an episode with the series it belongs to. */
    private static final class Title {
        final JsonNode movie;
        final JsonNode series;

        Title(JsonNode movie, JsonNode series) {
            this.movie = movie;
            this.series = series;
        }

        int fsk() {
            return series != null ? series.path("fsk").asInt(0) : movie.path("fsk").asInt(0);
        }

        boolean isSeries() {
            return series == null && movie.path("series").asBoolean(false);
        }
    }

    private Title title(int id) throws ApiError {
        for (JsonNode movie : data.path("movies")) {
            if (movie.path("id").asInt() == id) {
                return new Title(movie, null);
            }
            for (JsonNode episode : movie.path("episodes")) {
                if (episode.path("id").asInt() == id) {
                    return new Title(episode, movie);
                }
            }
        }
        throw new ApiError(404, NOT_FOUND, "Not found", "No movie " + id + ".");
    }

    private ObjectNode movieJson(Session session, Title title, boolean unlocked, boolean withEpisodes) {
        JsonNode m = title.movie;
        boolean locked = title.fsk() >= FSK_PIN_AGE && !unlocked;
        ObjectNode json = MAPPER.createObjectNode()
                .put("id", m.path("id").asInt())
                .put("name", m.path("name").asText())
                .put("description", m.path("description").asText(null))
                .put("image", m.hasNonNull("image") ? m.get("image").asText() : imageName(title.series != null ? title.series : m))
                .put("eventType", title.series != null ? "Episode" : title.isSeries() ? "Series" : "Movie")
                .put("bookmarked", false)
                .put("anyProductOwned", session.right("vod"))
                .put("parentalControlLocked", locked)
                .put("isSeries", title.isSeries())
                .put("watchedSeconds", 0)
                .put("anyProductDownloadable", false)
                .put("hasCompletedDownload", false)
                .put("fsk", title.fsk());
        JsonNode genreSource = title.series != null ? title.series : m;
        json.put("genre", genreSource.path("genre").asText(null));
        if (genreSource.has("year")) {
            json.put("year", genreSource.get("year").asInt());
        }
        if (withEpisodes) {
            ArrayNode episodes = json.putArray("episodes");
            for (JsonNode episode : m.path("episodes")) {
                episodes.add(movieJson(session, new Title(episode, m), unlocked, false));
            }
        }
        return json;
    }

    /** Throws unless the PIN the content needs is given: the parental PIN from FSK_PIN_AGE on, the adult PIN for adult channels. */
    private static void checkPins(Session session, boolean adult, int fsk, String fskPin, String adultPin) throws ApiError {
        if (adult && !session.user.path("adultPin").asText().equals(adultPin)) {
            throw new ApiError(403, ADULT_PIN_REQUIRED, "Adult PIN",
                    adultPin == null || adultPin.isEmpty() ? "This content needs the adult PIN." : "The adult PIN is wrong.");
        }
        if (fsk >= FSK_PIN_AGE && !session.user.path("parentalPin").asText().equals(fskPin)) {
            throw new ApiError(403, PARENTAL_PIN_REQUIRED, "Parental PIN",
                    fskPin == null || fskPin.isEmpty() ? "This content needs the parental PIN." : "The parental PIN is wrong.");
        }
    }

    private Object unlockedMovie(Call c, boolean series) throws ApiError {
        Title title = title(c.intGroup(1));
        if (series && !title.isSeries()) {
            throw new ApiError(404, NOT_FOUND, "Not found", "No series " + c.intGroup(1) + ".");
        }
        checkPins(c.session, false, title.fsk(), c.param("fskPin"), null);
        return movieJson(c.session, title, true, series);
    }

    private Object contentLanes(Call c) {
        ArrayNode lanes = MAPPER.createArrayNode();
        ObjectNode moviesLane = lanes.addObject().put("title", "Movies").put("id", 1).put("type", "movies");
        ObjectNode seriesLane = lanes.addObject().put("title", "Series").put("id", 2).put("type", "series");
        ArrayNode movies = moviesLane.putArray("movies");
        ArrayNode series = seriesLane.putArray("series");
        for (JsonNode movie : data.path("movies")) {
            Title title = new Title(movie, null);
            (title.isSeries() ? series : movies).add(movieJson(c.session, title, false, false));
        }
        if (c.session.right("recording")) {
            ObjectNode recordingsLane = lanes.addObject().put("title", "Recordings").put("id", 3).put("type", "recordings");
            ArrayNode list = recordingsLane.putArray("recordings");
            for (Recording recording : visibleRecordings(c.session)) {
                list.add(recordingJson(recording));
            }
        }
        for (int i = 0; i < lanes.size(); i++) {
            ((ObjectNode) lanes.get(i)).put("more", false).put("position", i);
        }
        return lanes;
    }

    private Object nextEpisode(Call c) throws ApiError {
        Title title = title(c.intGroup(1));
        if (title.series != null) {
            boolean passed = false;
            for (JsonNode episode : title.series.path("episodes")) {
                if (passed) {
                    return movieJson(c.session, new Title(episode, title.series), false, false);
                }
                passed = episode.path("id").asInt() == title.movie.path("id").asInt();
            }
        }
        throw new ApiError(404, NOT_FOUND, "Not found", "No episode after " + c.intGroup(1) + ".");
    }

    // ---------------------------------------------------------------- streams

    private static String pin(JsonNode parameters, String name) {
        JsonNode pin = parameters.get(name);
        return pin == null || pin.isNull() ? null : pin.asText();
    }

    private static void requireDevice(Session session, JsonNode channel) throws ApiError {
        JsonNode devices = channel.get("devices");
        if (devices == null || devices.isNull()) {
            return;
        }
        for (JsonNode device : devices) {
            if (device.asText().equals(session.deviceType)) {
                return;
            }
        }
        throw new ApiError(403, NOT_ALLOWED, "Not allowed", channel.path("name").asText() + " cannot be watched on this device.");
    }

    private ObjectNode streamObject(Call c, String path, JsonNode program, Long resumePosition) {
        ObjectNode stream = MAPPER.createObjectNode()
                .put("url", c.origin() + "/media/" + path + ".mp4")
                .put("streamingSessionId", UUID.randomUUID().toString());
        stream.set("program", program);
        if (resumePosition != null) {
            stream.put("resumePosition", resumePosition);
        }
        return stream;
    }

    /** The stream of a showing (eventId) or of what runs now (null): live while it runs, replay after it ended. */
    private ObjectNode tvStream(Call c, String eventId, JsonNode parameters) throws ApiError {
        Session session = c.session;
        JsonNode channel = channel(c.intGroup(1));
        requireDevice(session, channel);
        long now = now();
        Schedule.Program program = eventId == null ? schedule().at(channel, now) : program(c, c.intGroup(1), eventId);
        if (program == null) {
            throw new ApiError(404, NOT_FOUND, "Not found", "Nothing runs on " + channel.path("name").asText() + " now.");
        }
        String path;
        if (program.start > now) {
            throw new ApiError(403, NOT_STARTED, "Not started", "\"" + program.template.path("name").asText() + "\" has not started yet.");
        } else if (program.end > now) {
            if (!channel.path("liveAllowed").asBoolean(false) || !session.right("live")) {
                throw new ApiError(403, NOT_ALLOWED, "Not allowed", channel.path("name").asText() + " cannot be watched live.");
            }
            path = "tv/" + program.channelId();
        } else {
            long window = channel.path("timeshiftDuration").asLong(0) * 1000L;
            if (!session.right("replay") || !channel.path("replayAllowed").asBoolean(false)
                    || !program.template.path("replayAllowed").asBoolean(true) || program.end <= now - window) {
                throw new ApiError(403, REPLAY_NOT_AVAILABLE, "Replay", "\"" + program.template.path("name").asText() + "\" cannot be replayed.");
            }
            path = "replay/" + program.id();
        }
        checkPins(session, channel.path("adult").asBoolean(false), program.template.path("fsk").asInt(0),
                pin(parameters, "fskPin"), pin(parameters, "adultPin"));
        return streamObject(c, path, epgJson(program), null);
    }

    private ObjectNode radioStream(Call c, JsonNode parameters) throws ApiError {
        JsonNode channel = channel(c.intGroup(1));
        if (!channel.path("radio").asBoolean(false)) {
            throw new ApiError(404, NOT_FOUND, "Not found", channel.path("name").asText() + " is not a radio channel.");
        }
        requireDevice(c.session, channel);
        if (!channel.path("liveAllowed").asBoolean(false) || !c.session.right("live")) {
            throw new ApiError(403, NOT_ALLOWED, "Not allowed", channel.path("name").asText() + " cannot be played.");
        }
        Schedule.Program program = schedule().at(channel, now());
        return streamObject(c, "radio/" + channel.path("id").asInt(), program == null ? null : epgJson(program), null);
    }

    private ObjectNode recordingStream(Call c, JsonNode parameters) throws ApiError {
        if (!c.session.right("recording")) {
            throw new ApiError(403, NOT_ALLOWED, "Not allowed", "The contract has no recorder.");
        }
        Recording recording = recording(c.session, c.intGroup(1));
        if (!"Done".equals(recording.state)) {
            throw new ApiError(403, RECORDING_FAILED, "Recording",
                    recording.errorText != null ? recording.errorText : "The recording cannot be played.");
        }
        JsonNode channel = recording.program.channel;
        requireDevice(c.session, channel);
        checkPins(c.session, channel.path("adult").asBoolean(false), recording.program.template.path("fsk").asInt(0),
                pin(parameters, "fskPin"), pin(parameters, "adultPin"));
        return streamObject(c, "recording/" + recording.jobId, recordingJson(recording), 0L);
    }

    private Object vodStream(Call c) throws ApiError {
        JsonNode parameters = c.body();
        if (!c.session.right("vod")) {
            throw new ApiError(403, NOT_ALLOWED, "Not allowed", "The contract has no movies.");
        }
        Title title = title(c.intGroup(1));
        if (title.isSeries()) {
            throw new ApiError(400, BAD_REQUEST, "Bad request", "Choose an episode of " + title.movie.path("name").asText() + ".");
        }
        checkPins(c.session, false, title.fsk(), pin(parameters, "fskPin"), pin(parameters, "adultPin"));
        return streamObject(c, "vod/" + title.movie.path("id").asInt(), null, 0L);
    }

    // ---------------------------------------------------------------- search, remote devices

    private static boolean matches(JsonNode node, String query) {
        return node.path("name").asText("").toLowerCase(Locale.ROOT).contains(query)
                || node.path("description").asText("").toLowerCase(Locale.ROOT).contains(query);
    }

    private Object search(Call c) throws ApiError {
        String text = c.param("query");
        if (text == null || text.isBlank()) {
            throw new ApiError(400, BAD_REQUEST, "Bad request", "Parameter query is missing.");
        }
        remember(c.session.contractId(), text.trim());
        String query = text.trim().toLowerCase(Locale.ROOT);
        Schedule schedule = schedule();
        long now = now();
        List<Schedule.Program> running = new ArrayList<>();
        List<Schedule.Program> replays = new ArrayList<>();
        for (JsonNode channel : data.path("channels")) {
            for (Schedule.Program p : schedule.between(channel, now, now + Schedule.DAY)) {
                if (matches(p.template, query)) {
                    running.add(p);
                }
            }
            long window = channel.path("timeshiftDuration").asLong(0) * 1000L;
            if (c.session.right("replay") && channel.path("replayAllowed").asBoolean(false) && window > 0) {
                for (Schedule.Program p : schedule.between(channel, now - window, now)) {
                    if (p.end <= now && p.end > now - window && p.template.path("replayAllowed").asBoolean(true) && matches(p.template, query)) {
                        replays.add(p);
                    }
                }
            }
        }
        running.sort(Comparator.comparingLong(p -> p.start));
        replays.sort(Comparator.comparingLong((Schedule.Program p) -> p.start).reversed());

        ObjectNode answer = MAPPER.createObjectNode();
        addEntries(answer.putArray("programs"), running);
        addEntries(answer.putArray("replays"), replays);
        ArrayNode recordingHits = answer.putArray("recordings");
        for (Recording recording : visibleRecordings(c.session)) {
            if (matches(recording.program.template, query)) {
                recordingHits.addObject()
                        .put("channel", recording.program.channel.path("systemName").asText())
                        .set("recording", recordingJson(recording));
            }
        }
        ArrayNode movies = answer.putArray("movies");
        for (JsonNode movie : data.path("movies")) {
            if (matches(movie, query)) {
                movies.add(movieJson(c.session, new Title(movie, null), false, false));
            }
        }
        return answer;
    }

    private void addEntries(ArrayNode target, List<Schedule.Program> programs) {
        for (Schedule.Program p : programs.subList(0, Math.min(MAX_HITS, programs.size()))) {
            target.addObject().put("channel", p.channel.path("systemName").asText()).set("epg", epgJson(p));
        }
    }

    private void remember(String contractId, String query) {
        LinkedList<String> history = searchHistory.computeIfAbsent(contractId, id -> new LinkedList<>());
        synchronized (history) {
            history.removeIf(query::equalsIgnoreCase);
            history.addFirst(query);
            while (history.size() > HISTORY_SIZE) {
                history.removeLast();
            }
        }
    }

    private Object history(Call c) {
        LinkedList<String> history = searchHistory.computeIfAbsent(c.session.contractId(), id -> new LinkedList<>());
        ArrayNode list = MAPPER.createArrayNode();
        synchronized (history) {
            history.forEach(list::add);
        }
        return list;
    }

    private Object playOnDevice(Call c) throws ApiError {
        String deviceId = c.group(1);
        JsonNode device = null;
        for (JsonNode d : data.path("remoteDevices")) {
            if (d.path("id").asText().equals(deviceId)) {
                device = d;
            }
        }
        if (device == null) {
            throw new ApiError(404, NOT_FOUND, "Not found", "No device " + deviceId + ".");
        }
        String streamUrl = c.body().path("streamUrl").asText("");
        if (streamUrl.isEmpty()) {
            throw new ApiError(400, BAD_REQUEST, "Bad request", "streamUrl is missing.");
        }
        return "Playing on " + device.path("name").asText();
    }

    // ---------------------------------------------------------------- images

    private Object image(Call c) {
        String name = c.group(2);
        int width = 16;
        try {
            width = Math.max(1, Math.min(1280, Integer.parseInt(c.param("width"))));
        } catch (NumberFormatException e) {
            // no or no usable width: the tiny default
        }
        // a colour of its own for each name
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x303030;
        return png(width, Math.max(1, width * 9 / 16), rgb);
    }

    /** A PNG of one colour (8-bit RGB). */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(width);
            ihdr.writeInt(height);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }
}
