/*
 * Stand-in for the SDK's backend server (activation, login, real-name, phone binding, orders,
 * reports), running on 127.0.0.1 for the start example and tests. Everything is kept in memory and
 * every answer is computed from the request.
 */
package com.meltavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class SdkServer {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    private static final class User {
        final String id;
        final String name;
        volatile Integer age;
        volatile String phone;

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private record Order(String no, String money, String proName, String payType, boolean paid) {
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private final AtomicLong nextOrderNo = new AtomicLong(1000001);
    private final Map<String, User> usersByKey = new ConcurrentHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean paid;

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static SdkServer start() {
        try {
            return new SdkServer();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the SDK stand-in server", e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String codeFor(String phone) {
        return phone == null ? null : codes.get(phone);
    }

    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
            }
            paths.add(path);
            lastParams.put(path, Collections.unmodifiableMap(form));
            JSONObject answer;
            try {
                answer = answer(path, form);
            } catch (Exception e) {
                answer = fail(e.toString());
            }
            if (answer == null) {
                send(exchange, 404, "{\"state\":0,\"msg\":\"not found\"}");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/api/active":
                if (field(form, "appid").isEmpty() || field(form, "deviceId").isEmpty()) {
                    return fail("appid和deviceId不能为空");
                }
                return ok(new JSONObject().put("deviceId", field(form, "deviceId")).put("appid", field(form, "appid")));
            case "/api/login": {
                if (field(form, "deviceId").isEmpty()) {
                    return fail("deviceId不能为空");
                }
                User user = userFor("device:" + field(form, "deviceId"), "guest");
                return ok(new JSONObject().put("token", newToken(user)).put("userid", user.id)
                        .put("userName", user.name));
            }
            case "/api/check/user": {
                if (field(form, "uid").isEmpty() || field(form, "session").isEmpty()) {
                    return fail("uid和session不能为空");
                }
                User user = userFor("mi:" + field(form, "uid"), "mi");
                Integer age = user.age;
                return ok(new JSONObject().put("token", newToken(user)).put("userid", user.id)
                        .put("appid", field(form, "appid")).put("age", age == null ? 0 : age));
            }
            case "/api/judgeRealNameAuth": {
                User user = usersById.get(field(form, "userId"));
                Integer age = user == null ? null : user.age;
                if (age != null) {
                    return new JSONObject().put("errCode", 1).put("realNameAuth", 0).put("age", age);
                }
                return user == null ? err("用户不存在").put("realNameAuth", 0)
                        : new JSONObject().put("errCode", 1).put("realNameAuth", 1).put("msg", "未实名认证");
            }
            case "/api/realNameNew": {
                User user = usersById.get(field(form, "userId"));
                if (user == null) {
                    return err("用户不存在");
                }
                if (field(form, "name").trim().isEmpty()) {
                    return err("姓名不能为空");
                }
                Integer age = ageOf(field(form, "idCard").trim());
                if (age == null) {
                    return err("身份证号码有误");
                }
                user.age = age;
                return new JSONObject().put("errCode", 1).put("age", age).put("msg", "认证成功");
            }
            case "/api/getPayParams": {
                if (!usersByToken.containsKey(field(form, "token"))) {
                    return fail("未登录");
                }
                Order o = newOrder(field(form, "money"), field(form, "proName"), field(form, "payType"), false);
                String payData = "orderNo=" + enc(o.no()) + "&money=" + enc(o.money())
                        + "&proName=" + enc(o.proName());
                return ok(new JSONObject().put("orderNo", o.no()).put("payData", payData));
            }
            case "/alipay/tradeQuery": {
                Order o = orders.get(field(form, "outTradeNo"));
                return o == null ? fail("订单不存在")
                        : ok(new JSONObject().put("orderNo", o.no()).put("paid", o.paid()));
            }
            case "/api/pay/order": {
                if (!usersByToken.containsKey(field(form, "token")) && !"1".equals(field(form, "nologin"))) {
                    return fail("未登录");
                }
                Order o = newOrder(field(form, "money"), field(form, "customStr"), field(form, "ptype"), false);
                return ok(new JSONObject().put("payType", o.payType()).put("changeId", o.no()));
            }
            case "/api/pay": {
                if (!usersByToken.containsKey(field(form, "token")) && !"1".equals(field(form, "noLogin"))) {
                    return fail("未登录");
                }
                Order o = newOrder(field(form, "money"), field(form, "productName"), "", paid);
                return ok(new JSONObject().put("orderNo", o.no()).put("payStatus", o.paid() ? 1 : 0));
            }
            case "/api/phone/code": {
                String phone = field(form, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号格式错误");
                }
                synchronized (codes) {
                    String code;
                    do {
                        code = String.format("%06d", random.nextInt(1_000_000));
                    } while (codes.containsValue(code));
                    codes.put(phone, code);
                }
                return new JSONObject().put("state", 1).put("msg", "验证码已发送");
            }
            case "/api/phone/bind": {
                String phone = field(form, "phone");
                String code = field(form, "code");
                if (code.isEmpty() || !codes.remove(phone, code)) {
                    return fail("验证码错误");
                }
                User user = usersByToken.getOrDefault(field(form, "token"), usersById.get(field(form, "userId")));
                if (user != null) {
                    user.phone = phone;
                }
                String userId = user != null ? user.id : field(form, "userId");
                return ok(new JSONObject().put("phone", phone).put("userid", userId));
            }
            case "/api/report":
                if (field(form, "type").isEmpty()) {
                    return fail("type不能为空");
                }
                reports.add(form);
                return new JSONObject().put("state", 1);
            default:
                return null;
        }
    }

    private User userFor(String key, String namePrefix) {
        return usersByKey.computeIfAbsent(key, k -> {
            String id = String.valueOf(nextUserId.getAndIncrement());
            User user = new User(id, namePrefix + id);
            usersById.put(id, user);
            return user;
        });
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    private Order newOrder(String money, String proName, String payType, boolean paid) {
        Order o = new Order(String.valueOf(nextOrderNo.getAndIncrement()), money, proName, payType, paid);
        orders.put(o.no(), o);
        return o;
    }

    /** Age in whole years for a valid 18-character mainland ID number, else null. */
    private static Integer ageOf(String id) {
        if (id.length() != 18 || !id.substring(0, 17).chars().allMatch(c -> c >= '0' && c <= '9')) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (ID_CHECKS.charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeException e) {
            return null;
        }
        LocalDate today = LocalDate.now();
        return birth.isAfter(today) ? null : Period.between(birth, today).getYears();
    }

    private static String field(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("state", 1).put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("state", 0).put("msg", msg);
    }

    private static JSONObject err(String msg) throws JSONException {
        return new JSONObject().put("errCode", 0).put("msg", msg);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                String key = eq < 0 ? pair : pair.substring(0, eq);
                into.put(decode(key), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
