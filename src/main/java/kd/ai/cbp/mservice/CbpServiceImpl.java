/*
 * Wraps calls to the CBP AI service for the current account and tenant, passing most of the work
 * to CbpInfoUtil. Requests go through adminOperate, which parses the JSON parameters and splits
 * any path out of the configured host. It then requires a nonzero robot id, attaches an access
 * token and adds operation-specific fields before posting. Access tokens are cached in the "cbp"
 * app cache for two hours, and skill tokens in a distributed cache. Fetching either token calls
 * adminOperate back, inside a block synchronized on the service instance.
 */
package kd.ai.cbp.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.ai.cbp.entity.service.OPERATE;
import kd.ai.cbp.exception.CbpCode;
import kd.ai.cbp.exception.CbpException;
import kd.ai.cbp.util.CbpInfoUtil;
import kd.ai.cbp.util.CbpUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * cbp服务
 * @Classname CbpServiceImpl
 */
public class CbpServiceImpl implements CbpService,CbpContext {

    private static final Log logger = LogFactory.getLog(CbpServiceImpl.class);
    /**
     * Holds skill tokens keyed by account, tenant and skill number; access tokens use the "cbp"
     * app cache instead.
     */
    private final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * 判断当前空间是否已初始化
     */
    public boolean isLittleKInit(String accountId, String tenantId) {
        return CbpInfoUtil.isInit(accountId, tenantId);
    }

    /**
     * 创建会话，使用公共参数中的appid与密钥
     */
    public String newSession(String openId) throws IOException, CbpException {
        return CbpInfoUtil.newSession(CbpInfoUtil.getPublicParam("aiappid"), CbpInfoUtil.getPublicParam("aiprivatekey"), openId);
    }

    /**
     * Takes caller-supplied app id and key, and the argument order differs from
     * CbpInfoUtil.newSession, which takes openId last.
     */
    public String newSession(String openId, String appId, String appKey) throws IOException, CbpException {
        return CbpInfoUtil.newSession(appId, appKey,openId);
    }

    /**
     * 获取服务器地址
     */
    @Override
    public String getHost(boolean isTest){
        // The isTest flag does not change the result here.
        String host = CbpInfoUtil.getAIHost();
        //去掉结尾的/符号
        if(host.endsWith("/"))
            host = host.substring(0,host.length() - 1);
        return host;
    }

    /**
     * 获取access_token，缓存中存在且未过期时直接使用缓存
     */
    @Override
    public String getAccessToken(boolean isTest){
        RequestContext ctx = RequestContext.get();
        String accountId = ctx.getAccountId();
        String tenantId = ctx.getTenantId();
        IAppCache cbpCache = AppCache.get("cbp");
        // Keys are per account and tenant: account a1 and tenant t1 give "cbp.accessToken:a1:t1"
        // and "cbp.accessToken:a1:t1:time", and the second holds the expiry as epoch milliseconds.
        String accessTokenKey = "cbp.accessToken:" + accountId + ':' + tenantId;
        String accessTokenExpireTimeKey = accessTokenKey + ":time";
        Long time = cbpCache.get(accessTokenExpireTimeKey, Long.class);
        // A missing expiry counts as 0, which is in the past, so the token is fetched again.
        time = time == null ? 0L : time;
        String accessToken = cbpCache.get(accessTokenKey,String.class);

        //如果存在，并且尚未过期，则使用该accessToken
        if(time - System.currentTimeMillis() > 0 && !StringUtils.isEmpty(accessToken))
            return accessToken;

        //当不存在或者过期
        synchronized (this) {
            //获取accessToken
            String operateObj = OPERATE.GET_TOKEN.name();
            // Only one refresh runs at a time per service instance, and the cache is not read
            // again inside the lock, so each waiting thread still fetches its own token.
            Map<String, String> param = CbpInfoUtil.getCQUserMap();
            // Passing GET_TOKEN makes adminOperate skip getAccessToken, which would otherwise call
            // back into this method.
            String result = adminOperate(operateObj, JSON.toJSONString(param), isTest);
            String rsPath = "$.data.accessToken";
            // A response without data.accessToken raises CbpException with the raw response in its
            // message.
            if (!JSONPath.contains(result, rsPath))
                throw new CbpException(CbpCode.REQUEST_FAIL, operateObj + "fail!" + result);
            accessToken = (String) JSONPath.read(result, rsPath);
            //写入缓存，时间设置为两个小时
            cbpCache.put(accessTokenKey, accessToken);
            // The expiry is the current time plus 7,200,000 ms (two hours), and each call compares
            // it against the clock.
            cbpCache.put(accessTokenExpireTimeKey, System.currentTimeMillis() + 1000 * 60 * 60 * 2);
        }
        return accessToken;
    }

