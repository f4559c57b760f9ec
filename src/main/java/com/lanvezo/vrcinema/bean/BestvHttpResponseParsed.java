/*
 * Holds the parsed envelope. Code and error come out as values, while dataNode and rootNode keep
 * the Jackson trees so callers can read fields that have no getter here.
 */
package com.lanvezo.vrcinema.bean;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The server's JSON envelope as JsonUtils reads it: code, error, data and root nodes.
 */
public class BestvHttpResponseParsed {

    private int code;
    private String error;
    private JsonNode dataNode;
    private JsonNode rootNode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public JsonNode getDataNode() {
        return dataNode;
    }

    public void setDataNode(JsonNode dataNode) {
        this.dataNode = dataNode;
    }

    public JsonNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(JsonNode rootNode) {
        this.rootNode = rootNode;
    }
}
