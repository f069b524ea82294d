/*
 * Static helper for error replies in the {code,msg} shape; CbpServer reports its failures through
 * it.
 */
package kd.ai.cbp.util;

import com.alibaba.fastjson.JSONObject;

public class CbpUtil {

    /**
     * 错误结果 {"code":code,"msg":msg}
     */
    public static String buildErr(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).toJSONString();
    }
}
