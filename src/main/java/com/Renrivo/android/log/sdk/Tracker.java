package com.Renrivo.android.log.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.Renrivo.android.slitte.R;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Queues log entries and posts them as one JSON batch to the log service
 * (server_url + {@link #PATH}, or {@link #TEST_PATH} for the test server) when the flush count is
 * reached or the flush time has passed, as the {@link Configuration} says.
 */
public class Tracker implements Configuration.IConfiguration {

    static final String PATH = "logservice/entries";
    static final String TEST_PATH = "logservice/test/entries";
    private static final String TAG = Tracker.class.getSimpleName();
    private static final String PREFS = "log_sdk";
    private static final String PREF_ENTRIES = "entries";

    private final Context context;
    private final String applicationKey;
    private final Configuration configuration = new Configuration(this);
    private final List<BaseBuilder> entries = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();

    private final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            forceSend();
            scheduleFlush();
        }
    };

    Tracker(Context context, String applicationKey) {
        this.context = context;
        this.applicationKey = applicationKey;
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_ENTRIES, null);
        if (saved != null) {
            List<BaseBuilder> savedEntries = Utils.getGson().fromJson(saved, new TypeToken<List<BaseBuilder>>(){}.getType());
            entries.addAll(savedEntries);
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREF_ENTRIES).apply();
        }
        scheduleFlush();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public synchronized void send(BaseBuilder builder) {
        LogLevel level = builder.getLevel();
        if (configuration.allowPrintConsole(level)) {
            Log.d(TAG, level + " " + builder.getContents());
        }
        if (!configuration.allowSending(level)) {
            return;
        }
        entries.add(builder);
        while (entries.size() > configuration.getMaxEntries()) {
            entries.remove(0);
        }
        if ((configuration.getFlushMode() & Configuration.FLUSH_MODE_COUNT) != 0
                && entries.size() >= configuration.getFlushCount()) {
            forceSend();
        }
    }

    public synchronized void forceSend() {
        if (entries.isEmpty() || !isNetworkAllowed()) {
            return;
        }
        final List<BaseBuilder> batch = new ArrayList<>(entries);
        entries.clear();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!post(batch)) {
                    synchronized (Tracker.this) {
                        entries.addAll(0, batch);
                    }
                }
            }
        });
    }

    public synchronized void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_ENTRIES, Utils.getGson().toJson(entries)).apply();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        scheduleFlush();
    }

    private void scheduleFlush() {
        handler.removeCallbacks(flushRunnable);
        if ((configuration.getFlushMode() & Configuration.FLUSH_MODE_TIME) != 0) {
            handler.postDelayed(flushRunnable, configuration.getFlushTime() * 1000L);
        }
    }

    private boolean isNetworkAllowed() {
        if (configuration.getNetworkType() != Configuration.NETWORK_TYPE.WLAN) {
            return true;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean post(List<BaseBuilder> batch) {
        JsonObject body = new JsonObject();
        body.addProperty("applicationKey", applicationKey);
        body.addProperty("identifier", configuration.getIdentifier());
        body.add("entries", Utils.getGson().toJsonTree(batch));
        String url = context.getString(R.string.server_url) + (configuration.isTestServer() ? TEST_PATH : PATH);
        try {
            byte[] bytes = body.toString().getBytes(Charset.forName("UTF-8"));
            Request.Builder request = new Request.Builder().url(url);
            if (configuration.useGZIP()) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(bytes);
                gzip.close();
                bytes = zipped.toByteArray();
                request.header("Content-Encoding", "gzip");
            }
            Response response = client.newCall(request.post(RequestBody.create(MediaType.parse("application/json"), bytes)).build()).execute();
            response.close();
            return response.isSuccessful();
        } catch (IOException e) {
            Log.w(TAG, "sending " + batch.size() + " entries failed", e);
            return false;
        }
    }
}
