/*
 * Static helpers that build and show the app's dialogs with the AwesomeDialog library. Info,
 * warning and two-button dialogs all start from makeInfoAlert, which sets the icon and the colored
 * circle and turns a null message into an empty one. Offer dialogs pair an action button with a
 * button that only closes the dialog. Their actions open the login or payment screens, open an
 * install guide, start a sync or merge old data. One progress dialog lives in static fields
 * between calls, so showProgressingAlert and hideProgressingAlert act on the same dialog.
 */
package org.zalronia.fangewords.Tools;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import org.zalronia.fangewords.Discover.PostActivity;
import org.zalronia.fangewords.Permission.LoginActivity;
import org.zalronia.fangewords.Permission.PayActivity;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

/**
 * The app's dialogs. A null context falls back to the activity in front.
 */
public class Alert {

    /**
     * Closure with an empty body, used by buttons that only dismiss their dialog.
     */
    private static final Closure NOTHING = new Closure() {
        @Override
        public void exec() {
        }
    };
    /**
     * The shared progress dialog and the context passed when it was built; showProgressingAlert
     * compares against that stored context to decide whether to reuse the dialog.
     */
    private static AwesomeProgressDialog mProgressDialog;
    private static Context mProgressContext;

    private static AwesomeInfoDialog makeInfoAlert(Context context, String title, String message, int colorRes) {
        // With a null context, the dialog is built on the activity last recorded through
        // MyApplication.setCurrentActivity.
        AwesomeInfoDialog dialog = new AwesomeInfoDialog(context == null ? MyApplication.getCurrentActivity() : context);
        // Cancelable, so back or a tap outside closes the dialog without running any button.
        dialog.setTitle(title)
                .setMessage(message == null ? "" : message)
                .setColoredCircle(colorRes)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(true);
        return dialog;
    }

    /**
     * Both buttons use the info color; each runs the closure the caller passes for it.
     */
    private static AwesomeInfoDialog makeChoiceAlert(Context context, String title, String message, String positiveText, Closure positive, String negativeText, Closure negative) {
        return makeInfoAlert(context, title, message, R.color.dialogInfoBackgroundColor)
                .setPositiveButtonText(positiveText)
                .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(positive)
                .setNegativeButtonText(negativeText)
                .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                .setNegativeButtonTextColor(R.color.white)
                .setNegativeButtonClick(negative);
    }

    /**
     * One-button dialog whose button only closes it; the button is tinted with the same color as
     * the circle, so info and warning differ only in that color.
     */
    private static void showAlertBy(Context context, String title, String message, String buttonText, int colorRes) {
        makeInfoAlert(context, title, message, colorRes)
                .setPositiveButtonText(buttonText)
                .setPositiveButtonbackgroundColor(colorRes)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(NOTHING)
                .show();
    }

    public static void showInfoAlertBy(Context context, String title, String message, String buttonText) {
        showAlertBy(context, title, message, buttonText, R.color.dialogInfoBackgroundColor);
    }

    public static void showWarningAlertBy(Context context, String title, String message, String buttonText) {
        showAlertBy(context, title, message, buttonText, R.color.memo_unknown);
    }

    /**
     * Built on its own because success uses AwesomeSuccessDialog, with the success icon and color,
     * instead of the info dialog.
     */
    public static void showSuccessAlertBy(Context context, String title, String message, String buttonText) {
        new AwesomeSuccessDialog(context == null ? MyApplication.getCurrentActivity() : context)
                .setTitle(title)
                .setMessage(message == null ? "" : message)
                .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(buttonText)
                .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(NOTHING)
                .show();
    }

    /** A dialog whose positive button runs the action and whose "以后再说" just closes. */
    private static void showOfferAlert(Context context, String title, String message, String positiveText, Closure positive) {
        makeChoiceAlert(context, title, message, positiveText, positive, "以后再说", NOTHING).show();
    }

    public static void showUnloginAlert(final Context context, String message) {
        // The context is final so the closure can open the login screen from it later, when the
        // button is pressed.
        showOfferAlert(context, "请先登录方格单词", message, "登录", new Closure() {
            @Override
            public void exec() {
                LoginActivity.showUP(context);
            }
        });
    }

