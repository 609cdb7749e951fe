/*
 * Stand-in for the app's own server (lessons.example, learning.example, app.example) and for the
 * video-details API whose JSON VimeoVideo reads (host api.vimeo.com, path /videos/{id}).
 * An HTTPS server on 127.0.0.1:443 (JDK com.sun.net.httpserver) answering from the data files in
 * data/ next to this file, with placeholder media from files/. Written from the app's callers.
 *
 * Endpoints the app's code names:
 *   GET  https://lessons.example/api/app/v1/resource/{name}     Bearer       JSON array of library items
 *        name: care_plan, cheatsheet, flashcard, images, mnemonic, pathochart, audio_database, calculator
 *   GET  https://lessons.example/api/app/v1/courses?hide_lessons=true  Bearer  courses, modules without lessons
 *   GET  https://lessons.example/api/app/v1/courses/{id}        Bearer       [course] with lessons; 404 unknown id
 *   GET  https://lessons.example/api/app/v1/search_lesson_list  Bearer       [{id,title,modules:[{id,title,lessons:[{id,title}]}]}]
 *   POST https://learning.example/api/app/v1/freemium_time      Bearer; seconds          {"seconds_left":n}
 *   POST https://learning.example/api/app/v1/npq_store_questions Bearer; questions[i][questionId|isCorrect|feedback|comment]
 *                                                                                       stats payload (as npq_stats)
 *   POST https://learning.example/api/app/v1/android_subscription wp_token, subscription_token  {"success":true}
 *   POST https://learning.example/api/app/v1/video_tracking     lessonId, time, userId   {"success":true}
 *   GET  https://app.example/api/v1/profile_image               Bearer       JSON string "https://app.example/files/avatar-{username}.png?s=60"
 *
 * Endpoints chosen here for the loaders whose URLs the tree does not show:
 *   SignInLoader      POST https://app.example/api/v1/sign_in         email, password
 *                     POST https://app.example/api/v1/social_sign_in  token, provider (0 Facebook, 1 Google)
 *   SignUpLoader      POST https://app.example/api/v1/sign_up         email, first_name, password
 *       all three answer the user: {"token","email","username","display_name",
 *                                   "lesson_subscribed","library_subscribed","npq_subscribed"}
 *       failures: 403 {"code":"incorrect_password"} (sign_in), 403 {"code":"not_linked"} (social_sign_in),
 *                 400/409 {"code","message"} (sign_up; message is for the user)
 *   MembershipLoader  GET  https://app.example/api/v1/membership      Bearer   {"member":b, and the three *_subscribed flags}
 *   LinkAccountLoader GET  https://app.example/api/v1/linked_accounts Bearer   {"linked":["fb","google"]}
 *                     POST https://app.example/api/v1/link_account    Bearer; network_token, network (0 fb, 1 google)
 *                     POST https://app.example/api/v1/unlink_account  Bearer; network
 *       link/unlink answer {"success":true}; 409 {"code":"already_linked"} when another account holds the key
 *   NpqStatsLoader    GET  https://learning.example/api/app/v1/npq_stats  Bearer  {"rank":{global_rank,total_users,
 *                     all_attempted,all_correct,all_percent},"nursing":[{category_id,category_name,category_slug,
 *                     attempted,correct,percent,icon:{url}}],"nclex"|"hesi"|"teas":[{catid,catname,catslug,...}]}
 *   GetQuestionsLoader GET https://learning.example/api/app/v1/npq_questions  Bearer;
 *                     nursing, hesi, teas (comma-joined ids, "" = any), number (default 20), mode, page (from 1)
 *                     or ids (comma-joined question ids, answer in that order)  JSON array of questions ([] = none)
 *   GetVimeoLoader    GET  https://api.vimeo.com/videos/{videoId}     {"files":[{quality,width,link}],"pictures":{"sizes":[{width,link}]}}; 404
 *   GetCalculatorLoader GET the iframe src of the calculator (https://lessons.example/files/calculator-*.html)  HTML
 *   GetFreeCheatsheetsLoader POST https://app.example/api/v1/free_cheatsheets  Bearer; first_name, last_name, email
 *                     {"joined":true}; 400 {"code":"invalid_fields"}
 *   GetVersionInfoServer GET https://app.example/api/v1/version_info?version_code=N
 *                     {"update_state":0|1|2,"message":s,"is_current":true}
 *   Media: GET https://lessons.example/files/{name}.{png|pdf|mp3|mp4|html}, no token, a placeholder of that type.
 *
 * Any call with a missing or unknown Bearer token gets 401 {"code":"invalid_token","message":...}; an unknown path
 * 404 {"code":"rest_no_route"}. Errors are JSON objects, so callers that expect an array or a field fail to parse.
 *
 * Alone, as root from the project folder: javac -d /tmp/stub-server $(find stubs/com/pridelio/stub/server -name '*.java')
 * && java -cp /tmp/stub-server com.pridelio.stub.server.StubServer. In tests: StubServer.start(). The JVM that runs
 * the app needs -Djdk.net.hosts.file=stubs/com/pridelio/stub/server/hosts
 * -Djavax.net.ssl.trustStore=stubs/com/pridelio/stub/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubpass
 */
