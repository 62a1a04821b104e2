package com.wellalia.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs a request body to the app's server and returns the reply text. The host named in the code
 * is sent to the base URL set here (System property "app.baseUrl" or setBaseUrl), by default that
 * same host.
 */
public class HttpHelper {

    public static final String SERVER_HOST = "https://musicapp.example";

    private static final OkHttpClient client = new OkHttpClient();
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        String base = baseUrl != null ? baseUrl : System.getProperty("app.baseUrl", SERVER_HOST);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    //the code's host replaced by the base URL
    public static String resolve(String url) {
        return url.startsWith(SERVER_HOST) ? getBaseUrl() + url.substring(SERVER_HOST.length()) : url;
    }

    //reply body, or "" when the request fails
    public static String request(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(resolve(url)).post(body).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return "";
                }
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
