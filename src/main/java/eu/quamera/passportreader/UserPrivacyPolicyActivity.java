/*
 * Runs the authentication screen. It shows a privacy policy, reacts to results of scan activities
 * to move the flow forward, and finally shows a success, failure or cancelled panel. Results
 * arrive in onActivityResult under request codes 101, 301 and 401. A pass on 101 calls verifyCode,
 * a pass on 301 starts the facemap acquisition, and a pass on 401 moves to the wait-for-verify
 * state. Any other response type shows auth-failed, and a non-OK result shows auth-cancel. Picking
 * a language in the options menu stores the locale and restarts the activity, carrying the init
 * code and app-link flag as extras.
 */
package eu.quamera.passportreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.core.ui.AcquisitionRunnable;
import app.core.ui.CloseClickListener;
import app.core.ui.PrivacyPolicyClickListener;
import app.core.ui.VerifyCodeRunnable;
import app.theme.ThemedDialogState;

import com.localization.core.LocaleManager;
import com.localization.core.settings.LocaleSettings;

import java.util.HashMap;
import java.util.Map;

import nets.passportreader.NtdrAPI;
import nets.passportreader.NtdrSDK;
import nets.passportreader.types.AcquisitionObject;
import nets.passportreader.types.NtdrResponse;
import nets.passportreader.types.NtdrUtils;

public class UserPrivacyPolicyActivity extends AppCompatActivity {

    public Map<String, String> requestParams;
    public final String TAG = UserPrivacyPolicyActivity.class.getSimpleName ();
    public ImageView resultIcon;
    public TextView resultText;
    /**
     * Comes from the ntdr-init-code extra; restartActivity forwards it so a language switch keeps
     * it.
     */
    public String initCode;
    public NtdrAPI ntdrApi;
    public Context context;
    /**
     * Comes from the isAppLinkEnabled extra. When true, a verify-complete result resumes ntdrApi
     * and closes the activity instead of staying on the success panel.
     */
    public boolean appLinkEnabled;
    public Menu optionsMenu;
    public Button privacyPolicyButton;
    /**
     * Shared by startAcquisition, verifyCode and showResult. It is created in onCreate, so none of
     * those may run before it.
     */
    public ThemedDialogState progressDialog;
    public LinearLayout resultLayout;
    public LinearLayout webViewContainer;
    public TextView policyTextView;

    /**
     * operation and targetState pass to AcquisitionRunnable unchanged. The 301 and 401 handlers
     * use ("update", "wait-for-facemap", FACEMAP_SCAN) and ("update", "wait-for-verify", VOID).
     * The progress dialog stays up until showResult dismisses it.
     */
    public final void startAcquisition(String operation, String targetState, AcquisitionObject object) {
        AppUtils.showProgress(context.getResources ().getString (R.string.please_wait), progressDialog);
        new Thread(new AcquisitionRunnable(this, operation, targetState, object)).start();
    }

    /**
     * Called with the response-data of a passing 101 result; the new thread keeps
     * VerifyCodeRunnable's work off the UI thread.
     */
    public final void verifyCode(String data) {
        AppUtils.showProgress(context.getResources ().getString (R.string.please_wait), progressDialog);
        new Thread(new VerifyCodeRunnable(this, data)).start();
    }

