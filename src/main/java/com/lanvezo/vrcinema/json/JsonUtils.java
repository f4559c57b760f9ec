/*
 * Turns JSON response text into a BestvHttpResponseParsed holding a code, an error text, a data
 * node and the root node. The code comes from the top-level "code", else from an "errorcode"
 * anywhere in the tree, else -1. The error text comes from "error", else "message", else a fixed
 * fallback. Data comes from the first "data" found at any depth. Only code 0 keeps the data node
 * and clears the error.
 */
package com.lanvezo.vrcinema.json;

import com.lanvezo.vrcinema.bean.BestvHttpResponseParsed;
import com.lanvezo.vrcinema.util.StringTool;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils
{
    public static BestvHttpResponseParsed parseHttpResponse(String jsonResult){
        BestvHttpResponseParsed parsedResult = new BestvHttpResponseParsed();
        // Empty input never reaches Jackson; it yields code -1 with no nodes.
        if(StringTool.isEmpty(jsonResult)){
            parsedResult.setCode(-1);
            parsedResult.setError("jsonResult is null");
            parsedResult.setDataNode(null);
            parsedResult.setRootNode(null);
        }else{
            ObjectMapper objectMapper = new ObjectMapper();
            try {
            	JsonNode rootNode = objectMapper.readTree(jsonResult);
            	int code;
            	String error;
            	JsonNode dataNode;
            	// Only the top-level "code" counts; one nested inside data is the data's own.
            	if(rootNode.get("code") == null){
            		code = -1;
            	}else{
            		code = rootNode.get("code").asInt();
            	}
            	
            	// findValue searches the whole tree, so an "error" nested inside data can be
            	// picked up here.
            	if(rootNode.findValue("error") == null){
            		error = "接口错误";
            	}else{
            		error = rootNode.findValue("error").asText();
            	}
            	
            	if(rootNode.findValue("data") == null){
            		dataNode = null;
            	}else{
            		dataNode = rootNode.findValue("data");
            	}
                
                // Fallback example: {"errorcode":5,"message":"bad"} gives code 5 and error "bad".
                if(rootNode.get("code") == null){
            		if(rootNode.findValue("errorcode") == null){
                		code = -1;
                	}else{
                		code = rootNode.findValue("errorcode").asInt();
                	}
            	}
            	
            	if(rootNode.findValue("error") == null){
            		if(rootNode.findValue("message") == null){
                		error = "接口错误";
                	}else{
                		error = rootNode.findValue("message").asText();
                	}
            	}
            	
                if(code == 0){
                	parsedResult.setCode(code);
                    parsedResult.setError(null);
                    parsedResult.setDataNode(dataNode);
                    parsedResult.setRootNode(rootNode);
                }else{
                	parsedResult.setCode(code);
                    parsedResult.setError(error);
                    parsedResult.setDataNode(null);
                    parsedResult.setRootNode(rootNode);            	
                }
            } catch (Exception e) {
                e.printStackTrace();
                parsedResult.setCode(-1);
                parsedResult.setError("JSON解析异常");
                parsedResult.setDataNode(null);
                parsedResult.setRootNode(null);
            } 
        }
        return parsedResult;
    }
}
