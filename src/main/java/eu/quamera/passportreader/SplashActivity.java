/*
 * Shows the splash screen with a version line built from string resources, reads an optional
 * deep-link URI, and after one second hands control to SplashRunnable. When the launching intent
 * carries data, the init code and locale query parameters go into public fields and fromDeepLink
 * is set, where SplashRunnable, given this activity, can reach them.
 */
package eu.quamera.passportreader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ui.SplashRunnable;

import com.localization.core.LocaleManager;

public class SplashActivity extends AppCompatActivity {

    public boolean fromDeepLink;
    public String initCode;
    public String localeParam;

    public Context context;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_splash);

        context = this;

        TextView txtVersion = (TextView) findViewById (R.id.txtAppVersion);

        // Builds "<version> <app_version> (<ntdr sdk>.<readid sdk>.<jalvolia sdk>.33)" from string
        // resources.
        txtVersion.setText (new StringBuilder ().append (getResources ().getString (R.string.version)).append (" ")
            .append (getResources ().getString (R.string.app_version))
            .append (" (")
            .append (getResources ().getString (R.string.ntdr_sdk_version)).append (".")
            .append (getResources ().getString (R.string.ntdr_readid_sdk_version)).append (".")
            .append (getResources ().getString (R.string.ntdr_jalvolia_sdk_version)).append (".")
            .append (33).append (")")
            .toString ());

        Uri data = this.getIntent ().getData ();

        // Without a URI the launch is a normal one: initCode and localeParam stay null and
        // fromDeepLink stays false.
        if (data != null) {
            initCode = data.getQueryParameter ("ntdr-init-code");
            localeParam = data.getQueryParameter ("locale");
            fromDeepLink = true;

            // The match ignores case, so "EN_gb" also selects "en". Any other value, or no locale
            // parameter, leaves the current locale untouched.
            if (localeParam != null && localeParam.equalsIgnoreCase ("en_GB")) {
                LocaleManager.getInstance().setLocale (context, "en");
            } else if (localeParam != null && localeParam.equalsIgnoreCase ("no_NB")) {
                LocaleManager.getInstance().setLocale (context, "no");
            }
        }
        int splashTimeOut = 1000; //delay to view the splash screen
        // Handler() binds to the calling thread's looper, here the main thread, so SplashRunnable
        // runs on the UI thread after 1000 ms.
        new Handler ().postDelayed (new SplashRunnable(this),splashTimeOut);
    }
}
