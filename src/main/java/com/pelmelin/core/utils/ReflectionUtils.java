package com.pelmelin.core.utils;

import androidx.annotation.Keep;

import textutil.LogText;

import com.pelmelin.core.fragments.BaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helpers to access optional components in a reflective way.
 */
@Keep
public class ReflectionUtils {
    /**
     * These are names of optional classes, looked up by string so that their absence is detected
     * at runtime.
     */
    public static final String CLASS_CERT_UTIL = "nl.galtatia.cert.CertUtil";
    public static final String CLASS_NFC_FRAGMENT_HELPER = "com.pelmelin.nfc.fragments.NFCFragmentHelper";
    public static final String CLASS_MRZ_FRAGMENT_HELPER = "com.pelmelin.mrz.fragments.MRZFragmentHelper";
    public static final String CLASS_MRZ_ANIMATION_TOPIC = "com.pelmelin.mrz.components.MRZAnimationTopic";
    public static final String CLASS_NFC_LOCATION_MANAGER = "nl.galtatia.nfclocation.NFCLocationManager";
    public static final String CLASS_GSON = "com.google.gson.Gson";
    public static final String CLASS_SESSION_FACTORY_STATUS_LISTENER = "nl.galtatia.iddoc.connector.SessionFactoryStatusListener";
    public static final String CLASS_TRUSTED_CERT_STORE = "nl.galtatia.cert.TrustedCertStore";

    public static final String METHOD_CERT_UTIL_GET_TRUSTED_CERT_STORE_FROM_MASTER_LIST = "getTrustedCertStoreFromMasterList";
    public static final String METHOD_NFC_FRAGMENT_HELPER_GET_FRAGMENT_CLASS = "getFragmentClass";
    public static final String METHOD_MRZ_FRAGMENT_HELPER_GET_FRAGMENT_CLASS = "getFragmentClass";
    public static final String METHOD_MRZ_ANIMATION_TOPIC_GET_INSTANCE = "getInstance";

    private static final String TAG = "ReflectionUtils";

    /**
     * Looks up the fragment class through the NFC fragment helper by reflection.
     *
     * @param fragment the fragment to look up
     * @return the fragment class, or null if it could not be found
     */
    public static Class<? extends BaseFragment> getFragmentClass(NFCFragment fragment) {
        try {
            // The parameter type is the enum's runtime class, so the helper must declare a static
            // method taking exactly this enum. A missing helper yields null.
            return ReflectionUtils.invokeStaticMethod(
                    CLASS_NFC_FRAGMENT_HELPER,
                    METHOD_NFC_FRAGMENT_HELPER_GET_FRAGMENT_CLASS,
                    Class.class,
                    new Class[]{fragment.getClass()},
                    new Object[]{fragment},
                    true);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the helper are rethrown as unchecked, keeping only the
            // message and dropping the cause.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Looks up the fragment class through the MRZ fragment helper by reflection.
     *
     * @param fragment the fragment to look up
     * @return the fragment class, or null if it could not be found
     */
    public static Class<? extends BaseFragment> getFragmentClass(MRZFragment fragment) {
        try {
            return ReflectionUtils.invokeStaticMethod(
                    CLASS_MRZ_FRAGMENT_HELPER,
                    METHOD_MRZ_FRAGMENT_HELPER_GET_FRAGMENT_CLASS,
                    Class.class,
                    new Class[]{fragment.getClass()},
                    new Object[]{fragment},
                    true);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Not intended to be used directly, but rather via other respective utility methods.
     */
    public static <T> T invokeStaticMethod(String className, String methodName, Class<T> resultClass, Class<?>[] parameterTypes, Object[] parameters, boolean failSilently)
            throws InvocationTargetException {
        // The value stays null if the class or method is missing, access fails, or the result is
        // null or not a resultClass instance.
        T value = null;

        try {
            // Class.forName also initialises the class, so its static initialisers run on the
            // first lookup.
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // The target is null because the method must be static. Exceptions from inside it
            // reach the caller as InvocationTargetException.
            Object result = method.invoke(null, parameters);

            if (resultClass.isInstance(result)) {
                value = resultClass.cast(result);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            // failSilently only controls whether the failure is logged. The result is null either
            // way.
            if (!failSilently) {
                LogUtils.e(TAG, "Could not invoke method \"" + className + "." + methodName + "\" by reflection: " + e.getMessage());
            }
        }

        return value;
    }

    /**
     * Not intended to be used directly, but rather via other respective utility methods.
     */
    public static Class<?> getClassByName(String className, boolean logFailure) {
        // A null name returns null without attempting a lookup.
        if (className != null) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // When logFailure is false, a missing class returns null with no log line, which
                // is how optional dependencies are probed.
                if (logFailure) {
                    LogUtils.e(TAG, LogText.startMessage("Could not get class \"", className, "\" by reflection: ").append(e.getMessage()).toString());
                }
            }
        }

        return null;
    }

    /**
     * The constant is passed to the NFC helper as the argument that selects which fragment class
     * to return.
     */
    @Keep
    public enum NFCFragment {
        /**
         * NFC initialization screen
         */
        NFC,
        /**
         * Screen with manual NFC input fields
         */
        NFC_MANUAL_INPUT,
        /**
         * Screen with NFC result
         */
        NFC_RESULT
    }

    /**
     * The constant is passed to the MRZ helper as the argument that selects which fragment class
     * to return.
     */
    @Keep
    public enum MRZFragment {
        /**
         * Document selection screen
         */
        DOCUMENT_SELECTION,
        /**
         * The instructions on how to use the MRZ reader
         */
        MRZ_ANIMATION,
        /**
         * The instructions on how to use the MRZ reader
         */
        MRZ_HELP,
        /**
         * The MRZ camera screen
         */
        MRZ,
        /**
         * Screen with manual MRZ input fields
         */
        MRZ_MANUAL_INPUT,
        /**
         * Screen with MRZ result
         */
        MRZ_RESULT
    }
}
