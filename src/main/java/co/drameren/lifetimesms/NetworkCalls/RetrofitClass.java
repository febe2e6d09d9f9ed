package co.drameren.lifetimesms.NetworkCalls;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the web API client. The base URL comes from the system property lifetimesms.api.url
 * (default http://localhost:8080/api/) and must end with "/". Replies are delivered on the main
 * thread.
 */
public class RetrofitClass {

    private static RetrofitClass instance;
    private final String baseUrl;
    private final webRequests webRequests;

    private RetrofitClass(String baseUrl) {
        this.baseUrl = baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .build();
        webRequests = retrofit.create(webRequests.class);
    }

    /**
     * The shared client; it is built again only when the base URL setting changes.
     */
    public static synchronized RetrofitClass getInstance() {
        String baseUrl = apiUrl();
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClass(baseUrl);
        }
        return instance;
    }

    private static String apiUrl() {
        return System.getProperty("lifetimesms.api.url", "http://localhost:8080/api/");
    }

    /**
     * A file the portal keeps: the scheme, host and port of the API setting (without api/)
     * followed by the path, e.g. "public/asset/files/avatars/".
     */
    public static String portalUrl(String path) {
        return HttpUrl.get(apiUrl()).resolve("/") + path;
    }

    public webRequests getWebRequestsInstance() {
        return webRequests;
    }
}
