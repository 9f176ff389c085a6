/*
 * Static helpers that turn BouncyCastle ASN.1 values (sequences, sets, octet strings, integers,
 * UTF-8 strings) into Java lists, strings, ints and epoch milliseconds, format bytes and shorts as
 * hex, read NFC progress out of a ReadIDSession, build and install JalvoLiaSDK theme
 * customizations, look up local IP and MAC addresses, and manage a ProgressDialog kept on a
 * LoadingDialog or ThemedDialogState. The class holds no state of its own. applyTheme writes
 * JalvoLiaThemes.currentCustomization and then pushes three customizations into the SDK.
 * showProgress stores a new dialog on the state object, and dismissProgress cancels it and clears
 * that field, so each state should alternate show and dismiss calls.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.jalvolia.sdk.JalvoLiaCancelButtonCustomization;
import com.jalvolia.sdk.JalvoLiaCustomization;
import com.jalvolia.sdk.JalvoLiaSDK;
import com.jalvolia.sdk.JalvoLiaVocalGuidanceCustomization;

import app.idp.model.RequestUrl;
import app.nfc.reader.state.NfcSessionState;
import app.theme.ThemedDialogState;
import app.theme.jalvolia.JalvoLiaThemes;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.Logger2;
import app.ui.dialog.DialogUtils;

import eu.quamera.passportreader.R;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERUTF8String;

public final class AppUtils {
    /**
     * Returns true for an empty array, because the loop never finds a non-zero element.
     */
    public static boolean allZero(int[] arr) { for (int x : arr) if (x!=0) return false; return true; }

    /**
     * Flattens one level only: a sequence or set becomes a new list of its direct children in
     * iteration order, and any other object becomes a one-element list, so callers can treat a
     * lone element like a one-item sequence. A null input returns null rather than an empty list,
     * so callers must check for it.
     */
    public static List<ASN1Encodable> asList(ASN1Object seq) {
        if (seq == null) {
            return null;
        }

        if (seq instanceof ASN1Sequence) {
            ASN1Sequence s = (ASN1Sequence) seq;

            // Presized to the element count, so filling the list never grows it.
            List<ASN1Encodable> result = new ArrayList<>(s.size());

            for (ASN1Encodable object : s) {
                result.add(object);
            }

            return result;
        }

        if (seq instanceof ASN1Set) {
            ASN1Set s = (ASN1Set) seq;

            List<ASN1Encodable> result = new ArrayList<>(s.size());

            for (ASN1Encodable object : s) {
                result.add(object);
            }

            return result;
        }

        // Example: passing an ASN1Integer yields a list holding just that integer, so
        // asList(x).get(0) works for both a single value and a sequence.
        List<ASN1Encodable> result = new ArrayList<>(1);
        result.add(seq);
        return result;
    }

    /**
     * Maps null to 0, so a caller cannot tell an absent value from a real zero.
     */
    public static int unboxInt(Integer value) {
        if (value == null) {
            return 0;
        }
        return value;
    }

    /**
     * Maps null to false, so an absent flag reads the same as an explicit false.
     */
    public static boolean unboxBoolean(Boolean value) {
        if (value == null) {
            return false;
        }
        return value;
    }

    /**
     * Reads the Serializable stored in the session under the "NFCState" key. If nothing is stored
     * there, or it is some other type, a fresh NfcSessionState is returned. That object is not
     * written back into the session, so changes made to it are lost.
     */
    public static NfcSessionState getNfcState(ReadIDSession session) {
        Serializable state = ReadIDSessionInternalStateProxy.getInternalState(session, "NFCState");

        if (!(state instanceof NfcSessionState)) {
            return new NfcSessionState();
        }

        return (NfcSessionState) state;
    }

    /**
     * With no stored state this reports the count of a newly built NfcSessionState instead of
     * failing.
     */
    public static int getNfcCount(ReadIDSession session) {
        NfcSessionState state = getNfcState(session);

        return state.count;
    }

    /**
     * Returns the raw octets decoded as UTF-8 text, with no parsing or format check. Any other
     * ASN.1 type, and null, throws IllegalArgumentException.
     */
    public static String decodeDate(ASN1Encodable object) {
        if (!(object instanceof ASN1OctetString)) {
            throw new IllegalArgumentException("Cannot decode date from " + object);
        }

        byte[] chars = ((ASN1OctetString) object).getOctets();

        return new String(chars, StandardCharsets.UTF_8);
    }

    /**
     * An ASN1Integer is narrowed with intValue, which keeps only the low 32 bits of larger values.
     * An octet string is read as big-endian two's complement, so bytes 0x01 0x00 give 256 and a
     * single 0xFF gives -1. Any other type throws IllegalArgumentException.
     */
    public static int decodeInt(ASN1Encodable object) {
        if (object instanceof ASN1Integer) {
            return ((ASN1Integer) object).getValue().intValue();
        }

        if (!(object instanceof ASN1OctetString)) {
            throw new IllegalArgumentException("Cannot decode integer from " + object);
        }

        byte[] chars = ((ASN1OctetString) object).getOctets();

        // An empty octet string makes the BigInteger constructor throw NumberFormatException
        // before any value is produced.
        ASN1Integer integer = new ASN1Integer(new BigInteger(chars));

        return integer.getValue().intValue();
    }

    /**
     * Accepts three shapes. A UTF-8 string in the form yyyy-MM-dd HH:mm is read as UTC and
     * returned as epoch milliseconds. An integer or an octet string is returned as a number with
     * no unit conversion. Every other type, and null, throws IllegalArgumentException.
     */
    public static long decodeTimestamp(ASN1Encodable object) {
        if (object instanceof DERUTF8String) {
            try {
                // A new formatter is built on each call, so no formatter state is shared between
                // calls. parse(String) reads from the start of the text and ignores anything after
                // the minutes.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Fixing UTC makes the result the same on every device, whatever its default time
                // zone.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                return format.parse(((DERUTF8String) object).getString()).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException("Cannot decode timestamp from " + object, e);
            }
        }

        if (object instanceof ASN1Integer || object instanceof ASN1OctetString) {
            long decoded;
            if (object instanceof ASN1Integer) {
                // longValue keeps only the low 64 bits if the encoded integer is wider.
                decoded = ((ASN1Integer) object).getValue().longValue();
            } else if (object instanceof ASN1OctetString) {
                // The same big-endian two's complement reading as decodeInt, but widened to long,
                // so a value such as 2^40 survives here where decodeInt would truncate it.
                byte[] chars = ((ASN1OctetString) object).getOctets();

                ASN1Integer integer = new ASN1Integer(new BigInteger(chars));

                decoded = integer.getValue().longValue();
            } else {
                throw new IllegalArgumentException("Cannot decode long from " + object);
            }
            return decoded;
        }

        throw new IllegalArgumentException("Cannot decode timestamp from " + object);
    }

    public static String toHexByte(byte b) {
        // Masking gives 0..255, so negative bytes print as their unsigned form: -1 becomes 255,
        // then "FF". A value of 10 becomes "a", which is padded and uppercased to "0A".
        int i = b & 0xFF;

        return (i < 0x10 ? "0" : "") + Integer.toHexString(i).toUpperCase();
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            // Null input gives the literal text "NULL" instead of an exception. An empty array
            // gives "".
            return "NULL";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            // Line break after every 1000 bytes
            if (i != 0 && i % 1000 == 0) {
                // The newline comes before bytes 1000, 2000 and so on, so 2500 bytes produce lines
                // of 2000, 2000 and 1000 hex characters.
                builder.append("\n");
            }
            builder.append(toHexByte(data[i]));
        }

        return builder.toString();
    }

    /**
     * Puts single spaces between bytes with none at the end: {0x0A, 0xFF} gives "0A FF". A null
     * array throws NullPointerException.
     */
    public static String toSpacedHex(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            builder.append(toHexByte(data[i])).append(i < data.length - 1 ? " " : "");
        }

        return builder.toString().toUpperCase();
    }

    public static boolean isUnsafeMethod(String method) {
        // Only the exact strings "GET" and "HEAD" count as not unsafe. The match is
        // case-sensitive, so "get" counts as unsafe, and a null method throws
        // NullPointerException.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /**
     * Example: path "/a" with query "b=1" gives "/a?b=1", and a null query gives just "/a". An
     * empty, non-null query still adds a trailing "?".
     */
    public static String buildPathWithQuery(RequestUrl requestUrl) {
        String result = requestUrl.getPath();

        if (requestUrl.getQuery() != null) {
            result += "?" + requestUrl.getQuery();
        }

        return result;
    }

    /**
     * createCustomization runs three times, once per slot. Low Light is then nulled for three
     * theme names and Dynamic Dimming for four. For example, "Config Wizard Theme" keeps its Low
     * Light customization but the SDK gets null for Dynamic Dimming. A null theme name throws
     * NullPointerException inside createCustomization.
     */
    public static void applyTheme(Context context, String currentJalvoLiaTheme) {
        // Sets the main theme plus the Low Light and Dynamic Dimming themes.
        JalvoLiaThemes.currentCustomization = createCustomization(context, currentJalvoLiaTheme);

        // Each slot gets the result of a separate createCustomization call, not the main
        // customization object.
        JalvoLiaCustomization lowLightCustomization = createCustomization(context, currentJalvoLiaTheme);
        if (currentJalvoLiaTheme.equals("JalvoLia Theme") || currentJalvoLiaTheme.equals("Well-Rounded") || currentJalvoLiaTheme.equals("Nets UI Theme"))
        {
            lowLightCustomization = null;
        }
        JalvoLiaCustomization dynamicDimmingCustomization = createCustomization(context, currentJalvoLiaTheme);
        if (currentJalvoLiaTheme.equals("JalvoLia Theme") || currentJalvoLiaTheme.equals("Config Wizard Theme") || currentJalvoLiaTheme.equals("Well-Rounded") || currentJalvoLiaTheme.equals("Nets UI Theme"))
        {
            dynamicDimmingCustomization = null;
        }

        // JalvoLiaThemes.currentCustomization was assigned above, so other code reading it sees
        // the same object that the SDK receives here.
        JalvoLiaSDK.setCustomization(JalvoLiaThemes.currentCustomization);
        JalvoLiaSDK.setLowLightCustomization(lowLightCustomization);
        JalvoLiaSDK.setDynamicDimmingCustomization(dynamicDimmingCustomization);
    }

    /**
     * Only three names change the result. Any other name, including "Well-Rounded", returns a
     * default JalvoLiaCustomization. The checks are separate ifs, but the names differ, so at most
     * one branch runs.
     */
    public static JalvoLiaCustomization createCustomization(Context context, String currentJalvoLiaTheme) {
        // The default object is the result for every name that matches none of the checks below.
        JalvoLiaCustomization currentJalvoLiaCustomization = new JalvoLiaCustomization();

        // Ideal scan image sequence for the retry screen slideshow animation.
        final int[] idealImages = new int[]{
                R.drawable.ideal_image_1,
                R.drawable.ideal_image_2,
                R.drawable.ideal_image_3,
                R.drawable.ideal_image_4,
                R.drawable.ideal_image_5};

        // Replaces the default with another default object, so this name gives the same result as
        // an unknown name.
        if (currentJalvoLiaTheme.equals("JalvoLia Theme")) {
            currentJalvoLiaCustomization = new JalvoLiaCustomization();
        }
        if (currentJalvoLiaTheme.equals("Config Wizard Theme")) {
            currentJalvoLiaCustomization = JalvoLiaThemes.createConfigWizardTheme();
        }
        if(currentJalvoLiaTheme.equals("Nets UI Theme")) {
            // The three resource colors drive the button states throughout: primary for normal,
            // primaryDark for highlight and accent for disabled.
            int primaryColorInt = context.getColor(R.color.ntdr_color_primary);
            int primaryColorInt2 = context.getColor(R.color.ntdr_color_primaryDark);
            int primaryColorInt3 = context.getColor(R.color.ntdr_color_accent);

            // The text font is used for subtext and focus messages. The button font is used for
            // headers, buttons, result messages and feedback.
            Typeface faceTextTypeface = ResourcesCompat.getFont(context, R.font.readid_text_font);
            Typeface faceButtonTypeface = ResourcesCompat.getFont(context, R.font.readid_button_font);

            //Overlay
            currentJalvoLiaCustomization.getOverlayCustomization().showBrandingImage = false;
            currentJalvoLiaCustomization.getOverlayCustomization().backgroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getOverlayCustomization().brandingImage = R.drawable.readid_header_logo;

            // Guidance
            currentJalvoLiaCustomization.getGuidanceCustomization().backgroundColors = Color.WHITE;
            currentJalvoLiaCustomization.getGuidanceCustomization().foregroundColor = primaryColorInt;
            currentJalvoLiaCustomization.getGuidanceCustomization().headerFont = faceButtonTypeface;
            currentJalvoLiaCustomization.getGuidanceCustomization().subtextFont = faceTextTypeface;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonFont = faceButtonTypeface;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonTextNormalColor = Color.WHITE;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonBackgroundNormalColor = primaryColorInt;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonTextHighlightColor = Color.WHITE;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonBackgroundHighlightColor = primaryColorInt2;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonTextDisabledColor = Color.WHITE;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonBackgroundDisabledColor = primaryColorInt3;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonBorderColor = Color.TRANSPARENT;
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonBorderWidth = 0;
            // getDimension returns pixels, and dividing by density turns them back into dp, then
            // the cast truncates. For example, 22 px at density 2.75 gives 8.
            currentJalvoLiaCustomization.getGuidanceCustomization().buttonCornerRadius = (int)(context.getResources().getDimension(R.dimen.readid_button_corner_radius) / context.getResources().getDisplayMetrics().density);

            currentJalvoLiaCustomization.getGuidanceCustomization().readyScreenOvalFillColor = Color.TRANSPARENT;
            currentJalvoLiaCustomization.getGuidanceCustomization().readyScreenTextBackgroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
            currentJalvoLiaCustomization.getGuidanceCustomization().retryScreenImageBorderColor = primaryColorInt;
            currentJalvoLiaCustomization.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
            currentJalvoLiaCustomization.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
            currentJalvoLiaCustomization.getGuidanceCustomization().retryScreenOvalStrokeColor = Color.WHITE;
            // The five drawables from idealImages are passed to the SDK with an interval of 1500
            // and shuffle turned on.
            currentJalvoLiaCustomization.getGuidanceCustomization().retryScreenSlideshowImages = idealImages;
            currentJalvoLiaCustomization.getGuidanceCustomization().retryScreenSlideshowInterval = 1500;
            currentJalvoLiaCustomization.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
            currentJalvoLiaCustomization.getGuidanceCustomization().cameraPermissionsScreenImage = R.drawable.camera_green;

            //IDScan
            currentJalvoLiaCustomization.getIdScanCustomization().showSelectionScreenDocumentImage = true;
            currentJalvoLiaCustomization.getIdScanCustomization().selectionScreenDocumentImage = R.drawable.document_green;
            currentJalvoLiaCustomization.getIdScanCustomization().showSelectionScreenBrandingImage = false;
            // 0 is never a valid Android resource ID, so this and the other zero image fields
            // point at no drawable.
            currentJalvoLiaCustomization.getIdScanCustomization().selectionScreenBrandingImage = 0;
            currentJalvoLiaCustomization.getIdScanCustomization().selectionScreenBackgroundColors = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().reviewScreenBackgroundColors = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenForegroundColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().reviewScreenForegroundColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().selectionScreenForegroundColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenFocusMessageTextColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenFocusMessageFont = faceTextTypeface;
            currentJalvoLiaCustomization.getIdScanCustomization().headerFont = faceButtonTypeface;
            currentJalvoLiaCustomization.getIdScanCustomization().subtextFont = faceTextTypeface;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonFont = faceButtonTypeface;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonTextNormalColor = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonBackgroundNormalColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonTextHighlightColor = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonBackgroundHighlightColor = primaryColorInt2;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonTextDisabledColor = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonBackgroundDisabledColor = primaryColorInt3;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonBorderColor = Color.TRANSPARENT;
            currentJalvoLiaCustomization.getIdScanCustomization().buttonBorderWidth = 0;
            // Same px-to-dp conversion as the guidance button radius, so both screens use the same
            // corner value.
            currentJalvoLiaCustomization.getIdScanCustomization().buttonCornerRadius = (int)(context.getResources().getDimension(R.dimen.readid_button_corner_radius) / context.getResources().getDisplayMetrics().density);
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenTextBackgroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenTextBackgroundBorderColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenTextBackgroundBorderWidth = 2;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenTextBackgroundCornerRadius = 5;
            currentJalvoLiaCustomization.getIdScanCustomization().reviewScreenTextBackgroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().reviewScreenTextBackgroundBorderColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().reviewScreenTextBackgroundBorderWidth = 2;
            currentJalvoLiaCustomization.getIdScanCustomization().reviewScreenTextBackgroundCornerRadius = 5;
            currentJalvoLiaCustomization.getIdScanCustomization().captureScreenBackgroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getIdScanCustomization().captureFrameStrokeColor = primaryColorInt;
            currentJalvoLiaCustomization.getIdScanCustomization().captureFrameStrokeWidth = 2;
            currentJalvoLiaCustomization.getIdScanCustomization().captureFrameCornerRadius = 12;
            currentJalvoLiaCustomization.getIdScanCustomization().activeTorchButtonImage = R.drawable.torch_active_black;
            currentJalvoLiaCustomization.getIdScanCustomization().inactiveTorchButtonImage = R.drawable.torch_inactive_black;

            //Result Screen
            currentJalvoLiaCustomization.getResultScreenCustomization().backgroundColors = Color.WHITE;
            // The result screen uses primaryDark for its foreground, indicator and animation
            // background, while the guidance and ID scan screens use primary.
            currentJalvoLiaCustomization.getResultScreenCustomization().foregroundColor = primaryColorInt2;
            currentJalvoLiaCustomization.getResultScreenCustomization().messageFont = faceButtonTypeface;
            currentJalvoLiaCustomization.getResultScreenCustomization().activityIndicatorColor = primaryColorInt2;
            currentJalvoLiaCustomization.getResultScreenCustomization().customActivityIndicatorImage = 0;
            currentJalvoLiaCustomization.getResultScreenCustomization().customActivityIndicatorRotationInterval = 1000;
            currentJalvoLiaCustomization.getResultScreenCustomization().resultAnimationBackgroundColor = primaryColorInt2;
            currentJalvoLiaCustomization.getResultScreenCustomization().resultAnimationForegroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getResultScreenCustomization().resultAnimationSuccessBackgroundImage = 0;
            currentJalvoLiaCustomization.getResultScreenCustomization().resultAnimationUnsuccessBackgroundImage = 0;
            currentJalvoLiaCustomization.getResultScreenCustomization().showUploadProgressBar = true;
            currentJalvoLiaCustomization.getResultScreenCustomization().uploadProgressTrackColor = primaryColorInt;
            currentJalvoLiaCustomization.getResultScreenCustomization().uploadProgressFillColor = primaryColorInt2;
            currentJalvoLiaCustomization.getResultScreenCustomization().animationRelativeScale = 2.0f;

            //Feedback
            currentJalvoLiaCustomization.getFeedbackCustomization().backgroundColors = primaryColorInt;
            currentJalvoLiaCustomization.getFeedbackCustomization().textColor = Color.WHITE;
            currentJalvoLiaCustomization.getFeedbackCustomization().textFont = faceButtonTypeface;
            currentJalvoLiaCustomization.getFeedbackCustomization().cornerRadius = 5;
            currentJalvoLiaCustomization.getFeedbackCustomization().elevation = 5;

            //FrameCustomization
            currentJalvoLiaCustomization.getFrameCustomization().backgroundColor = Color.WHITE;
            currentJalvoLiaCustomization.getFrameCustomization().borderColor = primaryColorInt;
            currentJalvoLiaCustomization.getFrameCustomization().borderWidth = 0;
            currentJalvoLiaCustomization.getFrameCustomization().cornerRadius = 0;
            currentJalvoLiaCustomization.getFrameCustomization().elevation = 0;

            //Oval Customization
            currentJalvoLiaCustomization.getOvalCustomization().strokeColor = primaryColorInt2;
            currentJalvoLiaCustomization.getOvalCustomization().progressColor1 = primaryColorInt;
            currentJalvoLiaCustomization.getOvalCustomization().progressColor2 = primaryColorInt;

            //Custom image and location for the cancel button
            currentJalvoLiaCustomization.getCancelButtonCustomization().customImage = R.drawable.ntdr_facescan_cancel_icon;
            currentJalvoLiaCustomization.getCancelButtonCustomization().setLocation(JalvoLiaCancelButtonCustomization.ButtonLocation.TOP_RIGHT);

            //Vocal Guidance
            currentJalvoLiaCustomization.vocalGuidanceCustomization.mode = JalvoLiaVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE;
        }

        return currentJalvoLiaCustomization;
    }

    /**
     * Walks the interfaces and their addresses in enumeration order, skips loopback, and returns
     * the first address of the requested family. The text is uppercased first, so an IPv6 result
     * such as "FE80::1%WLAN0" is cut to "FE80::1". It returns "" when no address matches or when
     * any exception is thrown.
     */
    public static String getLocalIpAddress(boolean useIPv4)
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf: interfaces)
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr: addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4)
                        {
                            if (isIPv4)
                                return sAddr;
                        }
                        else
                        {
                            if (!isIPv4)
                            {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ignored) { }
        return "";
    }

    /**
     * Only the first interface whose name matches, ignoring case, is examined. A null hardware
     * address, an empty one, a missing interface or any exception all give "".
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)){
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Guards the removal, because an empty MAC would otherwise call deleteCharAt(-1).
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) { }
        return "";
    }

    /**
     * The dialog is cancelled only if it is showing, but the field is cleared whenever it is set.
     * A repeated call, or a null state, therefore does nothing.
     */
    public static void dismissProgress(LoadingDialog dialogState) {
        if (dialogState == null) {
            return;
        }

        ProgressDialog progressDialog = dialogState.progressDialog;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            dialogState.progressDialog = null;
        }
    }

    /**
     * Same steps as the LoadingDialog overload, applied to a ThemedDialogState.
     */
    public static void dismissProgress(ThemedDialogState dialogState) {
        if (dialogState == null) {
            return;
        }

        ProgressDialog progressDialog = dialogState.progressDialog;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            dialogState.progressDialog = null;
        }
    }

    /**
     * Replaces any dialog reference already stored without closing it, so dismissProgress should
     * run before a second show. Because the dialog is not cancelable, the back key does not close
     * it; only dismissProgress does.
     */
    public static void showProgress(String text, LoadingDialog dialogState) {
        if (dialogState == null) {
            return;
        }

        dialogState.progressDialog = new ProgressDialog(dialogState.context);
        dialogState.progressDialog.setCancelable(false);
        // The LoadingDialog variant styles its message with the ntdr subtitle color.
        dialogState.progressDialog.setMessage(DialogUtils.buildStyledTitle(dialogState.context, text, R.color.ntdr_color_subtitle));
        dialogState.progressDialog.setIndeterminate(true);
        dialogState.progressDialog.show();
    }

    /**
     * Identical to the LoadingDialog overload except that the message uses the black subtitle
     * color.
     */
    public static void showProgress(String text, ThemedDialogState dialogState) {
        if (dialogState == null) {
            return;
        }

        dialogState.progressDialog = new ProgressDialog(dialogState.context);
        dialogState.progressDialog.setCancelable(false);
        dialogState.progressDialog.setMessage(DialogUtils.buildStyledTitle(dialogState.context, text, R.color.colorBlackSubtitle));
        dialogState.progressDialog.setIndeterminate(true);
        dialogState.progressDialog.show();
    }

    /**
     * For positive b the result lies in [0, b): floorMod(-7, 3) computes -7 % 3 = -1, adds 3 and
     * returns 2. If b is 0, % throws ArithmeticException. With a negative b the range rule does
     * not hold: floorMod(7, -3) returns 1.
     */
    public static final int floorMod(final int a, final int b) {
        int mod = a % b;
        if (mod < 0) {
            mod += b;
        }
        return mod;
    }

    /**
     * Stops at the first missing permission and logs a warning that does not name it. An empty
     * array returns true.
     */
    public static boolean checkPermissionsGranted(Activity activity, String[] permissions) {
        for(String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                Logger2.logWarning("RuntimePermissionUtils", "Permission Not Granted.");
                return false;
            }
        }
        return true;
    }

    /**
     * Formats a short as a fixed length hex string.
     * @param value Input short.
     * @return A 4 character string containing the hex formated input value.
     */
    public static String toHexShort(short value) {
        // The unsigned value i decides the zero padding. toHexString(value) sign-extends negative
        // shorts to eight digits, and the last four are kept. Example: 0x1F pads to "001f", then
        // "001F". (short) 0x8001 gives "ffff8001", cut to "8001".
        int i = value & 0xffff;
        final String result = (i < 0x1000 ? "0" : "")+(i < 0x100 ? "0" : "")+(i < 0x10 ? "0" : "")+Integer.toHexString(value);
        return (result.length()>4 ? result.substring(result.length()-4, result.length()) : result).toUpperCase();
    }

}
