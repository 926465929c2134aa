/*
 * Contract for native ad loaders with load, show, release and an isStale check, reporting through
 * NativeAdListener2.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

public abstract class NativeAd2 {

	public abstract void load();

	public abstract void release();

	public abstract boolean isStale();

	public abstract void setListener(NativeAdListener2 nativeAdListener);

	public abstract void show();

}
