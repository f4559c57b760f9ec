package com.lanvezo.vrcinema.bean;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Filled by TaskUtil.doTaskInBackground: the server's error code (0 when there is none), its
 * message, the "data" node and the whole answer.
 */
public class TaskResult {

    private int errorCode = 0;
    private String errorMsg;
    private Object data;
    private JsonNode rootNode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public JsonNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(JsonNode rootNode) {
        this.rootNode = rootNode;
    }
}
