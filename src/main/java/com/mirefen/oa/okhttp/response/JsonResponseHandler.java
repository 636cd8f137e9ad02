package com.mirefen.oa.okhttp.response;

import org.json.JSONObject;

/**
 * Callback for a request sent through {@link com.mirefen.oa.okhttp.MyOkHttp}.
 * <p>
 * Both methods are called on the main thread, so they may touch views directly.
 */
public abstract class JsonResponseHandler {

    public JsonResponseHandler() {
    }

    /**
     * A 2xx reply whose body is a JSON object.
     *
     * @param statusCode the HTTP status code
     * @param response   the whole body, {"status":{"code","msg"},"&lt;action&gt;":{…}}
     */
    public abstract void onSuccess(int statusCode, JSONObject response);

    /**
     * Any other outcome.
     *
     * @param statusCode the HTTP status code, or 0 when no reply was received
     * @param errorMsg   exactly "fail status=" + code for a non-2xx reply; otherwise the error text
     */
    public abstract void onFailure(int statusCode, String errorMsg);
}
