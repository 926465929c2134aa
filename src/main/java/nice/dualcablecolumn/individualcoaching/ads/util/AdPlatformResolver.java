/*
 * Turns stored or rule-supplied platform names into AdPlatform values, with a fixed default for
 * each ad kind. Single-platform getters read one preference key and fall back to a default when it
 * is empty or names an unknown platform. List getters read a JSON array string and fall back to a
 * fixed order on any error. parsePlatform throws on unknown names and every caller catches that,
 * so one bad name replaces the whole result with the default.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdPlatformResolver {
    /**
     * Reads key "aux"; an empty value or an unknown name gives GOOGLE.
     */
    public static AdPlatform getBannerPlatform(Context context) {
        try {
            String raw = (String) PrefsUtil.get(context, "aux", "");
            if (TextUtils.isEmpty(raw)) return defaultBannerPlatform();

            AdPlatform result = parsePlatform(raw);
            return result != null ? result : defaultBannerPlatform();
        } catch (Exception ex) {
            return defaultBannerPlatform();
        }
    }

    private static AdPlatform defaultBannerPlatform() {
        return AdPlatform.GOOGLE;
    }

    private static AdPlatform defaultInterstitialPlatform() {
        return AdPlatform.GOOGLE;
    }

    /**
     * Built fresh on each call, so callers such as AdLauncher may remove entries without affecting
     * later calls.
     */
    private static List<AdPlatform> allPlatforms() {
        List<AdPlatform> list = new ArrayList<>();
        list.add(AdPlatform.GOOGLE);
        list.add(AdPlatform.FACEBOOK);
        list.add(AdPlatform.PANGLE);
        list.add(AdPlatform.UNITY);
        return list;
    }

    private static List<AdPlatform> facebookPlatforms() {
        List<AdPlatform> list = new ArrayList<>();
        list.add(AdPlatform.FACEBOOK);
        return list;
    }

    private static AdPlatform defaultFbPlatform() {
        return AdPlatform.FACEBOOK;
    }

    private static AdPlatform defaultRewardedPlatform() {
        return AdPlatform.FACEBOOK;
    }

    private static List<AdPlatform> videoPlatforms() {
        List<AdPlatform> list = new ArrayList<>();
        list.add(AdPlatform.FACEBOOK);
        list.add(AdPlatform.GOOGLE);
        list.add(AdPlatform.UNITY);
        list.add(AdPlatform.PANGLE);
        return list;
    }

    private static List<AdPlatform> facebookFallback() {
        List<AdPlatform> list = new ArrayList<>();
        list.add(AdPlatform.FACEBOOK);
        return list;
    }

    /**
     * Reads key "incMyc" with GOOGLE as the default.
     */
    public static AdPlatform getInterstitialPlatform(Context context) {
        try {
            String raw = (String) PrefsUtil.get(context, "incMyc", "");
            if (TextUtils.isEmpty(raw)) return defaultInterstitialPlatform();

            AdPlatform result = parsePlatform(raw);
            return result != null ? result : defaultInterstitialPlatform();
        } catch (Exception ex) {
            return defaultInterstitialPlatform();
        }
    }

    /**
     * Reads key "iAds". A stored "[]" makes parsePlatformArray return null, and that null is
     * returned instead of the default order.
     */
    public static List<AdPlatform> getAdPlatforms(Context context) {
        try {
            String raw = (String) PrefsUtil.get(context, "iAds", "");
            if (TextUtils.isEmpty(raw)) return allPlatforms();

            return parsePlatformArray(new JSONArray(raw));
        } catch (Exception ex) {
            return allPlatforms();
        }
    }

    /**
     * e.g. ["run","pangle"] gives [GOOGLE, PANGLE], while ["run","bogus"] throws on the second
     * name and gives [FACEBOOK]. Duplicates are kept, and a null element throws in the switch and
     * takes the same fallback.
     */
    public static List<AdPlatform> parsePlatforms(Context context, List<String> list) {
        try {
            if (list == null || list.isEmpty()) return facebookPlatforms();

            List<AdPlatform> result = new ArrayList<>();
            for (String item : list) {
                result.add(parsePlatform(item));
            }
            return result;
        } catch (Exception ex) {
            return facebookPlatforms();
        }
    }

    /**
     * Ignores preferences and always gives FACEBOOK.
     */
    public static AdPlatform getNativePlatform(Context context) {
        return defaultFbPlatform();
    }

    /**
     * Reads key "infUdv" with FACEBOOK as the default.
     */
    public static AdPlatform getRewardedPlatform(Context context) {
        try {
            String raw = (String) PrefsUtil.get(context, "infUdv", "");
            if (TextUtils.isEmpty(raw)) return defaultRewardedPlatform();

            AdPlatform result = parsePlatform(raw);
            return result != null ? result : defaultRewardedPlatform();
        } catch (Exception ex) {
            return defaultRewardedPlatform();
        }
    }

    /**
     * Reads key "vAds"; on an empty value or any error it returns the order FACEBOOK, GOOGLE,
     * UNITY, PANGLE.
     */
    public static List<AdPlatform> getVideoAdPlatforms(Context context) {
        try {
            String raw = (String) PrefsUtil.get(context, "vAds", "");
            if (TextUtils.isEmpty(raw)) return videoPlatforms();

            return parsePlatformArray(new JSONArray(raw));
        } catch (Exception ex) {
            return videoPlatforms();
        }
    }

    public static List<AdPlatform> parseVideoPlatforms(Context context, List<String> list) {
        try {
            if (list == null || list.isEmpty()) return facebookFallback();

            List<AdPlatform> result = new ArrayList<>();
            for (String item : list) {
                result.add(parsePlatform(item));
            }
            return result;
        } catch (Exception ex) {
            return facebookFallback();
        }
    }

    /**
     * Names must match exactly and are case-sensitive; anything else, including an empty string,
     * throws.
     */
    private static AdPlatform parsePlatform(String value) throws IllegalStateException {
        switch (value) {
            case "toeNexLjt":
                return AdPlatform.FACEBOOK;
            case "run":
                return AdPlatform.GOOGLE;
            case "unity":
                return AdPlatform.UNITY;
            case "pangle":
                return AdPlatform.PANGLE;
            default:
                throw new IllegalStateException("" + value);
        }
    }

    /**
     * Elements are read with optString, so non-string entries are turned into strings before
     * matching and usually fail.
     */
    private static List<AdPlatform> parsePlatformArray(JSONArray arr) throws Exception {
        if (arr == null || arr.length() <= 0) return null;

        List<AdPlatform> result = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            result.add(parsePlatform(arr.optString(i)));
        }
        return result;
    }
}
