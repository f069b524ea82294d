/*
 * Contract of the CBP service: checking whether a space's robot is set up, opening chat sessions,
 * running admin operations named by text, fetching skill tokens and H5 page URLs, and reading the
 * robot id.
 */
package kd.ai.cbp.mservice;

import java.io.IOException;

import kd.ai.cbp.exception.CbpException;

/**
 * cbp服务
 * @Classname CbpService
 */
public interface CbpService {

    boolean isLittleKInit(String accountId, String tenantId);

    String newSession(String openId) throws IOException, CbpException;

    String newSession(String openId, String appId, String appKey) throws IOException, CbpException;

    String adminOperate(String operateObj, String params);

    String adminOperate(String operateObj, String params, boolean isTest);

    String getSkillToken(String skillNumber, String secret, boolean refresh, boolean isTest);

    String getH5Url(String scene, String thirdAppId, String thirdPwd) throws IOException;

    Long getRobotId();
}