    public static void showUnpaidAlert(final Context context, String message) {
        showOfferAlert(context, "激活方格单词后即可使用", message, "去激活", new Closure() {
            @Override
            public void exec() {
                PayActivity.showUP(context);
            }
        });
    }

    public static void showGoogleTTS(final Context context) {
        showOfferAlert(context, "需要 Google 文字转语音引擎", "安装 Google 文字转语音引擎后，方格单词就可以朗读意大利语了", "查看安装方法", new Closure() {
            @Override
            public void exec() {
                // The guide opens as a post page at the address ServerInfo gives for the TTS
                // installation help.
                PostActivity.showUP(context, ServerInfo.urlFeedback_TTS_Installation());
            }
        });
    }

    public static void showGoogleVoiceRecognition(final Context context) {
        showOfferAlert(context, "需要 Google 语音识别", "安装 Google 应用后，方格单词就可以识别您说出的意大利语和汉语了", "查看安装方法", new Closure() {
            @Override
            public void exec() {
                PostActivity.showUP(context, ServerInfo.urlFeedback_Voice_Installation());
            }
        });
    }

    public static void showGoogleVoiceRecognitionOfflineAble(Context context) {
        showInfoAlertBy(context, "已开启离线语音识别", "请在 Google 应用的语音设置里下载离线语音识别语言包", "好的");
    }

    public static void showGoogleVoiceRecognitionOfflineDisable(Context context) {
        showInfoAlertBy(context, "已关闭离线语音识别", "语音识别将使用网络进行", "好的");
    }

    /**
     * One progress dialog is shared: each call re-titles it, hideProgressingAlert hides it.
     */
    public static void showProgressingAlert(Context context, String title, String message) {
        // Example: two calls with the same context reuse one dialog and only change its texts. The
        // first call, or a call with a different context, hides any old dialog and builds a new
        // one. Two null contexts compare equal, so they also reuse the dialog.
        if (mProgressDialog == null || mProgressContext != context) {
            hideProgressingAlert();
            mProgressContext = context;
            // The stored context may be null even though the dialog itself is built on the current
            // activity.
            mProgressDialog = new AwesomeProgressDialog(context == null ? MyApplication.getCurrentActivity() : context);
        }
        // Not cancelable, so the dialog stays until hideProgressingAlert is called.
        mProgressDialog.setTitle(title)
                .setMessage(message == null ? "" : message)
                .setCancelable(false)
                .show();
    }

    public static void hideProgressingAlert() {
        if (mProgressDialog != null) {
            // hide keeps the dialog object, so a later call with the same context shows it again
            // with new texts.
            mProgressDialog.hide();
        }
    }

    public static void showAutoSyncAlert(Context context) {
        showOfferAlert(context, "方格单词已激活", "现在同步学习数据吗？", "同步", new Closure() {
            @Override
            public void exec() {
                StudyDataController.shared().syncStudyData();
            }
        });
    }

    /**
     * Confirm merges the old (iOS) version's data; declining downloads the new data when isForce,
     * otherwise just closes.
     */
    public static void askIfDownloadDataFromOldServer(Context context, String title, final boolean isForce) {
        // Merging passes false to downloadOldDataThenSafeWrite. Declining passes true, but only
        // when isForce is set; otherwise declining just closes. setCancelable(false) means the
        // user must press one of the two buttons, so the forced path cannot be skipped by tapping
        // outside.
        makeChoiceAlert(context, title, "要合并旧版(iOS版)方格单词的学习数据吗？", "合并旧版数据", new Closure() {
            @Override
            public void exec() {
                StudyDataController.shared().downloadOldDataThenSafeWrite(false);
            }
        }, "不用了", new Closure() {
            @Override
            public void exec() {
                if (isForce) {
                    StudyDataController.shared().downloadOldDataThenSafeWrite(true);
                }
            }
        }).setCancelable(false).show();
    }
}
