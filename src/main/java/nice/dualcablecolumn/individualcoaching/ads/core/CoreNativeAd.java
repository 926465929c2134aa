package nice.dualcablecolumn.individualcoaching.ads.core;

/**
 * Common native-ad loader contract. show() takes no activity.
 */
public abstract class CoreNativeAd {

	public abstract void load();

	public abstract void release();

	public abstract boolean isStale();

	public abstract void setListener(CoreNativeAdListener nativeAdListener);

	public abstract void show();

}
