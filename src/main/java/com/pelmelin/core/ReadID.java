package com.pelmelin.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelmelin.core.activities.BaseActivity;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.ErrorCode;

import java.util.Map;
import java.util.UUID;

/**
 * Entry point of the SDK for the host app. The Intent from createIntent starts the screens; on
 * success the activity ends with RESULT_OK and the results are read here with getResult, otherwise
 * getErrors tells why.
 */
@Keep
public class ReadID {

    public static Intent createIntent(Context context, Configuration configuration, MRZConfiguration mrzConfiguration) {
        return createIntent(context, configuration, mrzConfiguration, null);
    }

    /**
     * Stores the configurations in {@link ReadIDData} under a new task ID and returns the Intent
     * for {@link ReadIDActivity} that carries that task ID.
     */
    public static Intent createIntent(Context context, Configuration configuration, MRZConfiguration mrzConfiguration,
                                      NFCConfiguration nfcConfiguration) {
        String taskId = UUID.randomUUID().toString();

        ReadIDData.setTaskId(taskId);
        ReadIDData.setConfiguration(configuration);
        ReadIDData.setMRZConfiguration(mrzConfiguration);
        ReadIDData.setNFCConfiguration(nfcConfiguration);

        Intent intent = new Intent(context, ReadIDActivity.class);
        intent.putExtra(BaseActivity.KEY_TASK_ID, taskId);
        return intent;
    }

    /**
     * The results are kept in {@link ReadIDData}, not in the result Intent, which may be null.
     */
    public static <T extends BaseResult> T getResult(Class<T> resultClass, @Nullable Intent data) {
        return ReadIDData.getResult(resultClass);
    }

    public static Map<ErrorCode, String> getErrors() {
        return ReadIDData.getErrors();
    }

    /**
     * Forgets the configurations, results and errors of the last run.
     */
    public static void clearAllData() {
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
    }

    /**
     * Delivers discovered tags to the given activity while it is in front (onNewIntent).
     */
    public static void enabledForegroundDispatcher(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter == null) {
            return;
        }

        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public static void disableForegroundDispatcher(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }
}
