/*
 * Fetches the remote ad config. It posts app and network parameters as JSON, writes each
 * recognised top-level key of the reply into PrefsUtil, and reloads the in-memory configs built
 * from those keys. runIfDue is the entry point: it allows one run per 30 minutes using the
 * timestamp stored as "speExi", and runs the task on AppExecutor. On a network failure the same
 * instance waits 10 s and runs itself again, and retryCount caps each instance at two requests. A
 * failure before any config has ever been stored clears the timestamp so the next runIfDue call is
 * not held back.
 */
package nice.dualcablecolumn.individualcoaching.ads.net;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;

import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.RemoteConfig;
import nice.dualcablecolumn.individualcoaching.ads.trigger.TriggerConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AppExecutor;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.DebugLog;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 配置同步任务
 * 向远端服务器请求广告配置，解析并写入本地存储
 * 含失败重试、防频繁执行等机制
 */
public class ConfigSyncTask implements Runnable {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private Context context;
    /**
     * Starts at 1 and goes up on each attempt. First run: 1 passes and becomes 2. Retry: 2 passes
     * and becomes 3. A second retry sees 3 > 2 and returns, so one instance sends at most two
     * requests.
     */
    private int retryCount = 1;

    public ConfigSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Every key is optional; a key that is absent keeps its stored value. If a present key has the
     * wrong type, for example "iAds" that is not an array, the resulting exception stops the
     * remaining keys, while the writes already made stay.
     */
    private void applyConfig(String resp) {
        try {
            JSONObject obj = new JSONObject(resp);
            if (obj.has("incMyc")) {
                PrefsUtil.put(context, "incMyc", obj.optString("incMyc"));
            }
            if (obj.has("infUdv")) {
                PrefsUtil.put(context, "infUdv", obj.optString("infUdv"));
            }
            if (obj.has("aux")) {
                PrefsUtil.put(context, "aux", obj.optString("aux"));
            }
            if (obj.has("iAds")) {
                PrefsUtil.put(context, "iAds", obj.optJSONArray("iAds").toString());
            }
            if (obj.has("vAds")) {
                PrefsUtil.put(context, "vAds", obj.optJSONArray("vAds").toString());
            }
            if (obj.has("bAds")) {
                PrefsUtil.put(context, "bAds", obj.optJSONArray("bAds").toString());
            }
            if (obj.has("toeVer")) {
                PrefsUtil.put(context, "toeVer", obj.optInt("toeVer"));
            }
            if (obj.has("toeNexLjt")) {
                PrefsUtil.put(context, "toeNexLjt", obj.optJSONObject("toeNexLjt").toString());
                AdConfig.loadConfig(context);
            }
            if (obj.has("run")) {
                PrefsUtil.put(context, "run", obj.optJSONObject("run").toString());
                nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig.load(context);
            }
            if (obj.has("unity")) {
                PrefsUtil.put(context, "unity", obj.optJSONObject("unity").toString());
                // The preference is written before load because config3 AdConfig.load reads
                // "unity" back from PrefsUtil.
                nice.dualcablecolumn.individualcoaching.ads.core.config3.AdConfig.load(context);
            }
            if (obj.has("pangle")) {
                PrefsUtil.put(context, "pangle", obj.optJSONObject("pangle").toString());
                RemoteConfig.loadConfig(context);
            }
            if (obj.has("action")) {
                PrefsUtil.put(context, "action", obj.optJSONObject("action").toString());
                TriggerConfig.load(context);
            }
            if (obj.has("basNic")) {
                PrefsUtil.put(context, "basNic", obj.optString("basNic"));
            }
            if (obj.has("cru")) {
                PrefsUtil.put(context, "cru", obj.optString("cru"));
            }
            if (obj.has("lat")) {
                PrefsUtil.put(context, "lat", obj.optString("lat"));
            }
            if (obj.has("dua")) {
                PrefsUtil.put(context, "dua", obj.optString("dua"));
            }
            if (obj.has("speLesRea")) {
                PrefsUtil.put(context, "speLesRea", obj.optInt("speLesRea"));
            }
            if (obj.has("latNwe")) {
                PrefsUtil.put(context, "latNwe", obj.optInt("latNwe"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * synchronized, so two concurrent callers cannot both pass the time check and each start a
     * task. Example: last run at T, a call at T+29 min is skipped, and a call at T+31 min runs and
     * stores the new time.
     */
    public static synchronized void runIfDue(Context context) {
        try {
            if (!NetworkUtils.isConnected(context)) {
                return;
            }
            // The default 0L makes the very first call always due.
            long lastTriggerTime = (Long) PrefsUtil.get(context, "speExi", 0L);
            long now = System.currentTimeMillis();
            if (now - lastTriggerTime > 1000 * 60 * 30) {
                // The timestamp is stored before the task starts, so a slow or failing request
                // still holds off other runs for 30 minutes unless onFailure clears it.
                PrefsUtil.put(context, "speExi", now);
                AppExecutor.getInstance().execute(new ConfigSyncTask(context));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        try {

            // Logged on every attempt, including the one that the cap check then stops.
            AdAnalytics.logEvent(context, "4848");
            if (retryCount > 2) {
                return;
            }
            retryCount++;

            int networkType = NetworkUtils.getNetworkType(context);
            String pkgName = context.getPackageName();
            String mobileCode = NetworkUtils.getMobileCode(context);
            JSONObject params = new JSONObject();
            params.put("squ", networkType);
            params.put("abdKtg", pkgName);
            params.put("mil", mobileCode);
            params.put("ver", 6210);
            params.put("couDlfCon", 7518);
            params.put("basMod", 5047);
            DebugLog.logDebug(params.toString());

            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            // The system property "ads.config.url" overrides the built-in endpoint when set.
            Request request = new Request.Builder().url(System.getProperty("ads.config.url", "https://config.example/qwe/wodrsd")).post(body).build();
            // onResponse stores the response through applyConfig. onFailure receives the
            // IOException on failure.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    AdAnalytics.logEvent(context, "7811");
                    // OkHttp calls onResponse for any HTTP status, so error bodies reach
                    // applyConfig too. A body that is not JSON fails to parse there and is
                    // dropped.
                    String resp = response.body().string();
                    DebugLog.logDebug("" + resp);
                    applyConfig(resp);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    AdAnalytics.logEvent(context, "2146");
                    // A stored "incMyc" marks that a config was applied at least once. Without
                    // one, "speExi" is reset to 0 so the next runIfDue call starts a fetch at
                    // once.
                    String respStr = (String) PrefsUtil.get(context, "incMyc", "");
                    if (TextUtils.isEmpty(respStr)) {
                        PrefsUtil.put(context, "speExi", 0L);
                        AdAnalytics.logEvent(context, "3538");
                    }

                    // The sleep runs only off the main thread, and OkHttp delivers callbacks on
                    // its own threads, so that thread is blocked for 10 s. run is then called on
                    // the same instance, so retryCount carries over and caps the retries.
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        try {
                            Thread.sleep(10000);
                            ConfigSyncTask.this.run();
                        } catch (Exception ignore) {
                        }
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }

}
