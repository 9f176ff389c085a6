package app.theme.jalvolia;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;
import com.jalvolia.sdk.JalvoLiaCancelButtonCustomization;
import com.jalvolia.sdk.JalvoLiaCustomization;
import com.jalvolia.sdk.JalvoLiaSDK;

import app.core.EncryptedPrefs;
import app.idp.model.FacemapConfig;
import app.idp.model.SessionResponse;

/**
 * The face SDK's theme (AppUtils.applyTheme keeps the current one here) and its set-up with the
 * keys of the session record.
 */
public final class JalvoLiaThemes {

    public static JalvoLiaCustomization currentCustomization;

    /**
     * Sets the face SDK up with the facemap device key and public key of SESSION_RECORD; the
     * callback hears whether that worked (no record or no keys: false).
     */
    public static void initialize(Context context, JalvoLiaSDK.InitializeCallback callback) {
        EncryptedPrefs prefs = new EncryptedPrefs(context.getApplicationContext());
        SessionResponse session = prefs.contains("SESSION_RECORD")
                ? new Gson().fromJson(prefs.getString("SESSION_RECORD"), SessionResponse.class) : null;
        FacemapConfig config = session != null ? session.facemapConfig : null;
        if (config == null) {
            callback.onCompletion(false);
            return;
        }
        JalvoLiaSDK.initialize(context, config.facemapDeviceKey, config.facemapPublicKey, callback);
    }

    /** The theme of the "Config Wizard Theme" choice: dark screens with a light frame. */
    public static JalvoLiaCustomization createConfigWizardTheme() {
        JalvoLiaCustomization customization = new JalvoLiaCustomization();
        int dark = Color.parseColor("#263238");
        int light = Color.parseColor("#ECEFF1");
        customization.getOverlayCustomization().backgroundColor = dark;
        customization.getGuidanceCustomization().backgroundColors = dark;
        customization.getGuidanceCustomization().foregroundColor = light;
        customization.getGuidanceCustomization().buttonBackgroundNormalColor = light;
        customization.getGuidanceCustomization().buttonTextNormalColor = dark;
        customization.getResultScreenCustomization().backgroundColors = dark;
        customization.getResultScreenCustomization().foregroundColor = light;
        customization.getResultScreenCustomization().uploadProgressFillColor = light;
        customization.getFrameCustomization().backgroundColor = dark;
        customization.getFrameCustomization().borderColor = light;
        customization.getOvalCustomization().strokeColor = light;
        customization.getFeedbackCustomization().backgroundColors = light;
        customization.getFeedbackCustomization().textColor = dark;
        customization.getCancelButtonCustomization().setLocation(JalvoLiaCancelButtonCustomization.ButtonLocation.TOP_LEFT);
        return customization;
    }
}
