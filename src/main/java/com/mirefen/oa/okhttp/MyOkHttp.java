package com.mirefen.oa.okhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mirefen.oa.okhttp.response.JsonResponseHandler;
import com.mirefen.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Thin wrapper over OkHttp for the app's single JSON endpoint.
 * <p>
 * Typical use:
 * <pre>
 * myOkHttp.post().url(MyOkHttp.getProperties(ctx).getProperty("serverUrl"))
 *         .jsonParams(MyOkHttp.getParameter(ctx, "action", params)).tag(this)
 *         .enqueue(new JsonResponseHandler() {…});
 * </pre>
 */
public class MyOkHttp {

    /** Assets file holding serverUrl. */
    private static final String CONFIG_FILE = "config.properties";

    /** SharedPreferences file and key of the logged-in user's serial number. */
    private static final String PREFS_USER = "user";
    private static final String KEY_USER_SN = "userSn";

    private static final MediaType MEDIA_TYPE_JSON =
            MediaType.parse("application/json; charset=utf-8");

    /** One client shared by all instances (connection pool and dispatcher are reused). */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static Handler mainHandler;

    public MyOkHttp() {
    }

    /**
     * Loads the app's properties file ({@code assets/config.properties}).
     * An unreadable file gives empty properties.
     */
    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return properties;
    }

    /**
     * Builds the request body {"method": action, "user_sn": …, "params": {…}}.
     * <p>
     * The map is serialised at once, so callers may reuse it afterwards. String values stay
     * strings, a String[] becomes a JSON array, null becomes JSON null.
     */
    public static String getParameter(Context context, String action, Map<String, Object> params) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        try {
            JSONObject body = new JSONObject();
            body.put("method", action);
            body.put(Constant.USER_SN, sp.getString(KEY_USER_SN, ""));
            JSONObject jsonParams = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonParams.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
            body.put("params", jsonParams);
            return body.toString();
        } catch (JSONException e) {
            // 仅在键为 null 或数值非法时发生
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String[]) {
            return new JSONArray(Arrays.asList((String[]) value));
        }
        return value;
    }

    /**
     * Starts a JSON POST request.
     */
    public PostBuilder post() {
        return new PostBuilder();
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Builder of a JSON POST request; see {@link MyOkHttp#post()}.
     */
    public static class PostBuilder {

        private String url;
        private String jsonParams;
        private Object tag;

        PostBuilder() {
        }

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** The request body, usually from {@link MyOkHttp#getParameter}. */
        public PostBuilder jsonParams(String jsonParams) {
            this.jsonParams = jsonParams;
            return this;
        }

        public PostBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Sends the request asynchronously; the handler is called on the main thread.
         */
        public void enqueue(final JsonResponseHandler handler) {
            Request request = new Request.Builder().url(url).tag(tag)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonParams)).build();

            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    postFailure(handler, 0, msg);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final int code = response.code();
                    try {
                        if (!response.isSuccessful()) {
                            postFailure(handler, code, "fail status=" + code);
                            return;
                        }
                        final JSONObject json;
                        try {
                            json = new JSONObject(response.body().string());
                        } catch (JSONException e) {
                            postFailure(handler, code,
                                    e.getMessage() != null ? e.getMessage() : e.toString());
                            return;
                        }
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onSuccess(code, json);
                            }
                        });
                    } catch (IOException e) {
                        postFailure(handler, 0, e.getMessage() != null ? e.getMessage() : e.toString());
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void postFailure(final JsonResponseHandler handler, final int code,
                                        final String msg) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    handler.onFailure(code, msg);
                }
            });
        }
    }
}
