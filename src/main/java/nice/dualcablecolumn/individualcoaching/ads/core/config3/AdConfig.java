/*
 * Holds the Unity placement id lists parsed from the JSON stored under the "unity" preference,
 * with "idsI" for interstitials and "idsV" for rewarded ads. getInstance loads once and caches the
 * result in a static field. ConfigSyncTask calls load again when fresh config arrives, and that
 * replaces the cached instance. The get*Ids methods fall back to one built-in id when the stored
 * list is absent or empty, and the pick* methods choose one id at random from that list.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.config3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {
    /**
     * Stays null until load finds a non-empty stored string; while null, each getInstance call
     * tries load again.
     */
    private static AdConfig instance;

    public List<String> interstitialIds;
    public List<String> rewardedIds;

    /**
     * Example: ids ["a","b","c"] gives nextInt(3), a value from 0 to 2, so each id has an equal
     * chance on each call. If any entry equals "synWho" the result is null whatever the other
     * entries are, and the ad class then treats its placement as not ready.
     */
    public static String pickInterstitialId(Activity activity) {
        List<String> ids = getInterstitialIds(activity);
        if (ids != null && !ids.isEmpty()) {
            if (ids.contains("synWho")) {
                return null;
            } else {
                return ids.get(new Random().nextInt(ids.size()));
            }
        } else {
            return null;
        }
    }

    /**
     * 获取插屏广告列表，如果配置文件中没有则使用默认值
     */
    public static List<String> getInterstitialIds(Activity activity) {
        AdConfig config = getInstance(activity.getApplicationContext());
        // Returns the cached list itself, so a caller that changes it changes what later calls
        // see.
        if (config != null && config.interstitialIds != null && !config.interstitialIds.isEmpty()) {
            return config.interstitialIds;
        }
        // 如果配置文件中没有，使用默认值
        List<String> defaultIds = new ArrayList<>();
        if(!TextUtils.isEmpty("Interstitialvideo_01_0519")){
            defaultIds.add("Interstitialvideo_01_0519");
        }
        return defaultIds;
    }

    public static String pickRewardedId(Activity activity) {
        List<String> ids = getRewardedIds(activity);
        if (ids != null && !ids.isEmpty()) {
            if (ids.contains("synWho")) {
                return null;
            } else {
                return ids.get(new Random().nextInt(ids.size()));
            }
        } else {
            return null;
        }
    }

    /**
     * 获取激励广告列表，如果配置文件中没有则使用默认值
     */
    public static List<String> getRewardedIds(Activity activity) {
        AdConfig config = getInstance(activity.getApplicationContext());
        // A null instance, a null list and an empty list all lead to the one-element default list.
        if (config != null && config.rewardedIds != null && !config.rewardedIds.isEmpty()) {
            return config.rewardedIds;
        }
        // 如果配置文件中没有，使用默认值
        List<String> defaultIds = new ArrayList<>();
        if(!TextUtils.isEmpty("Rewardedvideo_01_0519")){
            defaultIds.add("Rewardedvideo_01_0519");
        }
        return defaultIds;
    }

    /**
     * Any exception from load is swallowed, so the result may be null; callers check for that.
     */
    public static AdConfig getInstance(Context context) {
        try {
            if (null != instance) {
                return instance;
            }
            load(context);
        } catch (Exception ignore) {
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array, and the get*Ids methods treat
     * that the same as absent.
     */
    private static List<String> parseIds(JSONArray arr) {
        if (arr != null && arr.length() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.optString(i));
            }
            return list;
        }
        return null;
    }

    public static void load(Context context) {
        try {
            // The cast expects a String under "unity"; any other stored type throws, and the catch
            // leaves instance unchanged.
            String json = (String) PrefsUtil.get(context, "unity", "");
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JSONObject obj = new JSONObject(json);
            // instance is replaced only after the JSON parses, so malformed JSON keeps the
            // previous lists.
            instance = new AdConfig();
            instance.interstitialIds = parseIds(obj.optJSONArray("idsI"));
            instance.rewardedIds = parseIds(obj.optJSONArray("idsV"));
        } catch (Exception e) {
        }
    }
}
