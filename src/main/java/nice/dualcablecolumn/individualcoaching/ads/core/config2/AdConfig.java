/*
 * Holds ad unit id lists and two layout values, parsed from a JSON string stored in preferences,
 * behind a lazily created shared instance. Each static getter first calls getInstance, which tries
 * load when no instance exists. The getter returns the parsed list when it is non-empty, and
 * otherwise a new fallback list built from fixed constants. Because load assigns instance only
 * after the stored string parses, every getter call retries the preference read until a valid
 * config has been saved. Parsed lists are returned as the same objects held by the instance, so
 * all callers share them.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.config2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {
    /**
     * Stays null until a stored string parses as a JSON object.
     */
    static AdConfig instance;

    public static AdConfig getInstance(Context context) {
        try {
            if (instance == null) {
                AdConfig.load(context);
            }
        } catch (Exception e) {
        }
        return instance;
    }

    public List<String> bannerIds;
    public List<String> pooledInterstitialIds;
    public List<String> pooledRewardedIds;
    public List<String> interstitialIds;
    public List<String> rewardedIds;
    public String stepLayout;
    public boolean abandonFlip;


    public static List<String> getBannerIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        // Falls back when the config is missing, when the key was absent (parseIds gave null), or
        // when the array was empty.
        if (instance != null && instance.bannerIds != null && !instance.bannerIds.isEmpty()) {
            return instance.bannerIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("")) {
            list.add("");
        }
        return list;
    }

    public static List<String> getPooledInterstitialIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.pooledInterstitialIds != null && !instance.pooledInterstitialIds.isEmpty()) {
            return instance.pooledInterstitialIds;
        }
        // Each constant is added only if it is non-empty, so this fallback holds two ids whenever
        // no pooled interstitial ids are configured.
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_1")) {
            list.add("YOUR_AD_UNIT_ID_1");
        }
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_2")) {
            list.add("YOUR_AD_UNIT_ID_2");
        }
        return list;
    }

    public static List<String> getPooledRewardedIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.pooledRewardedIds != null && !instance.pooledRewardedIds.isEmpty()) {
            return instance.pooledRewardedIds;
        }
        List<String> list = new ArrayList<>();
        // Same fallback rule as above, giving a one-element list.
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_3")) {
            list.add("YOUR_AD_UNIT_ID_3");
        }
        return list;
    }

    public static List<String> getInterstitialIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.interstitialIds != null && !instance.interstitialIds.isEmpty()) {
            return instance.interstitialIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("")) {
            list.add("");
        }
        return list;
    }

    public static List<String> getRewardedIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.rewardedIds != null && !instance.rewardedIds.isEmpty()) {
            return instance.rewardedIds;
        }
        List<String> list = new ArrayList<>();
        // Same fallback rule, giving a one-element list when no rewarded ids are configured.
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_4")) {
            list.add("YOUR_AD_UNIT_ID_4");
        }
        return list;
    }

    /**
     * Returns null rather than an empty list for a missing or empty array, and the getters treat
     * that as absence. Elements go through optString, so a number such as 123 becomes "123".
     */
    private static List<String> parseIds(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }
        return null;
    }

    // Reads the config JSON saved under the "run" preference key.
    public static void load(Context context) {
        try {
            // The preference is read with an empty default, so a missing key and an empty value
            // both return early and leave instance untouched.
            String str = (String) PrefsUtil.get(context, "run", "");
            if (TextUtils.isEmpty(str)) {
                return;
            }
            JSONObject json = new JSONObject(str);
            // Keys missing from the JSON leave their list null, stepLayout empty and abandonFlip
            // false, which are the optString and optBoolean defaults.
            instance = new AdConfig();
            instance.pooledInterstitialIds = parseIds(json.optJSONArray("traPre"));
            instance.interstitialIds = parseIds(json.optJSONArray("inn"));
            instance.pooledRewardedIds = parseIds(json.optJSONArray("rotFreSta"));
            instance.rewardedIds = parseIds(json.optJSONArray("hamHrsSta"));
            instance.bannerIds = parseIds(json.optJSONArray("inc"));
            instance.stepLayout = json.optString("steLay");
            instance.abandonFlip = json.optBoolean("abdFli");
        } catch (Exception e) {
        }
    }
}
