/*
 * Contract for rewarded ad loaders: load, show on an Activity, destroy, and an isInvalidated check
 * before reuse, reporting through RewardedAdListener.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

import android.app.Activity;

public abstract class RewardedAd {

	public abstract void load();

	public abstract void destroy();

	public abstract void show(Activity activity);

	public abstract void setListener(RewardedAdListener adListener);

	public abstract boolean isInvalidated();

}
