/*
 * Holds the ad trigger settings parsed from the JSON string stored under "action": a cooldown
 * interval in seconds, rules sorted by descending priority, and every rule's group strings
 * flattened into one list. getInstance loads once and caches the result in a static field. While
 * nothing is stored, or the JSON cannot be parsed, it stays null and each call tries load again. A
 * trigger matches a group when it equals or contains the group string.
 */
package nice.dualcablecolumn.individualcoaching.ads.trigger;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriggerConfig {
    /**
     * Shared cache; load replaces it whenever a non-empty configuration string is stored.
     */
    private static TriggerConfig instance;
    public int interval;
    public List<TriggerRule> rules;
    public List<String> allGroups;

    public static TriggerConfig getInstance(Context context) {
        try {
            if (instance != null) return instance;
            load(context);
        } catch (Exception e) {}
        return instance;
    }

    /**
     * Returns null for no rules and skips rules with no groups; duplicate group strings across
     * rules are kept.
     */
    private static List<String> collectGroups(List<TriggerRule> ruleList) {
        if (ruleList == null || ruleList.isEmpty()) return null;

        List<String> result = new ArrayList<>();
        for (TriggerRule rule : ruleList) {
            if (rule == null) continue;
            if (rule.group == null || rule.group.isEmpty()) continue;
            result.addAll(rule.group);
        }
        return result;
    }

    /**
     * Missing fields default to 0 or "" through optInt and optString; an element that is not an
     * object throws, and the catch turns the whole list into null.
     */
    private static List<TriggerRule> parseRules(JSONArray ruleArray) {
        try {
            if (ruleArray == null || ruleArray.length() <= 0) return null;

            List<TriggerRule> result = new ArrayList<>();
            for (int i = 0; i < ruleArray.length(); i++) {
                JSONObject obj = ruleArray.getJSONObject(i);
                TriggerRule rule = new TriggerRule();
                rule.priority = obj.optInt("priority");
                rule.dtype = obj.optString("dtype");
                rule.rate = obj.optInt("rate");
                rule.group = parseStrings(obj.optJSONArray("group"));
                rule.platform = parseStrings(obj.optJSONArray("platform"));
                result.add(rule);
            }

            Collections.sort(result, new Comparator<TriggerRule>() {
                @Override
                public int compare(TriggerRule a, TriggerRule b) {
                    // b minus a sorts in descending order, so priorities 1, 5, 3 become 5, 3, 1;
                    // Collections.sort is stable, so equal priorities keep their JSON order.
                    return b.priority - a.priority;
                }
            });
            return result;
        } catch (Exception e) {}
        return null;
    }

    /**
     * An absent or empty array gives null rather than an empty list.
     */
    private static List<String> parseStrings(JSONArray arr) {
        if (arr == null || arr.length() <= 0) return null;

        List<String> result = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            result.add(arr.optString(i));
        }
        return result;
    }

    public static void load(Context context) {
        try {
            String json = (String) PrefsUtil.get(context, "action", "");
            // With an empty stored value, any existing instance is left as it is.
            if (TextUtils.isEmpty(json)) return;

            JSONObject obj = new JSONObject(json);
            instance = new TriggerConfig();
            instance.interval = obj.optInt("interval");
            instance.rules = parseRules(obj.optJSONArray("detail"));
            // Groups are collected after rules so they reflect the sorted, parsed list.
            instance.allGroups = collectGroups(instance.rules);
        } catch (Exception e) {}
    }

    /**
     * Reads groups through getInstance rather than this object. A null target fails the equals
     * test and throws on contains, which the catch turns into false. An empty group string matches
     * every trigger, since contains("") is true.
     */
    public boolean isInGroups(Context context, String target) {
        try {
            TriggerConfig cfg = getInstance(context);
            if (cfg != null && cfg.allGroups != null && !cfg.allGroups.isEmpty()) {
                for (String group : cfg.allGroups) {
                    if (TextUtils.equals(target, group) || target.contains(group)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Same match as isInGroups but over one rule's targets; e.g. target "level_" matches source
     * "gn_level_end" by substring. The context is not used.
     */
    public boolean matchesAny(Context context, List<String> targets, String source) {
        try {
            if (targets == null || targets.isEmpty()) return false;
            for (String t : targets) {
                if (TextUtils.equals(source, t) || source.contains(t)) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }
}
