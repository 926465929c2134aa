/*
 * Holds ad settings parsed from a JSON string stored in preferences under the key pangle: two
 * percentages and three lists of ad unit IDs. getInstance builds the singleton lazily through
 * loadConfig and returns null while nothing is stored, so every getter treats a null config as
 * having no remote settings. Each ID getter returns one of three results: a new list of fixed
 * local IDs when the remote list is absent or empty, a copy of the remote IDs, or null when the
 * remote list contains synWho or an exception occurs.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告配置中心
 */
public class RemoteConfig {

    /**
     * This stays null until loadConfig parses a non-empty stored string. Later changes to the
     * stored JSON are seen only if loadConfig is called again, which replaces it.
     */
    private static RemoteConfig instance;
    /**
     * This comes from JSON key tMis, and rollRandomPercent reads it as a chance out of 100.
     */
    private int randomPercent;
    /**
     * This comes from JSON key tsv. AdProviderSelector compares it against a 0..99 roll, so it
     * works as a percentage.
     */
    public int videoPercent;
    private List<String> interstitialIds; // 插屏广告ID列表
    private List<String> videoIds; // 视频广告ID列表
    private List<String> nativeIds; // 信息流广告ID列表

    /**
     * 获取广告配置中心
     */
    public static RemoteConfig getInstance(Context context) {
        try {
            if (instance == null) {
                loadConfig(context);
            }
            // While nothing is stored, instance stays null, and each later call tries loadConfig
            // again.
            return instance;
        } catch (Exception ignored) {
        }
        return instance;
    }

    /**
     * 获取插屏广告ID列表
     */
    public static List<String> getInterstitialIds(Context context) {
        try {
            List<String> ids = new ArrayList<>();
            RemoteConfig config = getInstance(context);
            // Null, missing and empty remote lists all end here, because parseIdList turns an
            // empty JSON array into null.
            if (config == null || config.interstitialIds == null || config.interstitialIds.isEmpty()) { // 没有远程配置，使用本地配置
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_INTERSTITIAL_CODE_ID_1")) {
                    ids.add("YOUR_INTERSTITIAL_CODE_ID_1");
                }
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_INTERSTITIAL_CODE_ID_2")) {
                    ids.add("YOUR_INTERSTITIAL_CODE_ID_2");
                }
                return ids;
            }
            // One synWho entry anywhere in the remote list makes this return null rather than an
            // empty list, so callers must check for null.
            if (config.interstitialIds.contains("synWho")) { // 广告被停
                return null;
            }
            // The IDs are copied into a new list, so callers can change the result without
            // touching the cached config.
            ids.addAll(config.interstitialIds);
            return ids;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取信息流广告ID列表
     */
    public static List<String> getNativeIds(Context context) {
        try {
            List<String> ids = new ArrayList<>();
            RemoteConfig config = getInstance(context);
            // The same fallback rule as for interstitial IDs applies, with three local native IDs.
            if (config == null || config.nativeIds == null || config.nativeIds.isEmpty()) { // 没有远程配置，使用本地配置
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_NATIVE_CODE_ID_1")) {
                    ids.add("YOUR_NATIVE_CODE_ID_1");
                }
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_NATIVE_CODE_ID_2")) {
                    ids.add("YOUR_NATIVE_CODE_ID_2");
                }
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_NATIVE_CODE_ID_3")) {
                    ids.add("YOUR_NATIVE_CODE_ID_3");
                }
                return ids;
            }
            if (config.nativeIds.contains("synWho")) { // 广告被停
                return null;
            }
            ids.addAll(config.nativeIds);
            return ids;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取视频广告ID列表
     */
    public static List<String> getVideoIds(Context context) {
        try {
            List<String> ids = new ArrayList<>();
            RemoteConfig config = getInstance(context);
            // The same fallback rule applies again, with two local video IDs.
            if (config == null || config.videoIds == null || config.videoIds.isEmpty()) { // 没有远程配置，使用本地配置
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_VIDEO_CODE_ID_1")) {
                    ids.add("YOUR_VIDEO_CODE_ID_1");
                }
                // 添加占位广告ID
                if (!TextUtils.isEmpty("YOUR_VIDEO_CODE_ID_2")) {
                    ids.add("YOUR_VIDEO_CODE_ID_2");
                }
                return ids;
            }
            if (config.videoIds.contains("synWho")) { // 广告被停
                return null;
            }
            ids.addAll(config.videoIds);
            return ids;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 按配置的概率随机判定是否命中
     */
    public static boolean rollRandomPercent(Context context) {
        try {
            RemoteConfig config = getInstance(context);
            if (config == null) { // 配置不存在，默认无效
                return false;
            }
            if (config.randomPercent == 0) { // 概率为0，默认无效
                return false;
            }
            Random random = new Random();
            // With randomPercent 25, rolls 0..24 hit, about 25 in 100. A value of 100 or more
            // always hits, and a negative value never does.
            if (random.nextInt(100) < config.randomPercent) { // 随机命中
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 广告ID列表转换
     */
    private static List<String> parseIdList(JSONArray array) {
        // An absent or empty array gives null, not an empty list, and the getters treat that the
        // same as no remote IDs.
        if (array == null || array.length() <= 0) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Non-string elements are converted to their string form.
            ids.add(array.optString(i));
        }
        return ids;
    }

    /**
     * 加载远程配置
     */
    public static void loadConfig(Context context) {
        try {
            // Reads with an empty-string default. When nothing is stored, the method returns early
            // and leaves instance unchanged.
            String config = (String) PrefsUtil.get(context, "pangle", "");
            if (TextUtils.isEmpty(config)) {
                return;
            }
            // Malformed JSON throws here before instance is replaced, so the previous config, or
            // null, remains.
            JSONObject object = new JSONObject(config);
            instance = new RemoteConfig();
            // optInt gives 0 for a missing or non-numeric key, which disables both
            // rollRandomPercent and video-first selection.
            instance.randomPercent = object.optInt("tMis");
            instance.videoPercent = object.optInt("tsv");
            instance.nativeIds = parseIdList(object.optJSONArray("tIdsN"));
            instance.interstitialIds = parseIdList(object.optJSONArray("tIdsI"));
            instance.videoIds = parseIdList(object.optJSONArray("tIdsV"));
        } catch (Exception ignored) {
        }
    }
}
