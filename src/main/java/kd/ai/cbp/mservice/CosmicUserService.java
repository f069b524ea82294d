/*
 * One call that turns a parameter map into a JSON reply object.
 */
package kd.ai.cbp.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * @Classname CosmicUserService
 */
public interface CosmicUserService {

    JSONObject doAiCommand(Map<String,Object> params);
}
