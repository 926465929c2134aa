/*
 * Common contract for full-screen ad loaders: load, show on an Activity, destroy, and an
 * isInvalidated check before reuse.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

import android.app.Activity;

public abstract class FullscreenAd {

	public abstract void load();

	public abstract void show(Activity activity);

	public abstract void destroy();

	public abstract void setAdListener(FullscreenAdListener listener);

	public abstract boolean isInvalidated();

}
