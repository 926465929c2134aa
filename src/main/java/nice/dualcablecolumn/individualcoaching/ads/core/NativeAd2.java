package nice.dualcablecolumn.individualcoaching.ads.core;

/**
 * Common native-ad loader contract. show() takes no activity.
 */
public abstract class NativeAd2 {

	public abstract void load();

	public abstract void destroy();

	public abstract boolean isLoaded();

	public abstract void setAdListener(NativeAdListener2 nativeAdListener);

	public abstract void show();

}
