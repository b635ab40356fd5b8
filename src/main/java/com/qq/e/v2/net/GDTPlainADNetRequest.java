package com.qq.e.v2.net;

import java.nio.charset.StandardCharsets;

/** A request whose result is the answer's body as text. */
public class GDTPlainADNetRequest extends GDTADNetRequest
{

    public GDTPlainADNetRequest(String url, Method method, byte[] postData, ResultCallBack callback)
    {
        super(url, method, postData, callback);
    }

    protected Object parseResult(byte[] body)
    {
        // Decodes as UTF-8 whatever charset the answer declares.
        return new String(body, StandardCharsets.UTF_8);
    }
}
