/*
 * Drives the showing of an interstitial ad on a looper; each message either waits for the ad
 * material or builds and shows the ad dialog. While adImpl.materialReady is false, it adds 100 to
 * adImpl.waitTime and posts the next poll through adImpl.showHandler after 100 ms, and it gives up
 * with a timeout error at 4000. Once the material is ready, it picks a layout from renderType and
 * the device type, fills the views held on adImpl, wraps them in an InterstitialDialog, sizes its
 * window and shows it. It then binds the view, calls onAdShown and restores any earlier download
 * state for app ads. The views and state it sets are fields on the shared InterstitialAdImpl,
 * which the other handlers here also read.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.common.ContextUtil;
import com.seldenix.ssp.ad.common.DeviceUtil;
import com.seldenix.ssp.ad.common.DisplayUtil;
import com.seldenix.ssp.ad.common.ImageUtil;
import com.seldenix.ssp.ad.download.DownloadDbHelper;
import com.seldenix.ssp.ad.download.DownloadInfo;
import com.seldenix.ssp.ad.download.FileUtil;
import com.seldenix.ssp.ad.download.ImageLoader;
import com.seldenix.ssp.ad.report.ErrorReporter;
import com.seldenix.ssp.ad.shake.SixElementView;
import com.seldenix.ssp.ad.stat.ValueFormatter;
import com.seldenix.ssp.ad.text.ExceptionFormatter;
import com.seldenix.ssp.ad.text.MessageBuilder;
import com.seldenix.ssp.ad.video.AudioSwitchListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShowHandler extends Handler {

    public final InterstitialAdImpl adImpl;

    public ShowHandler(InterstitialAdImpl adImpl, Looper looper) {
        super(looper);
        this.adImpl = adImpl;
    }

    @Override
    public void handleMessage(Message msg) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        super.handleMessage(msg);
        // Every outcome of the ready branch, including the error paths, ends in onShowFinished
        // below. The not-ready branch instead polls again or times out.
        if (adImpl.materialReady) {


            Activity activity = adImpl.activity;

            boolean intercept = false;


            // Without ad data or a host activity, nothing is built and the show fails with code
            // 100006 and the message activity is null.
            if (adImpl.adData != null && activity != null) {


                // The activity is held weakly on adImpl; the context, the dialog inflation and the
                // GIF loading all resolve through this reference.
                adImpl.activityRef = new WeakReference<>(activity);
                Context context = ContextUtil.getContext(adImpl.activityRef);


                // Tablets get the full ad view even for renderType 2, and further down their
                // window is sized at 85% of the screen.
                boolean isPad = DeviceUtil.isTablet(context);

                adImpl.prepareViews();


                // "1": full-screen layout, "2": dialog layout (full-screen layout on tablets)
                if (adImpl.renderType.equals("1")) {
                    adImpl.adView = adImpl.createAdView();
                } else if (adImpl.renderType.equals("2")) {

                    View dialogView;
                    if (isPad) {
                        dialogView = adImpl.createAdView();
                    } else {
                        // On phones the dialog layout is inflated here. If there is no context or
                        // inflation returns null, adView ends up null and the show fails below.
                        Context dialogContext = ContextUtil.getContext(adImpl.activityRef);

                        if (dialogContext != null) {
                            LayoutInflater inflater = LayoutInflater.from(dialogContext);
                            View view = inflater.inflate(R.layout.layout_nmssp_ad_interstitial_dialog, null, false);
                            if (view != null) {
                                // Marks the dialog layout, so that a finished download later gets
                                // the shorter install label 安装 instead of 点击安装.
                                adImpl.dialogLayout = true;
                                adImpl.gifContentView = view.findViewById(R.id.xml_interstitial_iv_gif_content);

                                adImpl.videoContainer = view.findViewById(R.id.xml_interstitial_video_content);

                                adImpl.closeCountdownView = view.findViewById(R.id.xml_interstitial_tv_close_cd);

                                adImpl.logoView = view.findViewById(R.id.xml_interstitial_iv_logo);


                                adImpl.audioSwitchContainer = view.findViewById(R.id.xml_interstitial_iv_audio_switch);


                                adImpl.sixElementContainer = view.findViewById(R.id.xml_interstitial_fl_six_element_container);
                                adImpl.shakeContainer = view.findViewById(R.id.xml_interstitial_fl_shake_container);
                                // The shake widget is set up only when the interaction carries
                                // shake data; otherwise its container is hidden.
                                if (adImpl.adData.getInteraction().getShake() != null) {
                                    adImpl.setupShake(dialogContext);
                                } else {
                                    adImpl.shakeContainer.setVisibility(View.GONE);
                                }

                                //静态资源
                                adImpl.appIconView = view.findViewById(R.id.xml_interstitial_iv_app_icon);
                                adImpl.appNameView = view.findViewById(R.id.xml_interstitial_tv_app_name);
                                adImpl.appIntroView = view.findViewById(R.id.xml_interstitial_tv_app_intro);
                                if(adImpl.material != null){
                                    // A non-empty title is cut by truncate with a limit of 6.
                                    // Without a title, the name falls back to a web-page label, or
                                    // to an Android app label when interactionType is 1.
                                    if (adImpl.material.getTitle() != null && !adImpl.material.getTitle().isEmpty() && adImpl.appNameView != null) {
                                        adImpl.appNameView.setText(adImpl.truncate(adImpl.material.getTitle(), 6));
                                    } else {
                                        if (adImpl.interactionType != 1) {
                                            adImpl.appNameView.setText("查看网页");
                                        } else {
                                            adImpl.appNameView.setText("Android 应用");
                                        }

                                    }
                                    // The description is cut by truncate with a limit of 10; an
                                    // empty or missing description leaves the intro view
                                    // untouched.
                                    if (adImpl.material.getDesc() != null && !adImpl.material.getDesc().isEmpty() && adImpl.appIntroView != null) {
                                        adImpl.appIntroView.setText(adImpl.truncate(adImpl.material.getDesc(), 10));
                                    }


                                    // A non-empty icon URL loads asynchronously, and
                                    // IconLoadHandler later rounds the image into appIconView.
                                    // Otherwise a default drawable is set at once: an app icon for
                                    // interactionType 1 and a web icon for other types.
                                    if (adImpl.material.getIconurl() != null && !adImpl.material.getIconurl().isEmpty() && adImpl.appIconView != null) {
                                        String iconUrl = adImpl.material.getIconurl();
                                        ImageLoader.getInstance().load(iconUrl, new IconLoadHandler(adImpl));
                                    } else {
                                        if (adImpl.interactionType != 1) {
                                            adImpl.appIconView.setImageResource(R.drawable.nmadssp_h5_icon_default);
                                        } else {
                                            adImpl.appIconView.setImageResource(R.drawable.nmadssp_app_icon_default);
                                        }
                                    }
                                }

                                // The progress bar doubles as the download button: it starts at 0,
                                // and its clicks go to adImpl.downloadClickListener. Non-app ads
                                // relabel it as a view button.
                                adImpl.downloadProgressBar = view.findViewById(R.id.progressBar1);
                                adImpl.downloadButtonText = view.findViewById(R.id.downloadButtonText);
                                adImpl.downloadProgressBar.setProgress(0);

                                adImpl.downloadProgressBar.setOnClickListener(adImpl.downloadClickListener);

                                if (adImpl.interactionType != 1) {
                                    adImpl.downloadButtonText.setText("查看");
                                }
                                dialogView = view;
                            } else {
                                dialogView = null;
                            }
                        } else {
                            dialogView = null;
                        }
                    }

                    adImpl.adView = dialogView;
                }


                // This check covers a failed inflation and also any renderType other than 1 or 2,
                // which leaves adImpl.adView as it already was.
                if (adImpl.adView == null) {
                    adImpl.notifyError("Show failure", 100006, "2", "view is null");
                } else {
                    // For interactionType 1, the case labelled as an Android app above, a
                    // six-element info strip is built across the screen width, and
                    // ClickActionHandler handles its links. A failure here is reported under 006,
                    // and the show goes on.
                    if (adImpl.interactionType == 1) {
                        try {
                            SixElementView.Builder builder = new SixElementView.Builder().init(adImpl.sixElementContainer, 1, DisplayUtil.getScreenWidth(activity), 31);
                            SixElementView sixElementView = builder.view;
                            sixElementView.activity = activity;
                            sixElementView.material = adImpl.material;
                            sixElementView.listener = new ClickActionHandler(adImpl);
                            builder.build();
                        } catch (Exception e) {
                            new ErrorReporter().report(0, 0, "004", ExceptionFormatter.format(e, MessageBuilder.create("NMInterstitialAdImpl 006: ")), e);
                        }

                    } else {
                        if (adImpl.sixElementContainer != null) {
                            adImpl.sixElementContainer.setVisibility(View.GONE);
                        }
                    }


                    // Video ads hide the image view and move the controller's views into this
                    // layout. Without a videoController nothing is attached, and no position or
                    // show time is recorded.
                    if (adImpl.isVideo) {

                        if (adImpl.gifContentView != null) {
                            adImpl.gifContentView.setVisibility(View.GONE);
                        }


                        if (adImpl.videoController != null) {
                            try {
                                if (adImpl.audioSwitchContainer != null) {
                                    // Each container is emptied before the add so that it holds
                                    // just the new child. The audio switch reports play and pause
                                    // to adImpl through VideoStateAdapter.
                                    adImpl.audioSwitchContainer.removeAllViews();
                                    adImpl.audioSwitchContainer.addView(adImpl.videoController.audioSwitch.createView(adImpl.videoController.context,
                                            new AudioSwitchListener(adImpl.videoController, new VideoStateAdapter(adImpl))));
                                }
                                if (adImpl.videoContainer != null && adImpl.videoController.videoView != null) {
                                    adImpl.videoContainer.removeAllViews();

                                    adImpl.videoContainer.addView(adImpl.videoController.videoView);
                                }

                            } catch (Exception e) {
                                new ErrorReporter().report(0, 0, "004", ExceptionFormatter.format(e, MessageBuilder.create("NMInterstitialAdImpl 005: ")), e);
                            }


                            // Records the view's window position as strings in viewX and viewY and
                            // stamps showTime; this happens before the dialog is shown.
                            int[] location = new int[2];
                            adImpl.adView.getLocationInWindow(location);


                            int windowX = location[0];
                            int windowY = location[1];


                            adImpl.viewX = ValueFormatter.join("",windowX);
                            adImpl.viewY = ValueFormatter.join("",windowY);

                            adImpl.showTime =  System.currentTimeMillis();

                        }


                    } else {

                        // Image ads use the image view and hide the video and audio containers. If
                        // there is no image view, no position or show time is recorded.
                        if (adImpl.gifContentView != null) {


                            adImpl.videoContainer.setVisibility(View.GONE);
                            adImpl.audioSwitchContainer.setVisibility(View.GONE);

                            adImpl.gifContentView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            adImpl.gifContentView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // A non-empty gifUrl loads an animated image through the weak activity
                            // reference. Otherwise the already decoded imageBitmap is set, and
                            // failures are reported under 004.
                            if (adImpl.gifUrl.length() > 0) {

                                ImageUtil.loadGif(adImpl.activityRef, adImpl.gifContentView, adImpl.gifUrl, 0.7F);
                            } else {


                                try {
                                    adImpl.gifContentView.setImageBitmap(adImpl.imageBitmap);
                                } catch (Exception e) {
                                    new ErrorReporter().report(0, 0, "004", ExceptionFormatter.format(e, MessageBuilder.create("NMInterstitialAdImpl 004: ")), e);
                                }
                            }

                            int[] location = new int[2];

                            adImpl.adView.getLocationInWindow(location);


                            int windowX = location[0];
                            int windowY = location[1];


                            adImpl.viewX = ValueFormatter.join("",windowX);
                            adImpl.viewY = ValueFormatter.join("",windowY);

                            adImpl.showTime =  System.currentTimeMillis();
                        }
                    }

                    // A new InterstitialDialog is made on every show and replaces any earlier
                    // adImpl.dialog.
                    Dialog dialog = new InterstitialDialog(adImpl, activity);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    adImpl.dialog = dialog;


                    Window dialogWindow = adImpl.dialog.getWindow();


                    // The full-screen layout and the phone dialog layout hand window setup to
                    // setupWindow with the renderType. Only the tablet case is sized and given its
                    // content view here.
                    if (adImpl.renderType.equals("1")) {
                        adImpl.setupWindow(dialogWindow, activity, adImpl.renderType);

                    } else if (adImpl.renderType.equals("2") && !isPad) {
                        adImpl.setupWindow(dialogWindow, activity, adImpl.renderType);

                    } else if (adImpl.renderType.equals("2") && isPad) {


                        //获取屏幕的宽和高
                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                        // For example, a 1080x1920 screen gives a 918x1632 pixel window; viewWidth
                        // and viewHeight store those sizes converted to dp.
                        int x = (int) (dm.widthPixels * 0.85F);
                        int y = (int) (dm.heightPixels * 0.85F);


                        View decorView = dialogWindow.getDecorView();
                        // Zero decor padding and a black background let the ad fill the window
                        // edge to edge.
                        decorView.setPadding(0, 0, 0, 0);
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));


                        dialogWindow.setLayout(x, y);


                        adImpl.viewWidth = "" + DisplayUtil.pxToDp(x);
                        adImpl.viewHeight = "" + DisplayUtil.pxToDp(y);

                        dialogWindow.setContentView(adImpl.adView);

                    }



                    try {

                        // A finishing or destroyed activity, or an exception from show, sets
                        // intercept, so the view is not bound and onAdShown does not run. Only the
                        // first two cases also call notifyError.
                        if (activity.isFinishing()) {

                            adImpl.notifyError("Show failure", 100006, "2",  "activity is null");

                            intercept = true;
                        } else if (activity.isDestroyed()) {

                            adImpl.notifyError("Show failure", 100006, "2", "activity is null");

                            intercept = true;
                        } else {
                            adImpl.dialog.show();
                        }
                    } catch (Exception e) {
                        new ErrorReporter().report(0, 0, "004", ExceptionFormatter.format(e, MessageBuilder.create("NMInterstitialAdImpl 003: ")), e);
                        intercept = true;
                    }

                    // Binding and the shown callback run only when the activity was neither
                    // finishing nor destroyed and the dialog showed.
                    if (!intercept) {
                        adImpl.bindAdView(adImpl.adView);
                        adImpl.onAdShown();

                        // Everything below needs a non-null deeplink; without one, neither the
                        // download-state restore nor the button hiding runs.
                        if (adImpl.material != null && adImpl.material.getDeeplink() != null) {

                            String deeplink = adImpl.material.getDeeplink();

                            // For app ads with a download handler and a non-empty deeplink, the
                            // deeplink is treated as the download URL.
                            if (adImpl.interactionType == 1 && adImpl.downloadHandler != null && context != null && deeplink != null && deeplink.length() > 0) {

                                StringBuilder downloadDirBuilder = new StringBuilder();
                                downloadDirBuilder.append(context.getExternalCacheDir()).append("/nmssp_download/");
                                String targetURL = adImpl.material.getDeeplink();
                                // The file name is the text after the last slash: dir/app.apk
                                // gives app.apk. A URL without a slash is used whole, because
                                // lastIndexOf returns -1.
                                adImpl.downloadFileName = targetURL.substring(targetURL.lastIndexOf('/') + 1, targetURL.length());
                                DownloadDbHelper helper = new DownloadDbHelper(context);

                                try {
                                    SQLiteDatabase db = helper.getWritableDatabase();
                                    // Looks up the stored download record for this URL. The
                                    // database is opened writable because the record may be reset.
                                    DownloadInfo downloadInfo = helper.query(db, targetURL);

                                    // A previous download exists: reset it if the file is gone, otherwise offer to install when complete
                                    if (downloadInfo.downloadedSize > 0) {

                                        File targetFile = new File(downloadDirBuilder.toString(), downloadInfo.fileName);
                                        try {
                                            long fileSize = FileUtil.getFileSize(targetFile);
                                            // If the file size reads 0 despite a stored downloaded
                                            // size, the record is reset to 0 and saved.
                                            if (fileSize == 0L) {
                                                downloadInfo.downloadedSize = 0;
                                                helper.update(db, downloadInfo);
                                            } else {
                                                // Only a complete download, where downloadedSize
                                                // equals totalSize, sets downloadState 2, a full bar
                                                // and an install label. Partial downloads leave the
                                                // button as it was.
                                                if (downloadInfo.downloadedSize == downloadInfo.totalSize) {
                                                    adImpl.downloadState = 2;
                                                    adImpl.downloadProgressBar.setProgress(100);
                                                    if (adImpl.dialogLayout) {

                                                        adImpl.downloadButtonText.setText("安装");
                                                    } else {

                                                        adImpl.downloadButtonText.setText("点击安装");
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {

                                            new ErrorReporter().report(0, 0, "004",  "NMInterstitialAdImpl 007: " + e.getMessage(), e);
                                        }

                                    }
                                } catch (Exception e) {

                                    new ErrorReporter().report(0, 0, "004", ExceptionFormatter.format(e, MessageBuilder.create("NMInterstitialAdImpl 008: ")), e);
                                } finally {
                                    // The helper is closed whether the query and the update
                                    // succeed or fail.
                                    helper.close();
                                }

                                // downloadButton, a field separate from the progress-bar button,
                                // is hidden on this path.
                                if (adImpl.downloadButton != null) {

                                    adImpl.downloadButton.setVisibility(View.GONE);
                                }
                            } else {
                                // Non-app ads in the full-screen layout hide the progress bar and
                                // its label. App ads without a usable deeplink or download handler
                                // keep them.
                                if (adImpl.interactionType != 1) {
                                    if (adImpl.renderType.equals("1")) {
                                        if (adImpl.downloadProgressBar != null) {

                                            adImpl.downloadProgressBar.setVisibility(View.GONE);
                                        }

                                        if (adImpl.downloadButtonText != null) {

                                            adImpl.downloadButtonText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            // Non-app ads in a tablet dialog render relabel the button as view
                            // details.
                            if (adImpl.interactionType != 1 && adImpl.renderType.equals("2") && DeviceUtil.isTablet(context)) {

                                if (adImpl.downloadButtonText != null) {
                                    adImpl.downloadButtonText.setText("查看详情");
                                }
                            }
                        }


                    }
                }
            } else {

                adImpl.notifyError("Show failure", 100006, "2",  "activity is null");
            }
            adImpl.onShowFinished();
        } else {
            // Material not ready yet: poll every 100 ms and give up after 4 s
            adImpl.waitTime += 100;
            // If waitTime starts from 0, the 40th message that finds the material not ready
            // reaches 4000 and ends polling. Video ads first report a video timeout, then loading
            // stops and the error goes out with type 1, unlike the type 2 used for show failures.
            if (adImpl.waitTime >= 4000) {
                if (adImpl.isVideo) {
                    adImpl.onVideoTimeout("", "", adImpl.adData);
                }

                adImpl.stopLoading();
                adImpl.notifyError("素材加载超时", 100006, "1", "加载超时导致素材不可用");
                return;
            }


            adImpl.showHandler.sendEmptyMessageDelayed(0,100);
        }
    }
}