    public void restartActivity () {

        WebView webView = new WebView (context);
        webView.destroy ();

        // Reapplies the locale held in LocaleManager's settings to this context before
        // relaunching.
        LocaleManager lm = LocaleManager.getInstance();
        LocaleManager.getInstance().updateLocale (context, lm.settings.getLocale ());

        Intent i = new Intent (context, UserPrivacyPolicyActivity.class);

        i.putExtra ("ntdr-init-code", initCode);
        i.putExtra ("isAppLinkEnabled", appLinkEnabled);
//restart task

        i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // CLEAR_TASK together with NEW_TASK clears the whole task before the new instance starts,
        // so the current instance is replaced rather than stacked. onCreate then reads
        // ntdr-init-code and isAppLinkEnabled back.
        startActivity (i);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected (MenuItem item) {
        // Both language items set a locale code, "en" or "no", which is the same mapping
        // SplashActivity applies to the deep-link values en_GB and no_NB. Other items go straight
        // to super.
        switch (item.getItemId ()) {
            case R.id.menu_item_en:
                LocaleManager.getInstance ().setLocale (context, "en");
                restartActivity ();
                break;
            case R.id.menu_item_nb:
                LocaleManager.getInstance ().setLocale (context, "no");
                restartActivity ();
                break;
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Repaints the action_settings title in colorPrimaryDark across its full length each time
        // the menu is prepared. menu_main must contain action_settings, or findItem returns null
        // here.
        MenuItem item = menu.findItem (R.id.action_settings);
        CharSequence mNewTitle = item.getTitle ();
        SpannableString mNewTitleSpannable = new SpannableString (mNewTitle);
        mNewTitleSpannable.setSpan (new ForegroundColorSpan (context.getColor (R.color.colorPrimaryDark)), 0, mNewTitleSpannable.length (), 0);
        item.setTitle (mNewTitleSpannable);

        return super.onPrepareOptionsMenu (menu);
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater ();
        inflater.inflate (R.menu.menu_main, menu);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed ();
    }

    /**
     * Hides the policy content and its button, shows the result panel, and picks the icon and text
     * by resultType, compared ignoring case. auth-failed and any unrecognised type share the
     * failure display, so "timeout" shows authentication_failed. After verify-complete the success
     * panel stays visible unless appLinkEnabled is set.
     */
    public final void showResult (String resultType) {

        AppUtils.dismissProgress (progressDialog);
        webViewContainer.setVisibility (View.GONE);
        privacyPolicyButton.setVisibility (View.GONE);
        resultLayout.setVisibility (View.VISIBLE);

        if (resultType.equalsIgnoreCase ("verify-complete")) {
            resultIcon.setImageResource (R.drawable.ic_check_circle_success_152dp);
            resultText.setText (R.string.authentication_success);

            if (appLinkEnabled) {
                ntdrApi.resume ();
                finish ();
            }

        } else if (resultType.equalsIgnoreCase ("auth-cancel")) {
            resultIcon.setImageResource (R.drawable.ic_check_circle_unsuccess_152dp);
            resultText.setText (R.string.authentication_cancelled);
        } else if (resultType.equalsIgnoreCase ("auth-failed")) {
            resultIcon.setImageResource (R.drawable.ic_check_circle_unsuccess_152dp);
            resultText.setText (R.string.authentication_failed);
        } else {
            resultIcon.setImageResource (R.drawable.ic_check_circle_unsuccess_152dp);
            resultText.setText (R.string.authentication_failed);
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult (requestCode, resultCode, intent);

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // SCAN_RESULT is the extra that QRCodeScanActivity.returnScanResult sets; on a
                // pass, response-data holds the activation code.
                NtdrResponse result = NtdrUtils.getResult (intent, "SCAN_RESULT");
                if (result.get ("response-type").equalsIgnoreCase ("pass")) {
                    verifyCode (result.get ("response-data"));
                }else {
                    showResult ( "auth-failed");
                }

                // Logged after the branch, so the type is logged whether it passed or failed.
                Log.d (TAG, result.get ("response-type"));
            } else {
                //auth cancelled
                showResult ("auth-cancel");
            }

        }

        // 301 is the document scan: a pass moves on to the face step by starting a FACEMAP_SCAN
        // acquisition toward the wait-for-facemap state.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                NtdrResponse result = NtdrUtils.getResult (intent, "DOCUMENT_SCAN_RESULT");

                if (result.get ("response-type").equalsIgnoreCase ("pass")) {
                    startAcquisition ("update", "wait-for-facemap", AcquisitionObject.FACEMAP_SCAN);
                }
                else {
                    showResult ( "auth-failed");
                }
                Log.d (TAG, new StringBuilder ().append (result.get ("response-type")).toString ());
            } else {
                //auth cancelled
                showResult ("auth-cancel");
            }

        }

        // 401 is the face scan: a pass asks for the wait-for-verify state with no acquisition
        // object (VOID).
        if (requestCode == 401) {
            if (resultCode == RESULT_OK) {
                NtdrResponse result = NtdrUtils.getResult (intent, "FACE_SCAN_RESULT");
                if (result.get ("response-type").equalsIgnoreCase ("pass")) {
                    startAcquisition ("update", "wait-for-verify", AcquisitionObject.VOID);
                }
                else {
                    showResult ("auth-failed");
                }

                Log.d (TAG, new StringBuilder ().append (result.get ("response-type")).toString ());
            } else {
                //auth cancelled
                showResult ("auth-cancel");
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        context = this;
        setContentView (R.layout.activity_user_privacy_policy);

        // Uses the toolbar as the action bar, showing neither an up arrow nor a title.
        setSupportActionBar ((Toolbar) findViewById (R.id.titleBar));
        if (getSupportActionBar () != null) {
            getSupportActionBar ().setDisplayHomeAsUpEnabled (false);
            getSupportActionBar ().setDisplayShowTitleEnabled (false);
        }
        // Created before any path that can call showProgress or dismissProgress.
        progressDialog = new ThemedDialogState (context);

        webViewContainer = (LinearLayout) findViewById (R.id.webViewContent);
        resultLayout = findViewById (R.id.linearContentLayout);
        resultText = findViewById (R.id.txtAuthResult);
        resultIcon = findViewById (R.id.imgAuthResult);
        privacyPolicyButton = findViewById (R.id.btnPrivacyPolicy);
        policyTextView = findViewById (R.id.txtWebView);

        View logoCloseImageView = findViewById (R.id.ivLogoClose);
        logoCloseImageView.setOnClickListener (new CloseClickListener(this));

        // Both extras are set by restartActivity. On a first launch, a missing isAppLinkEnabled
        // defaults to false and a missing ntdr-init-code leaves initCode null.
        appLinkEnabled = getIntent ().getBooleanExtra ("isAppLinkEnabled", false);
        initCode = getIntent ().getStringExtra ("ntdr-init-code");

        policyTextView.setMovementMethod (new ScrollingMovementMethod ());

        // The policy button is hidden once showResult runs, so it only acts before any result
        // arrives.
        privacyPolicyButton.setOnClickListener (new PrivacyPolicyClickListener(this));

        // Filled with string values in onCreate, before the SDK is loaded.
        requestParams = new HashMap<> ();
        requestParams.put ("ntdr-facematch-min", "4");
        requestParams.put ("target-env", "PRODUCTION");
        //call sdk load here

        ntdrApi = NtdrSDK.load ("MERCHANT_ID_PLACEHOLDER", NtdrSDK.VERSION, this);

    }
}
