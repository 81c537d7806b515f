/*
 * Shared base for banner controllers: subclasses supply the fragment on screen through
 * getBannerFragment, and every status query and close call here delegates to it, treating a null
 * fragment as no banner. The Host interface is what the screen exposes so controllers can test
 * drawer, panel, loading and visibility state and report banners shown, hidden or notices loaded.
 * The two inner thread classes poll host state every 500 ms off the UI thread. They then post one
 * empty message to a caller-supplied handler, which the controllers create on the main looper so
 * their fragment work runs there.
 */
package com.samsung.radio.banner;

import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.fragment.IBannerFragment;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.util.Logger;

public abstract class BannerController {
    private static final String TAG = BannerController.class.getSimpleName();

    private static final Object LOCK = new Object();
    private Host host;

    /**
     * Returns the banner fragment currently managed by this controller.
     */
    protected abstract IBannerFragment getBannerFragment();

    public interface Host {
        public boolean isMenuDrawerOpen();

        public boolean isExhibitionPanelExpanded();

        public void showBanner(MusicRadioConstants.Banner toShow);

        public boolean isMenuDrawerShowing();

        public void onBannerShown();

        public void onBannerHidden();

        public boolean isHostVisible();

        public FragmentManager getFragmentManager2();

        public RadioDialFragment getDialFragment();

        public boolean isLoadingShown();

        public void onNoticesLoaded();

        public void onNoticesError();

    }

    public BannerController(Host host) {
        this.host = host;
    }

    /**
     * A banner counts as shown only when a fragment exists and it does not report its tip closed.
     */
    public boolean isBannerShown() {
        return (getBannerFragment() != null && !getBannerFragment().isTipClosed());
    }

    /**
     * Function that calls the Banner Host onBannerHidden method.
     */
    public void notifyBannerHidden() {
        host.onBannerHidden();
    }

    public void closeBanner2() {
        if (getBannerFragment() != null) {
            getBannerFragment().closeBanner();
        }
    }


    public boolean isBannerClosing2() {
        // False when no fragment is attached, otherwise the fragment's own closing flag.
        return (getBannerFragment() != null) ? getBannerFragment().isBannerClosing() : false;
    }


    public void setBannerClosed2(boolean dismiss) {
        if (getBannerFragment() != null) {
            getBannerFragment().setBannerClosed(dismiss);
        }
    }

    /**
     * Close the dial tip banner if it is shown.
     */
    public void closeDialTip() {
        MusicRadioConstants.Banner currentType;

        // Only a shown SHOW_DIAL_TIP is acted on: it is marked shown in BannerTipStore and closed.
        // Any other type, or a null type, is left on screen.
        if (isBannerShown() && getBannerFragment() != null) {
            currentType = getBannerFragment().getBannerType();

            if (currentType != null) {
                switch (currentType) {
                    case SHOW_DIAL_TIP:
                        BannerTipStore.markShowDialTipShown();
                        getBannerFragment().closeBanner();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class BannerWaitThread extends Thread {
        Handler handler;

        public BannerWaitThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Waits until the menu drawer is closed and the exhibition panel collapsed. An
            // interrupt is printed and the loop keeps polling, so the thread ends only when both
            // conditions clear.
            while (host.isMenuDrawerOpen() || host.isExhibitionPanelExpanded()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The message content is unused; its arrival alone signals that the wait is over.
            handler.sendEmptyMessage(0);
        }
    }

    public void scheduleCancel() {
        // Cancellation is deferred until the drawer and panel are out of the way, and the banner
        // is checked again on the main thread because it may have closed during the wait.
        new BannerWaitThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isBannerShown() && getBannerFragment() != null) {
                    getBannerFragment().cancel();
                }
            }
        }).start();
    }

    public class BannerOpenWaitThread extends Thread {
        Handler handler;

        public BannerOpenWaitThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            Logger.debug(TAG, "BannerOpenWaitThread", "Run BannerOpenWaitThread.");
            // Besides the drawer and panel, this also waits for any shown banner to close, so a
            // new banner never replaces one still visible.
            while (host.isMenuDrawerOpen() || isBannerShown() || host.isExhibitionPanelExpanded()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.handler.sendEmptyMessage(0);
            Logger.debug(TAG, "BannerOpenWaitThread", "Sended Message.");
        }
    }
}
