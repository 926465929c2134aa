/*
 * A layout that holds one banner at a time and fills it from two ad networks, loading the
 * preferred network first and the other one 12 seconds later. Callers call setPlacement,
 * optionally setAdListener, and then load. Each network's loaded view replaces the current child,
 * so a later success swaps out an earlier one. All three loaders' callbacks share the adLoaded and
 * adLoadFailedOnce flags, so failures are counted across networks. After a load, a delayed handler
 * message repeats loading at an interval read from preferences, and destroy tears down the loaders
 * and all pending work.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;
import nice.dualcablecolumn.individualcoaching.ads.core.banner.BannerAd;
import nice.dualcablecolumn.individualcoaching.ads.core.nativebanner.NativeBannerLoader;

public class CoreBannerAd extends RelativeLayout {

	public enum BannerType {
		NORMAL_BANNER,
		NATIVE_BANNER
	}

	private Context appContext;

	private int adSize;

	private Activity activity;

	private BannerAd adMobBannerLoader;

	private nice.dualcablecolumn.individualcoaching.ads.core.config.banner.BannerAd facebookBannerLoader;

	private NativeBannerLoader facebookNativeLoader;

	/**
	 * Any network's successful load sets this to true, and nothing in the class clears it. Once a
	 * banner has shown, no later failure reaches the listener.
	 */
	private boolean adLoaded = false;

	// set by the first failing network; a failure is only reported to the listener after that
	private boolean adLoadFailedOnce = false;

	private BannerAdListener adListener;

	/**
	 * This main-thread handler drives periodic refresh. Message 10 runs loadNormalBanner and
	 * message 20 runs loadNativeBanner, and each of those ends by calling scheduleTimeout again,
	 * so the cycle continues until destroy clears the queue.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 10:
					loadNormalBanner();
					break;

				case 20:
					loadNativeBanner();
					break;

				default:
					break;
			}
		}

	};

	public CoreBannerAd(Context context) {
		super(context);

		initContext(context);
	}

	private void initContext(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Releases the current child only when the incoming view is of a different kind. A same-kind
	 * replacement needs no release here because each loadX method destroys its previous loader
	 * before creating a new one. Exceptions are swallowed, so the caller still goes on to add the
	 * new view.
	 */
	protected void removePreviousAd(View newAdView) {
		try {
			View currentAdView = null;

			if (getChildCount() > 0) {
				currentAdView = getChildAt(0);
			}

			if (currentAdView == null) {
				return;
			}

			// The first matching view type wins. The RelativeLayout branch releases through
			// facebookNativeLoader rather than through the view itself.
			if (currentAdView instanceof AdView && !(newAdView instanceof AdView)) {
				((AdView) currentAdView).a();
			} else if (currentAdView instanceof com.facebook.ads.AdView && !(newAdView instanceof com.facebook.ads.AdView)) {
				((com.facebook.ads.AdView) currentAdView).destroy();
			} else if (currentAdView instanceof RelativeLayout && !(newAdView instanceof RelativeLayout)) {
				if (facebookNativeLoader != null) {
					facebookNativeLoader.destroy();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Requires setPlacement to have set activity; without it no refresh is scheduled.
	 */
	private void scheduleTimeout(int what) {
		if (activity == null || handler == null) {
			return;
		}

		// refresh interval in seconds; values below 30 turn the refresh off
		int seconds = (int) PrefsUtil.get(activity.getApplicationContext(), "toeVer", 60);

		// For example, the default 60 gives a delay of 60000 ms, while a stored 20 leaves no
		// refresh pending.
		if (seconds < 30) {
			return;
		}

		// Removing a pending message with the same what keeps at most one refresh queued per type,
		// so repeated loads don't stack timers.
		if (handler.hasMessages(what)) {
			handler.removeMessages(what);
		}

		handler.sendEmptyMessageDelayed(what, TimeUnit.SECONDS.toMillis(seconds));
	}

	/**
	 * Dispatches on getBannerType, which returns NORMAL_BANNER in this class. Native banners
	 * therefore load only through a subclass override or a direct loadNativeBanner call.
	 */
	public void load() {
		BannerType type = getBannerType();

		switch (type) {
			case NORMAL_BANNER:
				loadNormalBanner();
				break;

			case NATIVE_BANNER:
				loadNativeBanner();
				break;

			default:
				break;
		}
	}

	public void setAdListener(BannerAdListener listener) {
		adListener = listener;
	}

	/**
	 * Must be called before load, because every loader is built from activity and adSize and
	 * scheduleTimeout skips refresh while activity is null.
	 */
	public void setPlacement(Activity activity, int size) {
		this.activity = activity;
		adSize = size;
	}

	/**
	 * removeCallbacksAndMessages(null) also drops the pending 12-second fallback Runnables, which
	 * the removeMessages call in scheduleTimeout does not touch.
	 */
	public void destroy() {
		try {
			removeAllViews();

			if (facebookBannerLoader != null) {
				facebookBannerLoader.destroy();
			}

			if (facebookNativeLoader != null) {
				facebookNativeLoader.destroy();
			}

			if (adMobBannerLoader != null) {
				adMobBannerLoader.destroy();
			}

			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {}
	}

	private void loadAdMobBanner() {
		// The previous loader and its view are released before a new one takes the field.
		if (adMobBannerLoader != null) {
			adMobBannerLoader.destroy();
		}
		adMobBannerLoader = new BannerAd(activity, adSize);

		adMobBannerLoader.setListener(new BannerAd.BannerListener() {

			@Override
			public void onBannerLoaded(AdView adView) {
				adLoaded = true;

				// removePreviousAd must run before removeAllViews because it inspects the
				// still-attached child 0 to decide what to release.
				removePreviousAd(adView);

				removeAllViews();

				addView(adView);

				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onAdLoadFailed(String errMsg) {
				// The same failure rule holds in all three loaders: the first failure from any
				// network only sets adLoadFailedOnce, and a later failure is reported only if
				// nothing has loaded. For example, the preferred network fails, the flag is set
				// and no callback fires; when the fallback fails 12 seconds later, the listener
				// gets that message.
				if (!adLoaded && adLoadFailedOnce) {
					if (adListener != null) {
						adListener.onAdLoadFailed(errMsg);
					}
				}

				if (!adLoadFailedOnce) {
					adLoadFailedOnce = true;
				}
			}

			@Override
			public void onAdClicked() {
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onAdDisplayed() {
				if (adListener != null) {
					adListener.onAdDisplayed();
				}
			}

		});

		adMobBannerLoader.load();
	}

	private void loadFacebookBanner() {
		if (facebookBannerLoader != null) {
			facebookBannerLoader.destroy();
		}
		facebookBannerLoader = new nice.dualcablecolumn.individualcoaching.ads.core.config.banner.BannerAd(activity, adSize);

		facebookBannerLoader.setListener(new nice.dualcablecolumn.individualcoaching.ads.core.config.banner.BannerAd.BannerAdListener() {

			@Override
			public void onBannerLoaded(com.facebook.ads.AdView adView) {
				adLoaded = true;

				removePreviousAd(adView);

				removeAllViews();

				addView(adView);

				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onAdLoadFailed(String errMsg) {
				if (!adLoaded && adLoadFailedOnce) {
					if (adListener != null) {
						adListener.onAdLoadFailed(errMsg);
					}
				}

				if (!adLoadFailedOnce) {
					adLoadFailedOnce = true;
				}
			}

			@Override
			public void onAdClicked() {
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onAdDisplayed() {
				if (adListener != null) {
					adListener.onAdDisplayed();
				}
			}

		});

		facebookBannerLoader.load();
	}

	private void loadFacebookNative() {
		if (facebookNativeLoader != null) {
			facebookNativeLoader.destroy();
		}
		facebookNativeLoader = new NativeBannerLoader(activity, adSize);

		facebookNativeLoader.setListener(new NativeBannerLoader.NativeBannerCallback() {

			@Override
			public void onBannerLoaded(RelativeLayout adView) {
				adLoaded = true;

				removePreviousAd(adView);

				removeAllViews();

				addView(adView);

				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onAdLoadFailed(String errMsg) {
				if (!adLoaded && adLoadFailedOnce) {
					if (adListener != null) {
						adListener.onAdLoadFailed(errMsg);
					}
				}

				if (!adLoadFailedOnce) {
					adLoadFailedOnce = true;
				}
			}

			@Override
			public void onAdClicked() {
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onAdDisplayed() {
				if (adListener != null) {
					adListener.onAdDisplayed();
				}
			}

		});

		facebookNativeLoader.load();
	}

	public BannerType getBannerType() {
		return BannerType.NORMAL_BANNER;
	}

	public void loadNativeBanner() {
		// Availability is checked for each network before one is chosen. If neither is available,
		// the listener hears "no placement id" at once, and the early return means no refresh is
		// scheduled.
		boolean admobAvailable = BannerAd.isEnabled(appContext);

		boolean facebookAvailable = NativeBannerLoader.isEnabled(appContext);

		if (!admobAvailable && !facebookAvailable) {
			if (adListener != null) {
				adListener.onAdLoadFailed("no placement id");
			}

			return;
		}

		AdPlatform platform = AdPlatformResolver.getBannerPlatform(appContext);

		// the preferred network loads first, the other one follows after 12 seconds
		switch (platform) {
			case FACEBOOK:
				if (facebookAvailable) {
					loadFacebookNative();

					if (handler != null) {
						handler.postDelayed(new Runnable() {

							// The fallback runs even if the first network already succeeded, and
							// its view then replaces the current one through onBannerLoaded.
							public void run() {
								loadAdMobBanner();
							}

						}, TimeUnit.SECONDS.toMillis(12));
					}
				} else {
					// When the preferred network is unavailable, only the other network loads,
					// with no delay and no second attempt.
					loadAdMobBanner();
				}

				break;

			case GOOGLE:
				if (admobAvailable) {
					loadAdMobBanner();

					if (handler != null) {
						handler.postDelayed(new Runnable() {

							public void run() {
								loadFacebookNative();
							}

						}, TimeUnit.SECONDS.toMillis(12));
					}
				} else {
					loadFacebookNative();
				}

				break;

			// Any other platform value loads nothing but still reaches the refresh scheduling
			// below.
			default:
				break;
		}

		scheduleTimeout(10);
	}

	public void loadNormalBanner() {
		boolean admobAvailable = BannerAd.isEnabled(appContext);

		// Unlike the native path, the Facebook side is checked here with isAvailable on the config
		// BannerAd class.
		boolean facebookAvailable = nice.dualcablecolumn.individualcoaching.ads.core.config.banner.BannerAd.isAvailable(appContext);

		if (!admobAvailable && !facebookAvailable) {
			if (adListener != null) {
				adListener.onAdLoadFailed("no placement id");
			}

			return;
		}

		AdPlatform platform = AdPlatformResolver.getBannerPlatform(appContext);

		// the preferred network loads first, the other one follows after 12 seconds
		switch (platform) {
			case FACEBOOK:
				if (facebookAvailable) {
					loadFacebookBanner();

					if (handler != null) {
						handler.postDelayed(new Runnable() {

							public void run() {
								loadAdMobBanner();
							}

						}, TimeUnit.SECONDS.toMillis(12));
					}
				} else {
					loadAdMobBanner();
				}

				break;

			case GOOGLE:
				if (admobAvailable) {
					loadAdMobBanner();

					if (handler != null) {
						handler.postDelayed(new Runnable() {

							public void run() {
								loadFacebookBanner();
							}

						}, TimeUnit.SECONDS.toMillis(12));
					}
				} else {
					loadFacebookBanner();
				}

				break;

			default:
				break;
		}

		scheduleTimeout(20);
	}

}