    /**
     * 后台操作
     */
    public String adminOperate(String operateObj, String params){
        return adminOperate(operateObj, params, false);
    }
    /**
     * Returns error text instead of throwing for bad JSON, a literal null body or a missing robot
     * id, so callers must inspect the returned string.
     */
    public String adminOperate(String operateObj, String params,boolean isTest){
        // valueOf throws IllegalArgumentException for an unknown operation name.
        OPERATE operate = OPERATE.valueOf(operateObj);
        JSONObject jsonObject;
        try {
            // Empty params become an empty object, while the JSON text "null" parses to null and
            // is rejected below.
            jsonObject = StringUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);
        } catch (Exception e) {
            String msg = "入参格式不对："+e.getMessage();
            logger.error("入参格式不对",e);
            return msg;
        }
        if(jsonObject ==null)
            return "入参不应该为null";

        //uri
        String host = getHost(isTest);
        String pureHost = host;
        String purePath = operate.getPathUrl();
        //匹配host中的path
        int sepIndex = host.indexOf('/',10);
        if(sepIndex != -1){
            pureHost = host.substring(0,sepIndex);
            purePath = host.substring(sepIndex) + purePath;
        }

        //当前robotId
        Long robotId = CbpInfoUtil.getRobotId();
        // A null or zero robot id means the space is not initialized, and CbpUtil.buildErr builds
        // the reply with code -200.
        if(robotId == null || robotId.equals(0L))
            return CbpUtil.buildErr(-200,"cbp is not init now");

        String accessToken = "";
        // GET_TOKEN is posted with an empty token because it is the call that obtains one.
        if(operate != OPERATE.GET_TOKEN)
            accessToken = getAccessToken(isTest);

        //一部分参数需要额外处理
        switch (operate){
            case ADD_SKILL2ROBOT:
            case GET_ROBOTLOG:
            case GET_SKILLLOG:
            case SAVE_XIAOK_CONFIG:
                //添加robotId
                jsonObject.put("robotId",robotId);
                break;
            // GET_ROBOT expects the robot id under the key id rather than robotId.
            case GET_ROBOT:
                //添加robotId 注意机器人查询参数id
                jsonObject.put("id",robotId);
                break;
            case GET_SKILLTOKEN:
                //如果存在refresh则强制刷新
                if(jsonObject.containsKey("refresh")){
                    String skillNumber = jsonObject.getString("skillNumber");
                    String secret = jsonObject.getString("secret");
                    boolean refresh = jsonObject.getBooleanValue("refresh");
                    jsonObject.remove("secret");
                    jsonObject.remove("skillNumber");
                    jsonObject.remove("refresh");
                    return getSkillToken(skillNumber,secret,refresh,isTest);
                }
                //添加robotId
                jsonObject.put("robotId",robotId);
                break;
            case ADD_QUESTIONGROUP:
                //将传入的id作为第三方id
                if(JSONPath.contains(params, "$.obj.id")){
                    //补上第三方id，去掉id
                    JSONPath.set(jsonObject,"$obj.thirdId",JSONPath.read(params, "$.obj.id"));
                    JSONPath.set(jsonObject,"$obj.id",null);
                }
        }
        return CbpInfoUtil.postCbp(pureHost,purePath, accessToken, jsonObject.toJSONString());
    }

    /**
     * Returns the cached skill token unless refresh is set or none is cached; otherwise it signs a
     * new GET_SKILLTOKEN request.
     */
    public String getSkillToken(String skillNumber, String secret, boolean refresh, boolean isTest) {
        RequestContext ctx = RequestContext.get();
        String accountId = ctx.getAccountId();
        String tenantId = ctx.getTenantId();
        // The skill number is appended to the key, as in "cbp.skillToken:a1:t1:S01".
        String skillTokenKey = "cbp.skillToken:" + accountId + ':' + tenantId + ":" + skillNumber;
        //尝试从缓存中获取
        String skillToken = cache.get(skillTokenKey);
        if(!StringUtils.isEmpty(skillToken) && !refresh)
            return skillToken;
        synchronized (this){

            //获取skillToken
            String operateObj = OPERATE.GET_SKILLTOKEN.name();
            Map<String, Object> param = new HashMap<>();
            //时间戳
            long ts = System.currentTimeMillis();
            //nonce = sha256(skillNumber + secret + ts)
            String nonce = Hashing.sha256()
                    .hashString(skillNumber + secret + ts, Charsets.UTF_8)
                    .toString();

            param.put("skillNumber",skillNumber);
            param.put("nonce",nonce);
            param.put("ts",ts);

            String result = adminOperate(operateObj, JSON.toJSONString(param), isTest);
            // Unlike the access token, the skill token is read from the top-level skillToken
            // field.
            String rsPath = "$.skillToken";
            if (!JSONPath.contains(result, rsPath))
                throw new CbpException(CbpCode.REQUEST_FAIL, operateObj + "fail!" + result);

            // The new token is cached so later calls without refresh can reuse it.
            skillToken = (String) JSONPath.read(result, rsPath);
            //写入缓存
            cache.put(skillTokenKey, skillToken, 432000);
        }
        return skillToken;
    }

    /**
     * 获取h5对应的URL地址,如果失败抛出异常
     */
    public String getH5Url(String scene, String thirdAppId, String thirdPwd) throws IOException {
        return CbpInfoUtil.getH5Url(scene, thirdAppId, thirdPwd, null);
    }

    /**
     * 获取当前空间对应的robotId
     */
    public Long getRobotId() {
        return CbpInfoUtil.getRobotId();
    }
}
