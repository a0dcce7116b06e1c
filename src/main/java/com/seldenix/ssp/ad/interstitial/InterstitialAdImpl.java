/*
 * Drives one interstitial from its data to its teardown. show() fills the fields from AdData,
 * starts loadMaterial, queues the first ShowHandler message and returns the wrapper, on which
 * callers set their listeners. The view steps need an order: prepareViews before startDownload can
 * run, activityRef set before createAdView, createAdView before bindAdView and showProgress, and
 * adView assigned before setupWindow. Clicks from the ad, the progress bar and the shake panel all
 * go through onAdClick, while close, stopLoading and releaseResources tear the ad down.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdVideoListener;
import com.seldenix.ssp.ad.bean.AdData;
import com.seldenix.ssp.ad.common.ContextUtil;
import com.seldenix.ssp.ad.common.DisplayUtil;
import com.seldenix.ssp.ad.common.concurrent.TaskExecutors;
import com.seldenix.ssp.ad.download.DownloadDbHelper;
import com.seldenix.ssp.ad.download.DownloadInfo;
import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.report.ErrorReporter;
import com.seldenix.ssp.ad.shake.ShakeDecorator;
import com.seldenix.ssp.ad.video.VideoController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * One interstitial ad: its data, the material load, the views ShowHandler builds, the download of
 * an app ad, and the callbacks to the caller's listeners (held by the wrapper).
 */
public class InterstitialAdImpl {

    public Activity activity;
    /**
     * createAdView inflates from this reference, so it must be set before that call; activity
     * itself is a strong reference used for links, downloads and the install.
     */
    public WeakReference<Activity> activityRef;
    public AdData adData;
    /**
     * loadMaterial tolerates null, but createAdView, onAdClick and startDownload read this field
     * directly and assume it is present.
     */
    public AdData.Material material;
    public String renderType;
    public int interactionType;
    /**
     * Holds the listeners and coverBitmap; listener() reads the interaction listener from it under
     * the wrapper's lock.
     */
    public InterstitialAdWrapper wrapper;
    public ShowHandler showHandler;

    // material
    public boolean materialReady;
    public int waitTime;
    public boolean isVideo;
    public String gifUrl = "";
    /**
     * The same bitmap is also stored as wrapper.coverBitmap.
     */
    public Bitmap imageBitmap;
    /**
     * Null once releaseVideo has run, after which onAdShown starts no video.
     */
    public VideoController videoController;

    // views
    public View adView;
    public Dialog dialog;
    /**
     * Chooses the shorter install label in showProgress; prepareViews sets it back to false.
     */
    public boolean dialogLayout;
    public ImageView gifContentView;
    public FrameLayout videoContainer;
    public TextView closeCountdownView;
    public ImageView logoView;
    public FrameLayout audioSwitchContainer;
    public FrameLayout sixElementContainer;
    public FrameLayout shakeContainer;
    public ImageView appIconView;
    public TextView appNameView;
    public TextView appIntroView;
    public ProgressBar downloadProgressBar;
    public TextView downloadButtonText;
    public View downloadButton;
    public ShakeDecorator shakeDecorator;

    // reporting
    public String viewX;
    public String viewY;
    /**
     * setupWindow fills this with the window width in dp, as text.
     */
    public String viewWidth;
    public String viewHeight;
    public long showTime;

    // app download: state 0 none, 1 running, 2 complete
    public int downloadState;
    /**
     * A main-looper handler; startDownload keeps the one present when it starts.
     */
    public Handler downloadHandler;
    /**
     * Set only when a download completes; the install path is built from it.
     */
    public String downloadFileName;
    /**
     * Lets a tap on the progress bar act as an ad click, so the same download state rules apply.
     */
    public final View.OnClickListener downloadClickListener = v -> onAdClick();

