/*
 * Lists the CBP admin operations with the URL path of each; CbpServer picks the operation whose
 * path ends the request path, so no path may be a suffix of another.
 */
package kd.ai.cbp.entity.service;

/**
 * CBP后台操作及其路径
 */
public enum OPERATE {
    GET_TOKEN("/api/token"),
    ADD_SKILL2ROBOT("/api/robot/skill/add"),
    GET_ROBOT("/api/robot/get"),
    SAVE_XIAOK_CONFIG("/api/robot/config/save"),
    ADD_QUESTIONGROUP("/api/questiongroup/add"),
    GET_ROBOTLOG("/api/robot/log"),
    GET_SKILLLOG("/api/skill/log"),
    GET_SKILLTOKEN("/api/skill/token");

    private final String pathUrl;

    OPERATE(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public String getPathUrl() {
        return pathUrl;
    }
}
