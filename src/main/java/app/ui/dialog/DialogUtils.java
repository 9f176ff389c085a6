/*
 * Builds a device-info JSON object, checks network reachability, and shows non-cancelable styled
 * alert dialogs whose buttons hand control to NfcClickListener, DismissClickListener or
 * FinishClickListener. Both dialog builders style the title with buildButtonText and the message
 * with buildStyledTitle. Both expect the Context to be an Activity that is not finishing. The
 * network checks load a NetworkStatus and treat a non-null wifi or gprs field as a usable
 * connection.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.core.NetworkStatus;
import app.ui.span.CustomTypefaceSpan;
import app.util.AppUtils;

import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Tag passed to Logger2 for connection messages.
     */
    public static String TAG = "d";

    /**
     * Any JSONException stops the filling and returns the partly built object instead of throwing.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            String version = "111";
            String osVersion = Build.VERSION.RELEASE;
            deviceInfo.put("sdkVersion", version);
            deviceInfo.put("os", osVersion);

            // Only gprs is consulted here. A non-null value yields networkType GPRS, and every
            // other state, including no connection at all, is reported as WIFI.
            boolean mobileNetworkIsAvailable = false;
            NetworkStatus networkStatus = new NetworkStatus();
            networkStatus.load(context);
            if (networkStatus.gprs != null) {
                mobileNetworkIsAvailable = true;
            } else {
                Logger2.logWarning(NetworkStatus.TAG, "GPRS not available");
            }

            if (mobileNetworkIsAvailable) {
                deviceInfo.put("networkType", "GPRS");
            } else {
                deviceInfo.put("networkType", "WIFI");
            }

            // The IP and MAC come from AppUtils; the MAC lookup targets the wlan0 interface.
            deviceInfo.put("networkIpAddress", AppUtils.getLocalIpAddress(true));
            deviceInfo.put("networkMacAddress", AppUtils.getMacAddress("wlan0"));

            deviceInfo.put("deviceSerialNo", Build.SERIAL);
            // deviceId carries the manufacturer string, and apiLevel carries the numeric SDK
            // level.
            deviceInfo.put("deviceId", Build.MANUFACTURER);
            deviceInfo.put("apiLevel", Build.VERSION.SDK_INT);
            deviceInfo.put("deviceModel", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Applies the text font to the whole string with inclusive bounds, then adds a colour span
     * resolved from the given colour resource id. message.length() equals the spannable's length,
     * so both spans cover the full text.
     */
    public static SpannableStringBuilder buildStyledTitle(Context context, String message, int color) {
        Typeface font = ResourcesCompat.getFont(context, R.font.readid_text_font);
        SpannableString ssPastDeadline = new SpannableString(message);
        ssPastDeadline.setSpan(new CustomTypefaceSpan("", font),
                0,
                ssPastDeadline.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getColor(color));
        SpannableStringBuilder titleNotchButtonColored = new SpannableStringBuilder(ssPastDeadline);
        titleNotchButtonColored.setSpan(colorSpan,
                0,
                message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleNotchButtonColored;
    }

    /**
     * Uses the same span layout as buildStyledTitle but with the button font and a fixed primary
     * title colour; the dialogs use it for their titles.
     */
    public static SpannableStringBuilder buildButtonText(Context context, String message) {
        Typeface font = ResourcesCompat.getFont(context, R.font.readid_button_font);
        SpannableString ssPastDeadline = new SpannableString(message);
        ssPastDeadline.setSpan(new CustomTypefaceSpan("", font),
                0,
                ssPastDeadline.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                context.getColor(R.color.ntdr_color_primary_title));
        SpannableStringBuilder titleNotchButtonColored = new SpannableStringBuilder(ssPastDeadline);
        titleNotchButtonColored.setSpan(colorSpan,
                0,
                message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleNotchButtonColored;
    }

    /**
     * Tries WiFi first and checks mobile data only when WiFi is absent; returns true if either is
     * present. Example: a null wifi and a set gprs give true.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkIsAvailable = false;

        // Verifica se internet ta disponível
        NetworkStatus networkStatus = new NetworkStatus();
        networkStatus.load(context);

        if (networkStatus.wifi != null) {
            networkIsAvailable = true;
        } else {
            Logger2.logWarning(NetworkStatus.TAG, "WiFi not available");
        }

        if (!networkIsAvailable) {
            // Experimenta conexao do celular
            if (networkStatus.gprs != null) {
                networkIsAvailable = true;
            } else {
                Logger2.logWarning(NetworkStatus.TAG, "GPRS not available");
            }
        }

        if (!networkIsAvailable) {
            Logger2.logInfo(TAG, "Connection not available");
            return false;
        }
        Logger2.logInfo(TAG, "Connection available");
        return true;
    }

    public static void showResponseDialog(Context context,
                                          String title,
                                          String message,
                                          String buttonTxt,
                                          String fallbackButtonTxt,
                                          boolean finish,
                                          Intent intent,
                                          ResponseCode code,
                                          Boolean showCancel) {
        // The cast means a non-Activity Context throws ClassCastException; a finishing activity
        // gets no dialog.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            // activity is finishing
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        // Not cancelable, so a back press or an outside tap does not close the dialog; only the
        // buttons do.
        builder.setCancelable(false);
        SpannableStringBuilder spanTitle = buildButtonText(context, title);
        builder.setTitle(spanTitle);
        SpannableStringBuilder titleNotchButtonColored =
                buildStyledTitle(context,
                        message,
                        R.color.ntdr_color_subtitle);
        builder.setMessage(titleNotchButtonColored);

        // The positive button acts on the response code through NfcClickListener; the negative
        // button uses the shared DismissClickListener.
        DialogInterface.OnClickListener closeListener = new NfcClickListener(code, context, intent);
        builder.setPositiveButton(buttonTxt, closeListener);

        DismissClickListener cancelListener = DismissClickListener.INSTANCE;
        builder.setNegativeButton(fallbackButtonTxt, cancelListener);

        builder.show();
    }

    /**
     * Shows a single-button dialog. The button finishes the activity when finishAlways or
     * finishFallback is true, then dismisses the dialog.
     */
    public static void showDialog(Context context,
                                  String title,
                                  String message,
                                  String buttonTxt,
                                  Intent intent,
                                  boolean finishAlways,
                                  boolean finishFallback) {
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            // activity is finishing
            return;
        }

        // Built with the same theme and spans as showResponseDialog, so both kinds of dialog look
        // alike.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        builder.setCancelable(false);
        SpannableStringBuilder spanTitle = buildButtonText(context, title);
        builder.setTitle(spanTitle);
        SpannableStringBuilder titleNotchButtonColored =
                buildStyledTitle(context,
                        message,
                        R.color.ntdr_color_subtitle);
        builder.setMessage(titleNotchButtonColored);

        DialogInterface.OnClickListener closeListener = new FinishClickListener(finishAlways, context, finishFallback);
        builder.setPositiveButton(buttonTxt, closeListener);

        builder.show();
    }

}