    /**
     * Shows adData over activity: starts loading its material and the show polling, and hands
     * back the ad whose listeners hear the rest.
     */
    public static SAInterstitialAd show(Activity activity, AdData adData) {
        InterstitialAdImpl impl = new InterstitialAdImpl();
        impl.activity = activity;
        impl.adData = adData;
        impl.material = adData.getMaterial();
        impl.renderType = adData.getRenderType();
        impl.interactionType = adData.getInteractionType();
        // The wrapper exists before loading starts, since the image callback writes coverBitmap
        // into it.
        impl.wrapper = new InterstitialAdWrapper(null, impl);
        impl.showHandler = new ShowHandler(impl, Looper.getMainLooper());
        impl.loadMaterial();
        // The message is queued on the main looper, so when show runs on the main thread,
        // ShowHandler first sees it after the caller holds the wrapper and can set listeners.
        impl.showHandler.sendEmptyMessage(0);
        return impl.wrapper;
    }

    /**
     * A video or an image is ready once loaded; a gif is loaded while it is shown. Ad data with no
     * material never gets ready, so the show times out.
     */
    void loadMaterial() {
        if (material == null) return;
        if (notEmpty(material.getVideoUrl())) {
            isVideo = true;
            // Readiness for a video comes only from the controller's callback.
            videoController = new VideoController(activity, material.getVideoUrl(), () -> materialReady = true);
        } else if (notEmpty(material.getGifUrl())) {
            gifUrl = material.getGifUrl();
            materialReady = true;
        } else {
            // A null or empty image url fails inside ImageLoader, so onFailed reports it and
            // materialReady stays false.
            ImageLoader.getInstance().load(material.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(String url, Bitmap bitmap) {
                    imageBitmap = bitmap;
                    wrapper.coverBitmap = bitmap;
                    materialReady = true;
                }

                @Override
                public void onFailed(String url, Exception e) {
                    new ErrorReporter().report(0, 0, "004", "NMInterstitialAdImpl 001: " + e, e);
                }
            });
        }
    }

    static boolean notEmpty(String text) {
        // Null and the empty string both count as empty.
        return text != null && !text.isEmpty();
    }

    public static void openUrl(InterstitialAdImpl adImpl, String url) {
        // With no link there is no action and no report.
        if (!notEmpty(url)) return;
        try {
            adImpl.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            new ErrorReporter().report(0, 0, "004", "NMInterstitialAdImpl 002: " + e, e);
        }
    }

    public String truncate(String text, int max) {
        // Example: "abcdef" with max 4 gives "abcd", and shorter text comes back unchanged; text
        // must not be null.
        return text.length() > max ? text.substring(0, max) : text;
    }

    /** Resets what a show fills in: the layout flag and the handler download progress goes to. */
    public void prepareViews() {
        dialogLayout = false;
        // Each show gets a fresh handler, while a download that is already running keeps posting
        // to the handler it captured.
        downloadHandler = new Handler(Looper.getMainLooper());
    }

    /** The full-screen layout with its views looked up and filled in. */
    public View createAdView() {
        Context context = ContextUtil.getContext(activityRef);
        // The layout is inflated with no parent, so the root's XML layout parameters are dropped;
        // setupWindow sets the window size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_nmssp_ad_interstitial_full, null, false);
        gifContentView = view.findViewById(R.id.xml_interstitial_iv_gif_content);
        videoContainer = view.findViewById(R.id.xml_interstitial_video_content);
        closeCountdownView = view.findViewById(R.id.xml_interstitial_tv_close_cd);
        logoView = view.findViewById(R.id.xml_interstitial_iv_logo);
        audioSwitchContainer = view.findViewById(R.id.xml_interstitial_iv_audio_switch);
        sixElementContainer = view.findViewById(R.id.xml_interstitial_fl_six_element_container);
        shakeContainer = view.findViewById(R.id.xml_interstitial_fl_shake_container);
        appIconView = view.findViewById(R.id.xml_interstitial_iv_app_icon);
        appNameView = view.findViewById(R.id.xml_interstitial_tv_app_name);
        appIntroView = view.findViewById(R.id.xml_interstitial_tv_app_intro);
        downloadProgressBar = view.findViewById(R.id.progressBar1);
        downloadButtonText = view.findViewById(R.id.downloadButtonText);
        // Relies on getInteraction being non-null, which AdData's default provides; setupShake
        // needs shakeContainer, which is looked up just above.
        if (adData.getInteraction().getShake() != null) {
            setupShake(context);
        } else {
            shakeContainer.setVisibility(View.GONE);
        }
        // A null title or description shows as empty text.
        appNameView.setText(material.getTitle());
        appIntroView.setText(material.getDesc());
        if (notEmpty(material.getIconurl())) {
            ImageLoader.getInstance().load(material.getIconurl(), new IconLoadHandler(this));
        } else {
            // App ads (interactionType 1) get the app placeholder, and every other type gets the
            // web one.
            appIconView.setImageResource(interactionType != 1 ? R.drawable.nmadssp_h5_icon_default : R.drawable.nmadssp_app_icon_default);
        }
        downloadProgressBar.setOnClickListener(downloadClickListener);
        // The view is returned, not stored; setupWindow reads the adView field, so the result must
        // be assigned there first.
        return view;
    }

    /** Render "1" fills the screen, render "2" is 80 % of the screen wide. */
    public void setupWindow(Window window, Activity activity, String renderType) {
        // renderType must be non-null; any value other than "1" gets the dialog size.
        boolean full = renderType.equals("1");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example on a 1080×2340 px screen: "1" gives a black full-screen window of 1080×2340,
        // while "2" gives a window 864 px wide with wrap-content height on a transparent
        // background.
        int width = full ? dm.widthPixels : (int) (dm.widthPixels * 0.8F);
        // Clearing the decor padding lets the content reach the window's edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(full ? Color.BLACK : Color.TRANSPARENT));
        if (full) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(width, full ? dm.heightPixels : ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is reported in dp; for example, 864 px at density 3 gives 288.
        viewWidth = "" + DisplayUtil.pxToDp(width);
        window.setContentView(adView);
    }

    /** The shake panel from the ad's shake config; shaking or tapping it is the ad's click. */
    public void setupShake(Context context) {
        ShakeDecorator.ShakeDecoratorBuilder builder = new ShakeDecorator.ShakeDecoratorBuilder();
        ShakeDecorator decorator = builder.decorator;
        decorator.container = shakeContainer;
        decorator.context = context;
        decorator.shake = adData.getInteraction().getShake();
        decorator.shakeStyle = decorator.shake.style;
        decorator.host = new ClickActionHolder(this::onAdClick);
        decorator.callback = this::onAdClick;
        // The decorator is configured through the builder's instance before build, and the result
        // is kept so releaseResources can stop its sensor listener and its animation.
        shakeDecorator = builder.build();
    }

    /** A tap on the ad is its click, a tap on the close view closes it. */
    public void bindAdView(View view) {
        // Child views with their own listeners, such as the close view, take their taps instead of
        // the whole view.
        view.setOnClickListener(v -> onAdClick());
        closeCountdownView.setOnClickListener(v -> close());
    }

    public void onAdShown() {
        SAInterstitialAdInteractionListener listener = listener();
        if (listener != null) listener.onAdShow();
        // The video starts only after the listener has heard the show.
        if (videoController != null) videoController.videoView.start();
    }

    public void onShowFinished() {
        waitTime = 0;
    }

    /** A web ad opens its link; an app ad downloads its app, and installs it once complete. */
    public void onAdClick() {
        SAInterstitialAdInteractionListener listener = listener();
        // The listener hears every click, even one that does nothing else because a download is
        // running (state 1).
        if (listener != null) listener.onAdClick();
        if (interactionType != 1) {
            openUrl(this, material.getDeeplink());
        } else if (downloadState == 2) {
            // Installs from the nmssp_download folder of the external cache, where startDownload
            // writes the file.
            AppUtils.installApp(new File(activity.getExternalCacheDir() + "/nmssp_download/", downloadFileName));
        } else if (downloadState == 0) {
            startDownload();
        }
    }

    public void close() {
        // The dialog closes before the listener hears onAdClose.
        closeDialog();
        SAInterstitialAdInteractionListener listener = listener();
        if (listener != null) listener.onAdClose();
    }

    public void notifyError(String msg, int code, String type, String detail) {
        // The report gets the message and the detail, while the listener gets only the message and
        // the code.
        new ErrorReporter().report(code, 0, type, msg + ": " + detail, null);
        SAInterstitialAdInteractionListener listener = listener();
        if (listener != null) listener.onAdError(msg, code);
    }

    SAInterstitialAdInteractionListener listener() {
        synchronized (InterstitialAdWrapper.LOCK) {
            return wrapper.interactionListener;
        }
    }

    public void onVideoPause(String msg, String code, AdData adData) {
        SAInterstitialAdVideoListener listener = wrapper.videoListener;
        if (listener != null) listener.onVideoPause();
    }

    public void onVideoResume(String msg, String code, AdData adData) {
        SAInterstitialAdVideoListener listener = wrapper.videoListener;
        if (listener != null) listener.onVideoResume();
    }

    public void onVideoTimeout(String msg, String code, AdData adData) {
        SAInterstitialAdVideoListener listener = wrapper.videoListener;
        if (listener != null) listener.onVideoTimeout();
    }

    /** Stops the polling and the video load. */
    public void stopLoading() {
        // A null token removes every pending message and runnable of the handler, which ends the
        // polling.
        showHandler.removeCallbacksAndMessages(null);
        releaseVideo();
    }

    public void closeDialog() {
        if (dialog != null) dialog.dismiss();
    }

    public void releaseVideo() {
        if (videoController != null) {
            videoController.videoView.stopPlayback();
            videoController = null;
        }
    }

    /** Stops the polling and the shake panel; the bitmap is recycled by the wrapper. */
    public void releaseResources() {
        showHandler.removeCallbacksAndMessages(null);
        if (shakeDecorator != null) {
            // Unregistering the detector stops sensor events from reaching the panel after
            // teardown.
            if (shakeDecorator.sensorManager != null) shakeDecorator.sensorManager.unregisterListener(shakeDecorator.shakeDetector);
            if (shakeDecorator.animHandler != null) shakeDecorator.animHandler.removeCallbacksAndMessages(null);
        }
        imageBitmap = null;
    }

    /**
     * Downloads the file at the ad's link into the external cache's nmssp_download, keeping the
     * progress in the database and showing it on the download button.
     */
    void startDownload() {
        downloadState = 1;
        // The application context serves the database and the cache folder on the background
        // thread.
        Context context = activity.getApplicationContext();
        String url = material.getDeeplink();
        Handler handler = downloadHandler;
        TaskExecutors.scheduler.execute(() -> {
            // One helper per download, closed in finally on success or failure.
            DownloadDbHelper helper = new DownloadDbHelper(context);
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Progress starts at 0, and the file is opened without append, so an earlier file
                // of the same name is overwritten.
                DownloadInfo info = new DownloadInfo(url);
                File file = new File(context.getExternalCacheDir() + "/nmssp_download/", info.fileName);
                // Creates the nmssp_download folder if it is missing.
                file.getParentFile().mkdirs();
                URLConnection connection = new URL(url).openConnection();
                // -1 when the server sends no length.
                info.totalSize = connection.getContentLengthLong();
                int last = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        info.downloadedSize += n;
                        // Example: 1,000,000 of 2,000,000 bytes gives 50; with a length of -1, or
                        // with more bytes than announced, the divisor is the byte count so far and
                        // the value is 100. After the first chunk the divisor is never 0.
                        int progress = (int) (info.downloadedSize * 100 / Math.max(info.totalSize, info.downloadedSize));
                        // The row and the label change only when the percentage does, so at most
                        // 101 times.
                        if (progress != last) {
                            last = progress;
                            helper.update(db, info);
                            handler.post(() -> showProgress(progress));
                        }
                    }
                }
                // The final size is the number of bytes received, so the stored row reads as
                // complete.
                info.totalSize = info.downloadedSize;
                helper.update(db, info);
                handler.post(() -> {
                    // The state changes on the main thread, where onAdClick reads it.
                    downloadState = 2;
                    downloadFileName = info.fileName;
                    showProgress(100);
                });
            } catch (Exception e) {
                // Back to 0, so the next click tries again.
                handler.post(() -> downloadState = 0);
                new ErrorReporter().report(0, 0, "004", "NMInterstitialAdImpl 009: " + e, e);
            } finally {
                helper.close();
            }
        });
    }

    void showProgress(int progress) {
        downloadProgressBar.setProgress(progress);
        // Below 100 the label is the percentage, for example 42%; at 100 it is the install label,
        // the shorter one in the dialog layout. Needs the views that createAdView looked up.
        downloadButtonText.setText(progress < 100 ? progress + "%" : dialogLayout ? "安装" : "点击安装");
    }
}
