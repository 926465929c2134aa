/*
 * Keeps ad placement IDs and percentage settings parsed from a JSON string stored in shared
 * preferences, and answers placement and chance queries from them. loadConfig parses the stored
 * string into one static instance, and getConfig caches that instance. Every public helper goes
 * through getConfig, so nothing is read until the first call supplies a Context. When the
 * configured list is missing or empty, each placement getter returns a built-in fallback instead.
 * pickPlacement records its result in shared static state, and getRandomPlacement excludes that
 * value, so a random pick never equals the rotating pick.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

    /**
     * Shared cache filled by loadConfig. It stays null while no config string is stored, which
     * makes every getter use its built-in values.
     */
    static AdConfig instance = null;

    public List<String> secondaryPlacements;
    public List<String> primaryPlacements;
    public List<String> rewardedPoolPlacements;
    public List<String> defaultPlacements;
    /**
     * The rollXxxChance methods compare interstitialChance, bannerChance and nativeChance against
     * a draw from 0 to 99. A value of 0 or below never passes, and 100 or more always passes.
     */
    public int interstitialChance;
    public long utilityOrigin;
    public String solution;
    public int bannerChance;
    public String grade;
    public int nativeChance;
    public long abandonTimeout;
    public List<String> nativeBannerPlacements;
    public List<String> tertiaryPlacements;
    public List<String> interstitialPlacements;
    public int adType;
    public List<String> bannerPlacements;
    public List<String> rewardPlacements;
    public boolean waitDelayEnabled;
    /**
     * Last ID returned by pickPlacement, possibly null. getRandomPlacement fills it when it is
     * empty and excludes it from its draw.
     */
    private static String chosenPlacement;

    private static void setChosenPlacement(String placementId) {
        chosenPlacement = placementId;
    }

    /**
     * Replaces the cached instance with a fresh parse on each call. An empty or missing preference
     * returns early and keeps any existing instance. A string that fails to parse throws before
     * instance is reassigned, so the previous config survives and the exception is swallowed. Keys
     * absent from the JSON leave numbers at 0, strings empty, the flag false and lists null.
     */
    public static void loadConfig(Context context) {
        try {
            String stringValue = (String) PrefsUtil.get(context, "toeNexLjt", "");
            if (TextUtils.isEmpty(stringValue)) {
                return;
            }
            JSONObject jsonObj = new JSONObject(stringValue);
            instance = new AdConfig();
            instance.primaryPlacements = toStringList(jsonObj.optJSONArray("str"));
            instance.secondaryPlacements = toStringList(jsonObj.optJSONArray("semWho"));
            instance.tertiaryPlacements = toStringList(jsonObj.optJSONArray("yogRecTnm"));
            instance.interstitialPlacements = toStringList(jsonObj.optJSONArray("inaUsb"));
            instance.rewardedPoolPlacements = toStringList(jsonObj.optJSONArray("olySer"));
            instance.rewardPlacements = toStringList(jsonObj.optJSONArray("proNgn"));
            instance.bannerPlacements = toStringList(jsonObj.optJSONArray("flaYvp"));
            instance.nativeBannerPlacements = toStringList(jsonObj.optJSONArray("hamFli"));
            instance.defaultPlacements = toStringList(jsonObj.optJSONArray("snaQps"));
            instance.interstitialChance = jsonObj.optInt("iorn");
            instance.bannerChance = jsonObj.optInt("essModLit");
            instance.nativeChance = jsonObj.optInt("newmis");
            instance.adType = jsonObj.optInt("ntype");
            instance.grade = jsonObj.optString("grade");
            instance.solution = jsonObj.optString("sol");
            instance.utilityOrigin = jsonObj.optLong("utiOri");
            instance.abandonTimeout = jsonObj.optLong("abdOut");
            instance.waitDelayEnabled = jsonObj.optBoolean("waiDelMvn");
        } catch (Exception e) {
        }
    }

    /**
     * Once instance is set, it is returned without rereading preferences, so a newly stored string
     * only takes effect through a direct loadConfig call. While instance is null, every call
     * retries the load.
     */
    public static AdConfig getConfig(Context context) {
        try {
            if (instance != null) return instance;
            AdConfig.loadConfig(context);
            return instance;
        } catch (Exception e) {
        }
        return instance;
    }

    /**
     * Ads count as enabled only when a config exists and bannerChance is non-zero; interstitial or
     * native chances alone do not enable them. An exception escaping the checks reports true.
     */
    public static boolean isAdEnabled(Context context) {
        try {
            AdConfig config = AdConfig.getConfig(context);
            if (config == null) return false;
            if (config.bannerChance == 0) return false;
            return true;
        } catch (Exception e) {
        }
        return true;
    }

    public static String pickPlacement(Context context) {
        String result = null;
        try {
            // currentDayIndex changes every five days, so modulo 3 rotates slots 0, 1 and 2 on a
            // fifteen-day cycle. For example, an index of 4000 gives 4000 % 3 = 1, which selects
            // the second placement.
            long idx = (AdConfig.currentDayIndex(context) % 3);
            result = AdConfig.choosePlacement(context, (int) idx);
            // A null result is stored too, so a list containing "synWho" clears the previous
            // choice.
            AdConfig.setChosenPlacement(result);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Rotating pick from defaultPlacements. A list containing "synWho" returns null with no
     * fallback. Otherwise the entry at idx is used, and a missing or empty slot is replaced by the
     * built-in ID for the same slot. For example, a two-entry list with idx 2 gets null from
     * pickFromList and falls back to the third built-in ID.
     */
    private static String choosePlacement(Context context, int idx) {
        String result = null;
        try {
            AdConfig config = AdConfig.getConfig(context);
            if (config != null && config.defaultPlacements != null && !config.defaultPlacements.isEmpty()) {
                if (config.defaultPlacements.contains("synWho")) {
                    return null;
                }

                result = AdConfig.pickFromList(config.defaultPlacements, idx);
            }

            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            return AdConfig.defaultPlacement(idx);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the configured list itself, not a copy, when it has entries; otherwise it returns a
     * new empty list.
     */
    public static List<String> getNativeBannerPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.nativeBannerPlacements != null && !config.nativeBannerPlacements.isEmpty()) {
            return config.nativeBannerPlacements;
        }
        String stringValue = "";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * Builds a new list, so callers can change it without touching the cached config. It holds the
     * default placements if present, otherwise the three built-in top IDs. It returns null when
     * the defaults contain "synWho" or an exception occurs.
     */
    public static List<String> getMergedPlacements(Context context) {
        try {
            List<String> currentPlacements = new ArrayList<>();
            AdConfig config = AdConfig.getConfig(context);

            if (config != null && config.defaultPlacements != null && !config.defaultPlacements.isEmpty()) {
                if (config.defaultPlacements.contains("synWho")) {
                    return null;
                }

                currentPlacements.addAll(config.defaultPlacements);
            }
            if (currentPlacements.isEmpty()) {
                String stringValue = "YOUR_PLACEMENT_ID_TOP_1";
                if (!TextUtils.isEmpty(stringValue)) {
                    currentPlacements.add(stringValue);
                }
                stringValue = "YOUR_PLACEMENT_ID_TOP_2";
                if (!TextUtils.isEmpty(stringValue)) {
                    currentPlacements.add(stringValue);
                }
                stringValue = "YOUR_PLACEMENT_ID_TOP_3";
                if (!TextUtils.isEmpty(stringValue)) {
                    currentPlacements.add(stringValue);
                }
            }
            return currentPlacements;
        } catch (Exception e) {
        }
        return null;
    }

    public static int getAdType(Context context) {
        try {
            AdConfig config = AdConfig.getConfig(context);
            if (config == null) return 0;
            return config.adType;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * idx 1 and 2 map to the second and third entries, and any other value maps to the first. An
     * index past the end of the list yields null rather than throwing.
     */
    private static String pickFromList(List<String> currentPlacements, int idx) {
        String result = null;

        try {
            switch (idx) {
                case 1:
                    if (currentPlacements.size() > 1)
                        result = currentPlacements.get(1);
                    break;
                case 2:
                    if (currentPlacements.size() > 2)
                        result = currentPlacements.get(2);
                    break;

                default:
                    if (currentPlacements.size() > 0)
                        result = currentPlacements.get(0);
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds the same candidates as getMergedPlacements in a fresh ArrayList, so removeMatching
     * never edits the cached config. If no choice is recorded yet, it runs pickPlacement first. It
     * then drops every copy of the chosen ID and draws uniformly from the rest. With defaults [A,
     * B, C] and B chosen, A and C each come back half the time. A list holding only the chosen ID
     * returns null.
     */
    public static String getRandomPlacement(Context context) {
        String result = null;

        try {
            List<String> currentPlacements = new ArrayList<>();
            AdConfig config = AdConfig.getConfig(context);

            if (config != null && config.defaultPlacements != null && !config.defaultPlacements.isEmpty()) {
                if (config.defaultPlacements.contains("synWho")) {
                    return null;
                }

                currentPlacements.addAll(config.defaultPlacements);
            }
            if (currentPlacements.isEmpty()) {
                String stringValue = "YOUR_PLACEMENT_ID_TOP_1";
                if (!TextUtils.isEmpty(stringValue)) {
                    currentPlacements.add(stringValue);
                }
                stringValue = "YOUR_PLACEMENT_ID_TOP_2";
                if (!TextUtils.isEmpty(stringValue)) {
                    currentPlacements.add(stringValue);
                }
                stringValue = "YOUR_PLACEMENT_ID_TOP_3";
                if (!TextUtils.isEmpty(stringValue)) {
                    currentPlacements.add(stringValue);
                }
            }

            if (TextUtils.isEmpty(AdConfig.chosenPlacement))
                AdConfig.setChosenPlacement(AdConfig.pickPlacement(context));

            List<String> copy = removeMatching(currentPlacements, AdConfig.chosenPlacement);

            if (copy == null || copy.isEmpty()) return result;

            int idx = new Random().nextInt(copy.size());
            result = copy.get(idx);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same pattern as getNativeBannerPlacements: the live configured list when it has entries,
     * otherwise a new empty list.
     */
    public static List<String> getBannerPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.bannerPlacements != null && !config.bannerPlacements.isEmpty()) {
            return config.bannerPlacements;
        }
        String stringValue = "";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * A non-empty configured list is returned live, so caller edits change the cached config. The
     * fallback is a new one-element list with the built-in primary ID.
     */
    public static List<String> getPrimaryPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.primaryPlacements != null && !config.primaryPlacements.isEmpty()) {
            return config.primaryPlacements;
        }
        String stringValue = "YOUR_PLACEMENT_ID_PRIMARY";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * The fallback is a new one-element list with a built-in ID.
     */
    public static List<String> getRewardedPoolPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.rewardedPoolPlacements != null && !config.rewardedPoolPlacements.isEmpty()) {
            return config.rewardedPoolPlacements;
        }
        String stringValue = "YOUR_PLACEMENT_ID_BANNER";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * The configured list if it has entries, otherwise a new empty list.
     */
    public static List<String> getInterstitialPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.interstitialPlacements != null && !config.interstitialPlacements.isEmpty()) {
            return config.interstitialPlacements;
        }
        String stringValue = "";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * With no defaults configured, returns the three built-in top IDs in slot order. Unlike the
     * pickers, it does not check for "synWho".
     */
    public static List<String> getDefaultPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.defaultPlacements != null && !config.defaultPlacements.isEmpty()) {
            return config.defaultPlacements;
        }
        List<String> result = new ArrayList<>();
        String stringValue = "YOUR_PLACEMENT_ID_TOP_1";
        if (!TextUtils.isEmpty(stringValue)) {
            result.add(stringValue);
        }
        stringValue = "YOUR_PLACEMENT_ID_TOP_2";
        if (!TextUtils.isEmpty(stringValue)) {
            result.add(stringValue);
        }
        stringValue = "YOUR_PLACEMENT_ID_TOP_3";
        if (!TextUtils.isEmpty(stringValue)) {
            result.add(stringValue);
        }
        return result;
    }

    /**
     * The fallback is a one-element list with the built-in rewarded ID.
     */
    public static List<String> getRewardPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.rewardPlacements != null && !config.rewardPlacements.isEmpty()) {
            return config.rewardPlacements;
        }
        String stringValue = "YOUR_PLACEMENT_ID_REWARDED";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * Appends primary then secondary, keeping duplicates, and skips either list whole if it
     * contains "synWho". Both getters fall back to one built-in ID, so an absent config yields
     * those two IDs.
     */
    public static List<String> getAllPlacements(Context context) {
        List<String> result = new ArrayList<>();
        List<String> listPrimary = getPrimaryPlacements(context);
        List<String> listSecond = getSecondaryPlacements(context);

        if (listPrimary != null && !listPrimary.isEmpty() && !listPrimary.contains("synWho")) {
            result.addAll(listPrimary);
        }
        if (listSecond != null && !listSecond.isEmpty() && !listSecond.contains("synWho")) {
            result.addAll(listSecond);
        }

        return result;
    }

    /**
     * Counts five-day periods since the Unix epoch in UTC. The int product 86,400,000 fits without
     * overflow, turning milliseconds into whole days, which are then divided by 5. Days 20,003 and
     * 20,004 both give period 4000, and day 20,005 gives 4001.
     */
    private static long currentDayIndex(Context context) {
        try {
            long now = System.currentTimeMillis();
            long millis = now / (1000 * 60 * 60 * 24);
            return (millis / 5L);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Unlike the other getters, this has no fallback and returns null when no tertiary list is
     * configured.
     */
    public static List<String> getTertiaryPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.tertiaryPlacements != null && !config.tertiaryPlacements.isEmpty()) {
            return config.tertiaryPlacements;
        }
        return null;
    }

    /**
     * The fallback is a one-element list with the built-in secondary ID.
     */
    public static List<String> getSecondaryPlacements(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config != null && config.secondaryPlacements != null && !config.secondaryPlacements.isEmpty()) {
            return config.secondaryPlacements;
        }

        String stringValue = "YOUR_PLACEMENT_ID_SECONDARY";
        List<String> copy = new ArrayList<>();
        if (!TextUtils.isEmpty(stringValue)) {
            copy.add(stringValue);
        }
        return copy;
    }

    /**
     * Exact, case-sensitive match. A missing grade is parsed as an empty string and gives false.
     */
    public static boolean isGrade1(Context context) {
        AdConfig config = AdConfig.getConfig(context);
        if (config == null) return false;
        if (TextUtils.equals(config.grade, "grade1")) {
            return true;
        }
        return false;
    }

    /**
     * Passes when a 0 to 99 draw is below bannerChance, so 30 passes about 30% of calls. The zero
     * check skips the draw, and exceptions give false.
     */
    public static boolean rollBannerChance(Context context) {
        try {
            AdConfig config = AdConfig.getConfig(context);
            if (config == null) return false;
            if (config.bannerChance == 0) return false;
            int i = new Random().nextInt(100);
            if (i < config.bannerChance) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same draw as rollBannerChance, against interstitialChance.
     */
    public static boolean rollInterstitialChance(Context context) {
        try {
            AdConfig config = AdConfig.getConfig(context);
            if (config == null) return false;
            if (config.interstitialChance == 0) return false;
            int i = new Random().nextInt(100);
            if (i < config.interstitialChance) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same draw as rollBannerChance, against nativeChance.
     */
    public static boolean rollNativeChance(Context context) {
        try {
            AdConfig config = AdConfig.getConfig(context);
            if (config == null) return false;
            if (config.nativeChance == 0) return false;
            int i = new Random().nextInt(100);
            if (i < config.nativeChance) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null for a missing or empty array, so getters treat "[]" like an absent key and use
     * their fallbacks. Each element goes through optString, so non-string entries become their
     * string form.
     */
    private static List<String> toStringList(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<String> currentPlacements = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                currentPlacements.add(jsonArray.optString(i));
            }
            return currentPlacements;
        }
        return null;
    }

    /**
     * Edits the given list in place and returns it. TextUtils.equals treats two nulls as equal, so
     * a null id removes only null entries.
     */
    private static List<String> removeMatching(List<String> currentPlacements, String id) {
        try {
            if (currentPlacements == null || currentPlacements.isEmpty()) return currentPlacements;
            Iterator<String> iterator = currentPlacements.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next(), id)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
        }
        return currentPlacements;
    }

    /**
     * Built-in ID for a rotation slot; any value but 1 or 2 maps to the first, matching
     * pickFromList.
     */
    private static String defaultPlacement(int idx) {
        String result = "YOUR_PLACEMENT_ID_TOP_1";
        switch (idx) {
            case 1:
                result = "YOUR_PLACEMENT_ID_TOP_2";
                break;
            case 2:
                result = "YOUR_PLACEMENT_ID_TOP_3";
                break;

            default:
                result = "YOUR_PLACEMENT_ID_TOP_1";
                break;
        }
        return result;
    }

}
