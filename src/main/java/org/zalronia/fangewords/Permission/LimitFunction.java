/*
 * Gates features on a signed-in user and a paid flag kept in Settings, and runs the app's version
 * check. autoCheckUpdate chooses between a blocking forced-update flow and a normal one. Both
 * flows fetch the same version-check JSON through HttpRequestAsync, read version,
 * update_description and download_url, and end in a dialog. Skipped days are stored in Settings as
 * a "#"-joined string of yyyy-MM-dd dates, together with a latest skip day. These two values drive
 * the forced path and the remaining-days count in the alert. One static progress dialog is shared
 * by both flows.
 */
package org.zalronia.fangewords.Permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.HttpRequestAsync;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitFunction {

    /**
     * Compared with the server's "version" by exact string equality, so any different value,
     * higher or lower, leads to the update alert.
     */
    private static String CURRENT_VERSION = "5.0.2";
    /**
     * Once today is strictly after this date, autoCheckUpdate always takes the forced path; on the
     * date itself isDateAfter is still false.
     */
    private static String  INVALID_DATE = "2019-06-01";

    /**
     * Login is checked first, so a signed-out user sees only the login alert; the paid check and
     * its alert run only after login passes.
     */
    public static boolean canUse(Context context, String loginMessage, String noPaidMessage) {
        if (isLogin(context, loginMessage) == false) {
            return false;
        }
        if (isPaid(context, noPaidMessage) == false) {
            return false;
        }
        return true;
    }

    /**
     * Any non-empty mUserEmail counts as logged in. A null message checks silently; the literal
     * "default" shows the built-in text instead of the message itself.
     */
    public static boolean isLogin(Context context, String message) {
        if (Settings.mUserEmail != null && (Settings.mUserEmail.isEmpty()) == false) {
            return true;
        }

        if (message != null) {
            if (message.equals("default")) {
                Alert.showUnloginAlert(context, "\n登录后可以管理您的个人学习数据\n还有更多有趣的原创功能等着您哦");
            } else {
                Alert.showUnloginAlert(context, message);
            }
        }
        return false;
    }

    /**
     * A null from getHasPaid counts as unpaid. The alert needs both message and context to be
     * non-null, so callers pass null to check quietly.
     */
    public static boolean isPaid(Context context, String message) {
        Boolean  hasPaid = Settings.getHasPaid();

        if (hasPaid != null && hasPaid) {
            return true;
        }

        if (message != null && context != null) {
            Alert.showUnpaidAlert(context, message);
        }

        return false;
    }

    /**
     * Created lazily by whichever flow runs first, with that call's context; later calls reuse it
     * and only change its title, message and cancelability.
     */
    private static AwesomeProgressDialog mCheckingUpdateProgress;
    /**
     * Order matters: the expiry date and the skip count can force an update before the
     * once-per-day shortcut is considered, so a forced check runs on every launch.
     */
    public static void autoCheckUpdate(Context context) {
        String today = makeTodayTimeString();

        if (isDateAfter(today, INVALID_DATE) == true) {
            showForceUpdateProgress(context);
            return;
        }

        int limitSkipDays = 5;
        String skipDays = Settings.getSkipedDays();
        // Splitting keeps the leading empty piece. Starting from "", one recorded day gives "#d1"
        // (length 2), and five distinct days give length 6, which exceeds 5 and forces the update.
        String[] spaceArray = skipDays.split("#");

        if (spaceArray.length > limitSkipDays) {
            showForceUpdateProgress(context);
            return;
        }

        today = makeTodayTimeString();
        String latestSkipDay = Settings.getLatestSkipDay();

        // The latest skip day equals today after "don't remind today" or after a check that found
        // the version current; no request is made for the rest of that day.
        if (latestSkipDay != null && latestSkipDay.equals(today)) {
            return;
        }

        // The contains check records each calendar day once, so the count measures distinct days
        // rather than launches.
        if (skipDays.contains(today) == false) {
            Settings.setSkipedDays(skipDays + "#" + today);
        }

        // Silent mode: no progress dialog and no "up to date" toast.
        showUpdateProgress(context, false);
    }

    /**
     * Manual check: shows the progress dialog and the toast, and does not add today to the skipped
     * days.
     */
    public static void checkUpdate(Context context) {
        showUpdateProgress(context, true);
    }

    /**
     * The progress dialog is posted through a Handler. The request is sent at once, and the reply
     * is parsed 800 ms after it arrives, in a runnable posted with postDelayed.
     */
    public static void showUpdateProgress(final Context context, final Boolean hasInterface) {
        if (hasInterface) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCheckingUpdateProgress == null) {
                        mCheckingUpdateProgress = new AwesomeProgressDialog(context);
                    }
                    mCheckingUpdateProgress
                            .setTitle("\n正在检查更新")
                            .setMessage("如果更新过程遇到问题, 您可以访问我们的网站获取最新信息\n\nwordapp.example / wordsite.example\n")
                            .setCancelable(true)
                            .show();
                }
            });
        }

        final String urlUpdateVersionCheck = ServerInfo.urlUpdateVersionCheck();
        HttpRequestAsync.get(urlUpdateVersionCheck, new HttpRequestAsync.Callback() {
            @Override
            public void onResponse(final String response) {
                if (response == null) {
                    return;
                }

                int sleepTime = 800;
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);

                            String newVersion = "";
                            if (json.has("version")) {
                                newVersion = json.getString("version");
                            }

                            String description = "";
                            if (json.has("update_description")) {
                                description = json.getString("update_description");
                            }

                            String downloadUrl = "";
                            if (json.has("download_url")) {
                                downloadUrl = json.getString("download_url");
                            }

                            // If any of the three fields is missing or empty, parsing stops and
                            // nothing further is shown.
                            if (newVersion.isEmpty() || description.isEmpty() || downloadUrl.isEmpty()) {
                                return ;
                            }

                            if (mCheckingUpdateProgress != null) {
                                mCheckingUpdateProgress.hide();
                            }

                            // Being current records today as the latest skip day, so
                            // autoCheckUpdate skips the rest of today. It also clears the skipped
                            // days, which restarts the countdown toward the forced update.
                            if (newVersion.equals(CURRENT_VERSION) == true) {
                                Settings.setLatestSkipDay(makeTodayTimeString());
                                Settings.setSkipedDays("");

                                if (hasInterface) {
                                    SupportTools.showToastBy("当前版本是最新的");
                                }
                            } else {
                                showUpdateAlert(context, description, downloadUrl);
                            }

                        } catch (JSONException ex) {

                        }
                    }
                };

                new Handler().postDelayed(runnable, sleepTime);
            }
        });
    }

    public static void showUpdateAlert(final Context context, final String description, final String download_url) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Remaining days are 6 minus the split length. For "#d1#d2" the length is 3, so
                // the message shows 3; after five days the length is 6 and it shows 0.
                int totalSkip = 6;
                int skipedDays = Settings.getSkipedDays().split("#").length;
                String middleString = "\n\n当前版本将在" + String.valueOf(totalSkip - skipedDays) + "天后失效";

                new AwesomeInfoDialog(context)
                        .setTitle("方格单词已发布新的版本")
                        .setMessage(description + middleString)
                        .setColoredCircle(R.color.dialogInfoBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(false)
                        .setPositiveButtonText("现在下载")
                        .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setNeutralButtonText("稍后提示")
                        .setNeutralButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setNeutralButtonTextColor(R.color.white)
                        .setNegativeButtonText("今天不再提示")
                        .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setNegativeButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new Closure() {
                            @Override
                            public void exec() {
                                // The download URL is opened through a chooser, so the user picks
                                // which app handles the ACTION_VIEW intent.
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(download_url));
                                Intent chooser = Intent.createChooser(intent, "选择打开方式");
                                context.startActivity(chooser);
                            }
                        })
                        .setNeutralButtonClick(new Closure() {
                            // Nothing is recorded here, so a later autoCheckUpdate on the same day
                            // checks again.
                            @Override
                            public void exec() {

                            }
                        })
                        .setNegativeButtonClick(new Closure() {
                            @Override
                            public void exec() {
                                // Today becomes the latest skip day, so autoCheckUpdate returns
                                // early for the rest of the day; the next day is counted as
                                // another skip.
                                Settings.setLatestSkipDay(makeTodayTimeString());
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Unlike showUpdateProgress, this dialog cannot be cancelled and the reply is not delayed.
     * There is no up-to-date branch: any valid reply leads to the force alert, whatever its
     * version.
     */
    public static void showForceUpdateProgress(final Context context) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mCheckingUpdateProgress == null) {
                    mCheckingUpdateProgress = new AwesomeProgressDialog(context);
                }
                mCheckingUpdateProgress
                        .setTitle("\n正在检查更新")
                        .setMessage("当前版本已失效，正在为您获取最新版本。如果更新过程遇到问题, 您可以访问我们的网站获取最新信息\n\nwordapp.example / wordsite.example\n")
                        .setCancelable(false)
                        .show();
            }
        });

        final String urlVersionCheck = ServerInfo.urlUpdateVersionCheck();
        HttpRequestAsync.get(urlVersionCheck, new HttpRequestAsync.Callback() {
            @Override
            public void onResponse(final String response) {
                if (response == null) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);

                    String newVersion = "";
                    if (json.has("version")) {
                        newVersion = json.getString("version");
                    }

                    String description = "";
                    if (json.has("update_description")) {
                        description = json.getString("update_description");
                    }

                    String downloadUrl = "";
                    if (json.has("download_url")) {
                        downloadUrl = json.getString("download_url");
                    }

                    if (newVersion.isEmpty() || description.isEmpty() || downloadUrl.isEmpty()) {
                        return ;
                    }

                    // The field was set in the posted runnable, so this relies on that runnable
                    // having run before the reply arrives.
                    mCheckingUpdateProgress.hide();

                    showForceUpdateAlert(context, description, downloadUrl);

                } catch (JSONException ex) {

                }
            }
        });
    }

    /**
     * The only button is download and the dialog is not cancellable, so its buttons offer no way
     * to dismiss it; it is shown directly from the HTTP callback, not posted through a Handler.
     */
    public static void showForceUpdateAlert(final Context context, final String description, final String download_url) {
        new AwesomeInfoDialog(context)
                .setTitle("方格单词已发布新的版本")
                .setMessage(description + "\n\n当前版本已失效")
                .setColoredCircle(R.color.dialogInfoBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(false)
                .setPositiveButtonText("现在下载")
                .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(download_url));
                        Intent chooser = Intent.createChooser(intent, "选择打开方式");
                        context.startActivity(chooser);
                    }
                })
                .show();
    }

    /**
     * Uses the default time zone, giving for example "2019-06-02". Returns null if formatting
     * throws.
     */
    public static String makeTodayTimeString() {
        String result = null;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            result = dateFormat.format(curDate);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Strictly later: "2019-06-02" against "2019-06-01" gives true, and equal dates give false.
     * Any parse failure, including a null argument, yields false.
     */
    public static boolean isDateAfter(String date1, String date2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.parse(date1).after(sdf.parse(date2)) ? true : false;
        }
        catch (Exception e) {
            return false;
        }
    }
}
