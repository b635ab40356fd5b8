/*
 * Describes one ad server request: base URL, method, optional body, callback and query parameters.
 * GDTADNetClient reads the package-private fields directly and passes the response body to
 * parseResult. Subclasses decide what result that body becomes.
 */
package com.qq.e.v2.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the ad server: its URL, method, parameters and body, and who hears the result. */
public abstract class GDTADNetRequest
{

    public enum Method
    {
        GET, POST
    }

    public interface ResultCallBack
    {
        void onResult(Object obj);

        void onFailed(Exception e);
    }

    final String url;
    final Method method;
    final byte[] postData;
    final ResultCallBack callback;
    /**
     * LinkedHashMap keeps parameters in insertion order; adding a key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> paras = new LinkedHashMap<String, String>();

    protected GDTADNetRequest(String url, Method method, byte[] postData, ResultCallBack callback)
    {
        this.url = url;
        this.method = method;
        this.postData = postData;
        this.callback = callback;
    }

    public void addPara(String key, String value)
    {
        paras.put(key, value);
    }

    public String getUrlWithParas()
    {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try
        {
            for(Map.Entry<String, String> para : paras.entrySet())
            {
                // URLEncoder throws NullPointerException for a null key or value.
                sb.append(separator).append(URLEncoder.encode(para.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(para.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Turns the answer's body into the result that the callback gets. */
    protected abstract Object parseResult(byte[] body) throws Exception;
}
