/*
 * Declares the two CBP lookups, the server host and the access token, each taking a test flag.
 */
package kd.ai.cbp.mservice;

import kd.ai.cbp.exception.CbpException;

/**
 * 定义CBP没固定的方法
 * @Classname CbpContext
 */
public interface CbpContext {

    String getHost(boolean isTest) throws CbpException;

    String getAccessToken(boolean isTest) throws Exception;
}
