/*
 * Reply with a type tag and a payload: "text" carries a String and "selects" a SelectsModel, and
 * the private constructor keeps tag and payload matched through the two factories.
 */
package kd.ai.cbp.model;

/**
 * 回复
 */
public class ResponseModel {

    public final String type;
    public final Object data;

    private ResponseModel(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ResponseModel createTextResponse(String text) {
        return new ResponseModel("text", text);
    }

    public static ResponseModel createSelectsResponse(SelectsModel selects) {
        return new ResponseModel("selects", selects);
    }
}
