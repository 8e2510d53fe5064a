/*
 * Checks that HandshakeRequest.toString writes stamp then token as compact JSON, leaving <, >, &
 * and ' as literal characters instead of escape sequences.
 */
package com.yc.nadalsdk.bean.wifi.Request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HandshakeRequestTest {

    @Test
    public void printsItselfAsJsonWithoutEscapingHtmlCharacters() {
        HandshakeRequest request = new HandshakeRequest();
        request.setStamp(1700000000000L);
        request.setToken("a<b>&'=");
        assertEquals("{\"stamp\":1700000000000,\"token\":\"a<b>&'=\"}", request.toString());
    }
}
