package dordelin.alldict.com.base.util;

import okhttp3.OkHttpClient;

/**
 * One shared OkHttp client, so connections and threads are reused across downloads.
 */
public class HttpClientProvider {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