package com.pridelio.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

    /** Password of keystore.p12 and truststore.p12. */
    public static final String PASSWORD = "stubpass";
    /** Free lesson time a user has each day, in seconds. */
    private static final int DAY_SECONDS = 600;
    /** One registration per JVM: each Robolectric sandbox loads this class anew, the MBean server is shared. */
    private static final String BEAN_NAME = "com.pridelio.stub.server:type=StubServer";
    private static final String[] GROUPS = {"nursing", "nclex", "hesi", "teas"};
    private static final String[] PROVIDERS = {"fb", "google"};
    /** Lesson keys that link library items, each named like its library section. */
    private static final String[] LESSON_LINKS = {"cheatsheet", "care_plan", "mnemonic", "pathochart", "audio_database", "images"};

    private final File mHome;
    private final Map<String, Object> mLibrary;
    private final List<Object> mCourses;
    private final List<Object> mQuestions;
    private final Map<String, Object> mCategories;
    private final Map<String, Object> mVideos;
    private final Map<String, Object> mVersion;
    /** e-mail → user: email, password, username, display_name, linked {provider: key}, *_subscribed. */
    private final Map<String, Map<String, Object>> mUsers = new LinkedHashMap<>();
    /** token → e-mail */
    private final Map<String, String> mTokens = new HashMap<>();
    /** Every stored answer: email, questionId, isCorrect, feedback, comment. */
    private final List<Map<String, Object>> mAnswers = new ArrayList<>();
    /** "e-mail date" → seconds of free lesson time used that day. */
    private final Map<String, Long> mSecondsUsed = new HashMap<>();
    /** video_tracking, android_subscription and free_cheatsheets requests, as received. */
    private final List<Map<String, String>> mRecords = new ArrayList<>();

    /** The test-only control, reached through the platform MBean server from any class loader. */
    public interface ControlMBean {
        void subscribe(String email, boolean lesson, boolean library, boolean npq);
    }

    public static class Control implements ControlMBean {
        private final StubServer mServer;

        Control(StubServer server) {
            mServer = server;
        }

        @Override
        public void subscribe(String email, boolean lesson, boolean library, boolean npq) {
            synchronized (mServer) {
                Map<String, Object> user = mServer.mUsers.get(email.toLowerCase());
                if (user == null) {
                    throw new IllegalArgumentException("No user " + email);
                }
                user.put("lesson_subscribed", lesson);
                user.put("library_subscribed", library);
                user.put("npq_subscribed", npq);
            }
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443");
    }

    /**
     * Starts the server once per JVM, from the folder named by the system property stub.server.home
     * (default stubs/com/pridelio/stub/server, relative to the working directory). Later calls, from
     * any class loader, do nothing; so does a call while another process already serves port 443.
     */
    public static void start() {
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(BEAN_NAME);
            if (beans.isRegistered(name)) {
                return;
            }
            StubServer server = new StubServer(new File(System.getProperty("stub.server.home", "stubs/com/pridelio/stub/server")));
            try {
                beans.registerMBean(new Control(server), name);
            } catch (InstanceAlreadyExistsException e) {
                return;
            }
            try {
                server.listen();
            } catch (BindException e) {
                beans.unregisterMBean(name);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server failed to start", e);
        }
    }

    /**
     * For tests only: sets the subscription flags of a shipped or signed-up user. Every user starts
     * with none. The app sees the change at its next sign-in or membership check.
     */
    public static void subscribe(String email, boolean lesson, boolean library, boolean npq) {
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(BEAN_NAME), "subscribe",
                    new Object[]{email, lesson, library, npq},
                    new String[]{String.class.getName(), "boolean", "boolean", "boolean"});
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server (started in this JVM?) could not subscribe " + email, e);
        }
    }

    @SuppressWarnings("unchecked")
    private StubServer(File home) throws IOException {
        mHome = home;
        mLibrary = (Map<String, Object>) read("library.json");
        mCourses = (List<Object>) read("courses.json");
        Map<String, Object> npq = (Map<String, Object>) read("questions.json");
        mQuestions = (List<Object>) npq.get("questions");
        mCategories = (Map<String, Object>) npq.get("categories");
        mVideos = (Map<String, Object>) read("videos.json");
        mVersion = (Map<String, Object>) read("version.json");
        for (Object item : (List<Object>) read("users.json")) {
            Map<String, Object> user = (Map<String, Object>) item;
            String email = user.get("email").toString().toLowerCase();
            user.put("email", email);
            user.put("lesson_subscribed", false);
            user.put("library_subscribed", false);
            user.put("npq_subscribed", false);
            // Answers given before the server started, so the rank has other users to count.
            for (Object answer : list(user.remove("answers"))) {
                Map<String, Object> stored = new LinkedHashMap<>((Map<String, Object>) answer);
                stored.put("email", email);
                mAnswers.add(stored);
            }
            mUsers.put(email, user);
        }
    }

    private Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(mHome, "data/" + name).toPath()), StandardCharsets.UTF_8));
    }

    private void listen() throws Exception {
        char[] password = PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(mHome, "keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // The first TLS provider: under Robolectric that is Conscrypt, and the JDK's own TLS then
        // fails to initialise (its signature schemes probe curves through Conscrypt).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
    }

    /** An error answer: the status and a JSON object with code and message. */
    private static class Failure extends RuntimeException {
        final int mStatus;
        final String mCode;

        Failure(int status, String code, String message) {
            super(message);
            mStatus = status;
            mCode = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            if (method.equals("POST")) {
                params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Object body;
            try {
                synchronized (this) {
                    body = route(method + " " + host + path, params, token);
                }
            } catch (Failure f) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", f.mCode);
                error.put("message", f.getMessage());
                send(exchange, f.mStatus, "application/json; charset=UTF-8", Json.write(error).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (body instanceof File) {
                File file = (File) body;
                String name = file.getName();
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                        : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "text/html; charset=UTF-8";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object route(String route, Map<String, String> p, String token) {
        switch (route) {
            case "POST app.example/api/v1/sign_in": {
                Map<String, Object> user = mUsers.get(p.getOrDefault("email", "").trim().toLowerCase());
                if (user == null || !user.get("password").equals(p.get("password"))) {
                    throw new Failure(403, "incorrect_password", "The e-mail address or password is incorrect.");
                }
                return session(user);
            }
            case "POST app.example/api/v1/social_sign_in": {
                Map<String, Object> user = linkedUser(provider(p.get("provider")), p.get("token"));
                if (user == null) {
                    throw new Failure(403, "not_linked", "No account is linked to this sign-in.");
                }
                return session(user);
            }
            case "POST app.example/api/v1/sign_up":
                return signUp(p.getOrDefault("email", "").trim().toLowerCase(), p.getOrDefault("first_name", "").trim(),
                        p.getOrDefault("password", ""));
            case "GET app.example/api/v1/membership": {
                Map<String, Object> reply = flags(user(token));
                reply.put("member", reply.containsValue(Boolean.TRUE));
                return reply;
            }
            case "GET app.example/api/v1/linked_accounts":
                return object("linked", new ArrayList<>(linked(user(token)).keySet()));
            case "POST app.example/api/v1/link_account": {
                Map<String, Object> user = user(token);
                String provider = provider(p.get("network"));
                String key = p.getOrDefault("network_token", "");
                Map<String, Object> holder = linkedUser(provider, key);
                if (provider == null || key.isEmpty() || (holder != null && holder != user)) {
                    throw new Failure(409, "already_linked", "This account is linked to another user.");
                }
                linked(user).put(provider, key);
                return object("success", true);
            }
            case "POST app.example/api/v1/unlink_account":
                linked(user(token)).remove(provider(p.get("network")));
                return object("success", true);
            case "GET app.example/api/v1/profile_image":
                return "https://app.example/files/avatar-" + user(token).get("username") + ".png?s=60";
            case "POST app.example/api/v1/free_cheatsheets": {
                Map<String, Object> user = user(token);
                if (p.getOrDefault("first_name", "").trim().isEmpty() || p.getOrDefault("last_name", "").trim().isEmpty()
                        || !p.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Failure(400, "invalid_fields", "Please fill in your name and a valid e-mail address.");
                }
                record("free_cheatsheets", p, user);
                return object("joined", true);
            }
            case "GET app.example/api/v1/version_info":
                return versionInfo(p.get("version_code"));
            case "GET lessons.example/api/app/v1/courses": {
                user(token);
                List<Object> courses = new ArrayList<>();
                for (Object course : mCourses) {
                    courses.add(course(map(course), !"true".equals(p.get("hide_lessons"))));
                }
                return courses;
            }
            case "GET lessons.example/api/app/v1/search_lesson_list":
                user(token);
                return searchList();
            case "POST learning.example/api/app/v1/freemium_time":
                return freeTime(user(token), p.get("seconds"));
            case "POST learning.example/api/app/v1/npq_store_questions": {
                Map<String, Object> user = user(token);
                storeAnswers(user, p);
                return stats(user);
            }
            case "GET learning.example/api/app/v1/npq_stats":
                return stats(user(token));
            case "GET learning.example/api/app/v1/npq_questions":
                user(token);
                return questions(p);
            case "POST learning.example/api/app/v1/android_subscription": {
                // Recorded only: no purchase can complete here, so this never sets a subscription.
                String email = mTokens.get(p.get("wp_token"));
                if (email == null) {
                    throw new Failure(401, "invalid_token", "Invalid or expired token.");
                }
                record("android_subscription", p, mUsers.get(email));
                return object("success", true);
            }
            case "POST learning.example/api/app/v1/video_tracking":
                record("video_tracking", p, mUsers.get(p.getOrDefault("userId", "").toLowerCase()));
                return object("success", true);
            default:
                return routeByPrefix(route, token);
        }
    }

    private Object routeByPrefix(String route, String token) {
        String resource = after(route, "GET lessons.example/api/app/v1/resource/");
        if (resource != null && mLibrary.containsKey(resource)) {
            user(token);
            return mLibrary.get(resource);
        }
        String courseId = after(route, "GET lessons.example/api/app/v1/courses/");
        if (courseId != null) {
            user(token);
            for (Object course : mCourses) {
                if (map(course).get("id").toString().equals(courseId)) {
                    return Arrays.asList(course(map(course), true));
                }
            }
            throw new Failure(404, "rest_course_invalid_id", "Invalid course ID.");
        }
        String videoId = after(route, "GET api.vimeo.com/videos/");
        if (videoId != null) {
            if (!mVideos.containsKey(videoId)) {
                throw new Failure(404, "not_found", "The requested video couldn't be found.");
            }
            return mVideos.get(videoId);
        }
        String file = after(route, "GET lessons.example/files/");
        if (file != null && file.matches("[\\w.-]+\\.(png|pdf|mp3|mp4|html)")) {
            return new File(mHome, "files/placeholder" + file.substring(file.lastIndexOf('.')));
        }
        throw new Failure(404, "rest_no_route", "No route was found matching the URL and request method.");
    }

    private static String after(String route, String prefix) {
        return route.startsWith(prefix) && route.length() > prefix.length() ? route.substring(prefix.length()) : null;
    }

    // ---- users

    private Map<String, Object> user(String token) {
        String email = token == null ? null : mTokens.get(token);
        if (email == null) {
            throw new Failure(401, "invalid_token", "Invalid or expired token.");
        }
        return mUsers.get(email);
    }

    /** Issues a new token for the user and answers the profile the app stores. */
    private Map<String, Object> session(Map<String, Object> user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, (String) user.get("email"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token", token);
        reply.put("email", user.get("email"));
        reply.put("username", user.get("username"));
        reply.put("display_name", user.get("display_name"));
        reply.putAll(flags(user));
        return reply;
    }

    private static Map<String, Object> flags(Map<String, Object> user) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String key : new String[]{"lesson_subscribed", "library_subscribed", "npq_subscribed"}) {
            reply.put(key, user.get(key));
        }
        return reply;
    }

    private Map<String, Object> signUp(String email, String firstName, String password) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "invalid_email", "Please enter a valid e-mail address.");
        }
        if (password.length() < 6) {
            throw new Failure(400, "weak_password", "The password must have at least 6 characters.");
        }
        if (mUsers.containsKey(email)) {
            throw new Failure(409, "existing_user_email", "An account with this e-mail address already exists.");
        }
        String base = email.substring(0, email.indexOf('@')).replaceAll("[^\\w.-]", "");
        String username = base;
        for (int i = 2; usernameTaken(username); i++) {
            username = base + i;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("email", email);
        user.put("password", password);
        user.put("username", username);
        user.put("display_name", firstName.isEmpty() ? username : firstName);
        user.put("linked", new LinkedHashMap<String, Object>());
        user.put("lesson_subscribed", false);
        user.put("library_subscribed", false);
        user.put("npq_subscribed", false);
        mUsers.put(email, user);
        return session(user);
    }

    private boolean usernameTaken(String username) {
        for (Map<String, Object> user : mUsers.values()) {
            if (user.get("username").equals(username)) {
                return true;
            }
        }
        return false;
    }

    private static String provider(String network) {
        return "0".equals(network) ? PROVIDERS[0] : "1".equals(network) ? PROVIDERS[1] : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> linked(Map<String, Object> user) {
        return (Map<String, Object>) user.get("linked");
    }

    /** The account whose link for that provider holds this key (the provider's token). */
    private Map<String, Object> linkedUser(String provider, String key) {
        for (Map<String, Object> user : mUsers.values()) {
            if (provider != null && key != null && !key.isEmpty() && key.equals(linked(user).get(provider))) {
                return user;
            }
        }
        return null;
    }

    private void record(String kind, Map<String, String> p, Map<String, Object> user) {
        Map<String, String> entry = new LinkedHashMap<>(p);
        entry.put("kind", kind);
        entry.put("user", user == null ? "" : (String) user.get("email"));
        mRecords.add(entry);
    }

    private Map<String, Object> freeTime(Map<String, Object> user, String seconds) {
        String key = user.get("email") + " " + LocalDate.now();
        // Negative or unreadable reports count as 0, so time is never given back.
        long used = mSecondsUsed.getOrDefault(key, 0L) + Math.max(0, number(seconds, 0));
        mSecondsUsed.put(key, used);
        return object("seconds_left", Math.max(0, DAY_SECONDS - used));
    }

    private Map<String, Object> versionInfo(String versionCode) {
        long code = number(versionCode, -1);
        if (code < 0) {
            throw new Failure(400, "invalid_version", "version_code is required.");
        }
        int state = code < number(String.valueOf(mVersion.get("min_version")), 0) ? 2
                : code < number(String.valueOf(mVersion.get("latest_version")), 0) ? 1 : 0;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("update_state", state);
        reply.put("message", state == 2 ? mVersion.get("required_message") : state == 1 ? mVersion.get("update_message") : "");
        reply.put("is_current", true);
        return reply;
    }

    // ---- lessons

    /** A copy of the course; with lessons, each lesson's library ids become the items themselves. */
    private Map<String, Object> course(Map<String, Object> stored, boolean withLessons) {
        Map<String, Object> course = new LinkedHashMap<>(stored);
        List<Object> modules = new ArrayList<>();
        for (Object m : list(stored.get("modules"))) {
            Map<String, Object> module = new LinkedHashMap<>(map(m));
            module.remove("lessons");
            if (withLessons) {
                List<Object> lessons = new ArrayList<>();
                for (Object l : list(map(m).get("lessons"))) {
                    Map<String, Object> lesson = new LinkedHashMap<>(map(l));
                    for (String link : LESSON_LINKS) {
                        List<Object> items = new ArrayList<>();
                        for (Object id : list(lesson.get(link))) {
                            items.add(libraryItem(link, id));
                        }
                        lesson.put(link, items);
                    }
                    lessons.add(lesson);
                }
                module.put("lessons", lessons);
            }
            modules.add(module);
        }
        course.put("modules", modules);
        return course;
    }

    private Object libraryItem(String section, Object id) {
        for (Object item : list(mLibrary.get(section))) {
            if (map(item).get("id").equals(id)) {
                return item;
            }
        }
        throw new IllegalStateException("courses.json links missing " + section + " " + id);
    }

    private List<Object> searchList() {
        List<Object> courses = new ArrayList<>();
        for (Object c : mCourses) {
            List<Object> modules = new ArrayList<>();
            for (Object m : list(map(c).get("modules"))) {
                List<Object> lessons = new ArrayList<>();
                for (Object l : list(map(m).get("lessons"))) {
                    lessons.add(idTitle(map(l), null));
                }
                modules.add(idTitle(map(m), lessons));
            }
            courses.add(idTitle(map(c), modules));
        }
        return courses;
    }

    private static Map<String, Object> idTitle(Map<String, Object> item, List<Object> children) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", item.get("id"));
        reply.put("title", item.get("title"));
        if (children != null) {
            reply.put(item.containsKey("lessons") ? "lessons" : "modules", children);
        }
        return reply;
    }

    // ---- practice questions

    private List<Object> questions(Map<String, String> p) {
        List<Object> found = new ArrayList<>();
        if (p.containsKey("ids")) {
            for (String id : p.get("ids").split(",")) {
                Map<String, Object> question = question(number(id.trim(), -1));
                if (question != null) {
                    found.add(withCounts(question));
                }
            }
            return found;
        }
        // The mode is accepted as sent; it does not change which questions are chosen.
        List<Long> nursing = ids(p.get("nursing"));
        List<Long> hesi = ids(p.get("hesi"));
        List<Long> teas = ids(p.get("teas"));
        boolean any = nursing.isEmpty() && hesi.isEmpty() && teas.isEmpty();
        List<Object> matching = new ArrayList<>();
        for (Object q : mQuestions) {
            Map<String, Object> question = map(q);
            if (any || nursing.contains(category(question, "nursing")) || hesi.contains(category(question, "hesi"))
                    || teas.contains(category(question, "teas"))) {
                matching.add(question);
            }
        }
        long number = Math.max(1, number(p.get("number"), 20));
        long from = (Math.max(1, number(p.get("page"), 1)) - 1) * number;
        for (long i = from; i < Math.min(matching.size(), from + number); i++) {
            found.add(withCounts(map(matching.get((int) i))));
        }
        return found;
    }

    private static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        for (String id : (csv == null ? "" : csv).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(number(id.trim(), -1));
            }
        }
        return ids;
    }

    private Map<String, Object> question(long id) {
        for (Object q : mQuestions) {
            if (map(q).get("id").equals(id)) {
                return map(q);
            }
        }
        return null;
    }

    /** The question's category in a group ("nursing" reads "nursing-category"), or -1. */
    private static Long category(Map<String, Object> question, String group) {
        List<Object> ids = list(question.get(group + "-category"));
        return ids.isEmpty() ? -1L : (Long) ids.get(0);
    }

    /** A copy with the answer counts of all users and their comments, as the app reads them from acf. */
    private Map<String, Object> withCounts(Map<String, Object> stored) {
        int total = 0;
        int correct = 0;
        StringBuilder comments = new StringBuilder();
        for (Map<String, Object> answer : mAnswers) {
            if (answer.get("questionId").equals(stored.get("id"))) {
                total++;
                correct += Boolean.TRUE.equals(answer.get("isCorrect")) ? 1 : 0;
                Object comment = answer.get("comment");
                if (comment != null && !comment.toString().trim().isEmpty()) {
                    comments.append(comments.length() > 0 ? "<br />" : "").append(comment.toString().trim());
                }
            }
        }
        Map<String, Object> acf = new LinkedHashMap<>(map(stored.get("acf")));
        acf.put("correct answers", String.valueOf(correct));
        acf.put("total answers", String.valueOf(total));
        acf.put("percentright", String.valueOf(total == 0 ? 0 : Math.round(correct * 1000.0 / total) / 10.0));
        acf.put("quiz comment", comments.toString());
        Map<String, Object> question = new LinkedHashMap<>(stored);
        question.put("acf", acf);
        return question;
    }

    /** Reads questions[i][...] for i = 0, 1, ... until one is missing; unknown question ids are skipped. */
    private void storeAnswers(Map<String, Object> user, Map<String, String> p) {
        for (int i = 0; p.containsKey("questions[" + i + "][questionId]"); i++) {
            String prefix = "questions[" + i + "]";
            long id = number(p.get(prefix + "[questionId]"), -1);
            if (question(id) == null) {
                continue;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("email", user.get("email"));
            answer.put("questionId", id);
            answer.put("isCorrect", "true".equals(p.get(prefix + "[isCorrect]")));
            answer.put("feedback", number(p.get(prefix + "[feedback]"), 0));
            answer.put("comment", p.get(prefix + "[comment]"));
            mAnswers.add(answer);
        }
    }

    /** Counts of the user's stored answers: overall with the rank by correct answers, and per category. */
    private Map<String, Object> stats(Map<String, Object> user) {
        Map<String, int[]> totals = new HashMap<>();
        for (String email : mUsers.keySet()) {
            totals.put(email, new int[2]);
        }
        for (Map<String, Object> answer : mAnswers) {
            int[] t = totals.get(answer.get("email"));
            t[0]++;
            t[1] += Boolean.TRUE.equals(answer.get("isCorrect")) ? 1 : 0;
        }
        int[] mine = totals.get(user.get("email"));
        int rank = 1;
        for (int[] t : totals.values()) {
            rank += t[1] > mine[1] ? 1 : 0;
        }
        Map<String, Object> global = new LinkedHashMap<>();
        global.put("global_rank", rank);
        global.put("total_users", mUsers.size());
        global.put("all_attempted", mine[0]);
        global.put("all_correct", mine[1]);
        global.put("all_percent", mine[0] == 0 ? 0 : mine[1] * 100 / mine[0]);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("rank", global);
        for (String group : GROUPS) {
            List<Object> rows = new ArrayList<>();
            for (Object c : list(mCategories.get(group))) {
                Map<String, Object> category = map(c);
                int attempted = 0;
                int correct = 0;
                for (Map<String, Object> answer : mAnswers) {
                    if (answer.get("email").equals(user.get("email"))
                            && category(question((Long) answer.get("questionId")), group).equals(category.get("id"))) {
                        attempted++;
                        correct += Boolean.TRUE.equals(answer.get("isCorrect")) ? 1 : 0;
                    }
                }
                // Nursing rows use long key names, the other groups short ones (CategoryStat).
                String prefix = group.equals("nursing") ? "category_" : "cat";
                String id = group.equals("nursing") ? "category_id" : "catid";
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(id, category.get("id"));
                row.put(prefix + "name", category.get("name"));
                row.put(prefix + "slug", category.get("slug"));
                row.put("attempted", attempted);
                row.put("correct", correct);
                row.put("percent", attempted == 0 ? 0 : correct * 100 / attempted);
                row.put("icon", object("url", category.get("icon")));
                rows.add(row);
            }
            reply.put(group, rows);
        }
        return reply;
    }

    // ---- small helpers

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    private static Map<String, Object> object(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, value);
        return reply;
    }

    private static long number(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
