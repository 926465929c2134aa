package nice.dualcablecolumn.individualcoaching.ads.core.config2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the ad unit lists and flags parsed from the stored "run" JSON. There is one shared
 * instance, built lazily.
 */
public class AdConfig {
    static AdConfig instance;

    /**
     * Returns null while nothing is stored under "run" or the JSON fails to parse. Every call then
     * tries load again, so a config saved later is picked up on the next call.
     */
    public static AdConfig getInstance(Context context) {
        try {
            if (instance == null) {
                AdConfig.load(context);
            }
        } catch (Exception e) {
        }
        return instance;
    }

    public List<String> incIds;
    public List<String> traPreIds;
    public List<String> rotFreIds;
    public List<String> innIds;
    public List<String> hamIds;
    public String stepLayout;
    public boolean abandonFlip;


    /**
     * Returns the parsed list itself, not a copy, when it has entries. Otherwise it builds a new
     * list from built-in constants. The four getters below follow the same pattern.
     */
    public static List<String> getIncIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.incIds != null && !instance.incIds.isEmpty()) {
            return instance.incIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("")) {
            list.add("");
        }
        return list;
    }

    public static List<String> getTraPreIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.traPreIds != null && !instance.traPreIds.isEmpty()) {
            return instance.traPreIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_1")) {
            list.add("YOUR_AD_UNIT_ID_1");
        }
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_2")) {
            list.add("YOUR_AD_UNIT_ID_2");
        }
        return list;
    }

    public static List<String> getRotFreIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.rotFreIds != null && !instance.rotFreIds.isEmpty()) {
            return instance.rotFreIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_3")) {
            list.add("YOUR_AD_UNIT_ID_3");
        }
        return list;
    }

    public static List<String> getInnIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.innIds != null && !instance.innIds.isEmpty()) {
            return instance.innIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("")) {
            list.add("");
        }
        return list;
    }

    public static List<String> getHamIds(Context context) {
        AdConfig instance = AdConfig.getInstance(context);
        if (instance != null && instance.hamIds != null && !instance.hamIds.isEmpty()) {
            return instance.hamIds;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty("YOUR_AD_UNIT_ID_4")) {
            list.add("YOUR_AD_UNIT_ID_4");
        }
        return list;
    }

    /**
     * Returns null for a missing or empty array, which makes the getters use their fallbacks.
     * Non-string elements come back in string form.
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
            String str = (String) PrefsUtil.get(context, "run", "");
            if (TextUtils.isEmpty(str)) {
                return;
            }
            // A parse failure here throws before instance is set, so instance stays null and the
            // next getInstance call retries.
            JSONObject json = new JSONObject(str);
            AdConfig adConfig = new AdConfig();
            instance = adConfig;
            adConfig.traPreIds = parseIds(json.optJSONArray("traPre"));
            instance.innIds = parseIds(json.optJSONArray("inn"));
            instance.rotFreIds = parseIds(json.optJSONArray("rotFreSta"));
            instance.hamIds = parseIds(json.optJSONArray("hamHrsSta"));
            instance.incIds = parseIds(json.optJSONArray("inc"));
            // Missing keys leave stepLayout as an empty string and abandonFlip as false.
            instance.stepLayout = json.optString("steLay");
            instance.abandonFlip = json.optBoolean("abdFli");
        } catch (Exception e) {
        }
    }
}
