/*
 * Helpers that the adapter tests share under Robolectric. resetAdState clears, by reflection, the
 * static state of the classes listed in STATE, so one test's pools and configs don't carry into
 * the next. applyConfig writes a JSON config into preferences and reloads each config holder, as
 * the sync would. play, waitFor and Recorder drive the main looper and collect callbacks that
 * arrive on other threads.
 */
package nice.dualcablecolumn.individualcoaching;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.RemoteConfig;
import nice.dualcablecolumn.individualcoaching.ads.trigger.TriggerConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.BackCrossStepListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.HamstringMainmListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.MakeCableCrosslListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.NewestButtocksListener;

/** Shared by the adapter tests: storing a config as the sync does, running the clock, recording callbacks. */
public class AdTestSupport {

    // The process-wide ad state that a test leaves behind: singletons, pools and cached configs.
    private static final String[] STATE = {
            "ads.core.interstitial.InterstitialManager", "ads.core.interstitial2.InterstitialManager",
            "ads.core.dispatch.queue.AdKeyQueue", "ads.core.dispatch.queue.AdKeyQueueAlt",
            "ads.core.dispatch.queue.InterstitialAdPool", "ads.core.dispatch.queue.LoadScheduler",
            "ads.core.cache.AdPreloadScheduler", "ads.core.cache.PrimaryAdPool", "ads.core.cache.SecondaryAdPool",
            "ads.core.nativead.NativeAdCache", "ads.core.rewarded.RewardedVideoCache", "ads.core.rewarded2.AdCache",
            "ads.core.manager.reward.RewardAdManager", "ads.core.manager.feed.FeedAdManager",
            "ads.core.manager.fullscreen.PangleFullScreenAdManager", "ads.core.config.AdConfig",
            "ads.core.config2.AdConfig", "ads.core.config3.AdConfig", "ads.core.manager.RemoteConfig",
            "ads.trigger.TriggerConfig", "billing.BillingManager"};

    /**
     * Robolectric drops the main looper's queue between tests, which would strand a pool's load
     * chain with its loading flag set, so every test starts from empty singletons and pools.
     */
    public static void resetAdState() throws Exception {
        // Names are relative to the app package; a class that moves or is renamed makes
        // Class.forName throw, so the reset fails loudly instead of skipping it.
        for (String name : STATE) {
            for (Field field : Class.forName("nice.dualcablecolumn.individualcoaching." + name).getDeclaredFields()) {
                // Instance fields and primitive statics are skipped, so only static references are
                // reset.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections are emptied in place, which also works for final fields that cannot
                // be reassigned; other final references keep their value, and non-final ones
                // become null.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Starts a pool's load batch through its own method and tells whether the batch armed the
     * one-minute reset that clears its loading flag should the load chain stop.
     */
    public static boolean batchArmsReset(Context context, String pool, String start, int reset) throws Exception {
        // The pool class needs a static getInstance(Context), a no-argument start method that may
        // be private (hence getDeclaredMethod and setAccessible) and a field named handler that
        // holds a Handler.
        Class<?> type = Class.forName("nice.dualcablecolumn.individualcoaching." + pool);
        Object instance = type.getMethod("getInstance", Context.class).invoke(null, context);
        Method method = type.getDeclaredMethod(start);
        method.setAccessible(true);
        method.invoke(instance);
        Field handler = type.getDeclaredField("handler");
        handler.setAccessible(true);
        // hasMessages only sees the reset message while it is queued and not yet run, so this
        // check must come before the looper clock moves past the reset's delay.
        return ((Handler) handler.get(instance)).hasMessages(reset);
    }

    /** Stores each key as ConfigSyncTask.applyConfig does, then reloads every holder. */
    public static void applyConfig(Context context, String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = obj.get(key);
            // Integers are stored as such and every other value as its text: {"interval":30}
            // stores the int 30, while {"ids":["a"]} stores the string ["a"] and true stores
            // "true".
            PrefsUtil.put(context, key, value instanceof Integer ? value : value.toString());
        }
        // The holders are reloaded only after every key has been written.
        AdConfig.loadConfig(context);
        nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig.load(context);
        nice.dualcablecolumn.individualcoaching.ads.core.config3.AdConfig.load(context);
        RemoteConfig.loadConfig(context);
        TriggerConfig.load(context);
    }

    /** Runs the main looper's clock forward, letting background callbacks arrive. */
    public static void play(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // Each step moves the looper's fake clock by one second and runs whatever falls due,
            // and the short real sleep lets background threads post before the next step; play(60)
            // therefore passes a one-minute delay in 60 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Drains the main looper without moving its clock, for up to 200 rounds with 20 ms real
        // sleeps (about 4 s), then asserts so that a condition still false fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static boolean logged(String tag, String text) {
        // Substring match against every message that ShadowLog captured under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Records the adapters' callbacks, which arrive on background threads. */
    public static class Recorder implements NewestButtocksListener, HamstringMainmListener,
            BackCrossStepListener, MakeCableCrosslListener {
        /**
         * CopyOnWriteArrayList lets listener threads add entries while the test thread reads them
         * in await, with no locking.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        public void await(String event) throws InterruptedException {
            // Matches an exact entry, so failure events must be awaited with their full text,
            // "loadFailed " followed by the message.
            waitFor(() -> events.contains(event));
        }

        /**
         * One Recorder can serve any of the four listener types, since each callback just appends
         * a fixed name.
         */
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdLoadFailed(String msg) { events.add("loadFailed " + msg); }
        public void onAdDisplay() { events.add("display"); }
        public void onAdDisplayFailed(String msg) { events.add("displayFailed " + msg); }
        public void onAdClick() { events.add("click"); }
        public void onAdClosed() { events.add("closed"); }
        public void onReward() { events.add("reward"); }
    }
}
