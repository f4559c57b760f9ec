/*
 * Pins how JsonUtils.parseHttpResponse maps a response body to code, error, root node and data
 * node. "errorcode" and "message" are accepted in place of "code" and "error". Empty, broken or
 * codeless input yields -1 with an error text.
 */
package com.lanvezo.vrcinema.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvezo.vrcinema.bean.BestvHttpResponseParsed;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void successCarriesDataAndNoError() {
        BestvHttpResponseParsed p = JsonUtils.parseHttpResponse("{\"code\":0,\"error\":\"\",\"data\":{\"a\":1}}");
        assertEquals(0, p.getCode());
        // On success an empty "error" comes back as null.
        assertNull(p.getError());
        assertEquals(1, p.getDataNode().findValue("a").asInt());
    }

    @Test
    public void failureKeepsRootButDropsData() {
        BestvHttpResponseParsed p = JsonUtils.parseHttpResponse("{\"code\":20003,\"error\":\"bad\",\"data\":{}}");
        assertEquals(20003, p.getCode());
        assertEquals("bad", p.getError());
        // With a nonzero code the data node is null, but the root node keeps the whole answer.
        assertNull(p.getDataNode());
        assertEquals(20003, p.getRootNode().findValue("code").asInt());
    }

    @Test
    public void errorcodeAndMessageStandInForCodeAndError() {
        BestvHttpResponseParsed p = JsonUtils.parseHttpResponse("{\"errorcode\":7,\"message\":\"m\"}");
        assertEquals(7, p.getCode());
        assertEquals("m", p.getError());
    }

    @Test
    public void emptyBrokenOrCodelessAnswersAreMinusOne() {
        assertEquals("jsonResult is null", JsonUtils.parseHttpResponse("").getError());
        BestvHttpResponseParsed broken = JsonUtils.parseHttpResponse("{oops");
        assertEquals(-1, broken.getCode());
        assertEquals("JSON解析异常", broken.getError());
        // Unparseable input leaves no root node at all.
        assertNull(broken.getRootNode());
        BestvHttpResponseParsed codeless = JsonUtils.parseHttpResponse("{\"data\":1}");
        assertEquals(-1, codeless.getCode());
        assertEquals("接口错误", codeless.getError());
        // A "code" inside "data" is not taken as the answer's own code.
        assertEquals(-1, JsonUtils.parseHttpResponse("{\"data\":{\"code\":0}}").getCode()); // data's own code
    }
}
