// CBP server stand-in (the AI robot platform "little K"): the calls of CbpInfoUtil, in memory.
package cbpserver;

import com.alibaba.fastjson.*;
import com.google.common.hash.Hashing;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static kd.ai.cbp.entity.service.OPERATE.*;
import static kd.ai.cbp.util.CbpUtil.buildErr;

public class CbpServer {

    private Map<String, String> apps;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONObject> robots = new HashMap<>();
    private final Map<String, JSONArray> logs = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();

    public static HttpServer start(int port, Map<String, String> apps) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CbpServer cbp = new CbpServer();
        cbp.apps = apps;
        server.createContext("/", ex -> {
            String answer;
            try {
                answer = cbp.answer(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("accessToken"),
                        JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), UTF_8)), "http://" + ex.getRequestHeaders().getFirst("Host"));
            } catch (Exception e) {
                answer = buildErr(400, e.toString());
            }
            byte[] bytes = answer.getBytes(UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> apps = new HashMap<>();
        for (String app : Arrays.copyOfRange(args, 1, args.length))
            apps.put(app.split("=")[0], app.split("=")[1]);
        System.out.println("CBP server stand-in on " + start(Integer.parseInt(args[0]), apps).getAddress());
    }

    private String answer(String path, String accessToken, JSONObject in, String address) {
        String id = UUID.randomUUID().toString();
        boolean session = path.endsWith("/api/session/new");
        if (session || path.endsWith("/api/h5/url")) {
            String appKey = apps.get(in.getString(session ? "appId" : "thirdAppId"));
            if (appKey == null || !appKey.equals(in.getString(session ? "appKey" : "thirdPwd")))
                return buildErr(401, "wrong app key");
            return ok(session ? Map.of("sessionId", id)
                    : Map.of("url", address + "/h5?scene=" + URLEncoder.encode(in.getString("scene"), UTF_8) + "&token=" + id));
        }
        var operate = Arrays.stream(values()).filter(o -> path.endsWith(o.getPathUrl())).findAny().orElseThrow();
        if (operate == GET_TOKEN) {
            if (in.get("accountId") == null)
                return buildErr(400, "accountId missing");
            tokens.add(id);
            return ok(Map.of("accessToken", id));
        }
        if (!tokens.contains(accessToken))
            return buildErr(401, "unknown accessToken");
        if (operate == ADD_QUESTIONGROUP)
            return ok(in.getJSONObject("obj").fluentPut("id", id));
        String robotId = in.getString(operate == GET_ROBOT ? "id" : "robotId");
        JSONObject robot = robots.computeIfAbsent(robotId, k -> JSON.parseObject("{skills:{},config:{}}").fluentPut("id", k));
        JSONArray log = logs.computeIfAbsent(robotId, k -> new JSONArray());
        if (operate == SAVE_XIAOK_CONFIG || operate == ADD_SKILL2ROBOT || operate == GET_SKILLTOKEN)
            log.add(new JSONObject().fluentPut("operate", operate.name()).fluentPut("params", in));
        String skillNumber = in.getString("skillNumber");
        switch (operate) {
            case GET_ROBOT:
                return ok(robot);
            case GET_ROBOTLOG:
                return ok(log);
            case SAVE_XIAOK_CONFIG:
                return ok(robot.fluentPut("config", in).get("config"));
            case GET_SKILLLOG:
                return ok(log.stream().filter(e -> skillNumber.equals(JSONPath.eval(e, "$.params.skillNumber"))).toArray());
        }
        if (skillNumber == null)
            return buildErr(400, "skillNumber missing");
        if (operate == ADD_SKILL2ROBOT) {
            robot.getJSONObject("skills").put(skillNumber, in);
            secrets.put(robotId + '/' + skillNumber, id);
            return ok(Map.of("skillNumber", skillNumber, "secret", id));
        }
        String secret = secrets.get(robotId + '/' + skillNumber);
        String nonce = Hashing.sha256().hashString(skillNumber + secret + in.getString("ts"), UTF_8).toString();
        if (secret == null || !nonce.equals(in.getString("nonce")))
            return buildErr(403, "wrong nonce");
        return new JSONObject().fluentPut("code", 0).fluentPut("skillToken", id).toJSONString();
    }

    private static String ok(Object data) {
        return new JSONObject().fluentPut("code", 0).fluentPut("data", data).toJSONString();
    }
}
