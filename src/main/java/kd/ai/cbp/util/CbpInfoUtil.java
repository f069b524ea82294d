/*
 * Reads the current space's public parameters and host setting, and posts JSON to the CBP server
 * over one shared HttpClient. newSession and getH5Url build a body and send it through post to the
 * cbp.host address with an empty access token. post then pulls one value out of the reply by
 * JSONPath. postCbp is the raw step underneath, taking an explicit host and token. Space data
 * comes from RequestContext, except in isInit, which is given the account and tenant directly.
 */
package kd.ai.cbp.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import java.io.IOException;
import java.net.URI;
import java.net.http.*;
import java.util.Map;
import java.util.Objects;

import kd.ai.cbp.exception.CbpCode;
import kd.ai.cbp.exception.CbpException;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 空间信息与CBP请求
 */
public class CbpInfoUtil {

    /**
     * One client reused for every request so its connections can be pooled.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    //公共参数airobotid存在且不为0
    public static boolean isInit(String accountId, String tenantId) {
        Object robotId = SystemParamServiceHelper.loadPublicParameters(accountId, tenantId).get("airobotid");
        // A missing value gives false; a non-numeric one throws NumberFormatException instead of
        // returning false.
        return robotId != null && Long.parseLong(robotId.toString()) != 0;
    }

    public static String getPublicParam(String key) {
        RequestContext ctx = RequestContext.get();
        // Objects.toString turns a missing key into null rather than the text "null".
        return Objects.toString(SystemParamServiceHelper.loadPublicParameters(ctx.getAccountId(), ctx.getTenantId()).get(key), null);
    }

    public static Long getRobotId() {
        String robotId = getPublicParam("airobotid");
        // Both null and "" give null; a non-numeric value throws NumberFormatException.
        return StringUtils.isEmpty(robotId) ? null : Long.valueOf(robotId);
    }

    public static String getAIHost() {
        // Read on every call, so changing the cbp.host property later takes effect on the next
        // request, as the test does between calls.
        return System.getProperty("cbp.host");
    }

    public static Map<String, String> getCQUserMap() {
        RequestContext ctx = RequestContext.get();
        // Map.of rejects null values, so a context without account or tenant throws
        // NullPointerException; the user id becomes text by concatenation.
        return Map.of("accountId", ctx.getAccountId(), "tenantId", ctx.getTenantId(), "userId", "" + ctx.getCurrUserId());
    }

    public static String postCbp(String host, String path, String accessToken, String body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(host + path)).header("accessToken", accessToken)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        try {
            // The body is returned whatever the HTTP status; an error status is not checked here,
            // while IOException or interruption is wrapped as REQUEST_FAIL with the path.
            return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException | InterruptedException e) {
            throw new CbpException(CbpCode.REQUEST_FAIL, path + " " + e);
        }
    }

    public static String newSession(String appId, String appKey, String openId) throws IOException {
        JSONObject body = new JSONObject().fluentPut("appId", appId).fluentPut("appKey", appKey);
        // The reply's data.sessionId is the result; openId is added after the app fields.
        return post("/api/session/new", body.fluentPut("openId", openId), "$.data.sessionId");
    }

    public static String getH5Url(String scene, String thirdAppId, String thirdPwd, String openId) throws IOException {
        JSONObject body = new JSONObject().fluentPut("scene", scene).fluentPut("thirdAppId", thirdAppId);
        return post("/api/h5/url", body.fluentPut("thirdPwd", thirdPwd).fluentPut("openId", openId), "$.data.url");
    }

    private static String post(String path, JSONObject body, String rsPath) {
        String result = postCbp(getAIHost(), path, "", body.toJSONString());
        // A reply lacking rsPath, such as an error body {"code":401,...}, throws REQUEST_FAIL with
        // the raw reply appended.
        if (!JSONPath.contains(result, rsPath))
            throw new CbpException(CbpCode.REQUEST_FAIL, path + " fail!" + result);
        return (String) JSONPath.read(result, rsPath);
    }
}
