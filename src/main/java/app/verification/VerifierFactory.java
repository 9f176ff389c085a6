/*
 * Resolves optional verifier and signal-detector classes by name once, during class
 * initialisation, and keeps the results in static fields. createVerifier then calls the resolved
 * static factory method, falling back to NullVerifier whenever lookup failed or invocation throws.
 * Each lookup step is guarded separately, so one failure leaves later fields null without stopping
 * class loading.
 */
package app.verification;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.cert.TrustedCertStore;

/**
 * Creates verifiers, using the optional verifier implementation looked up by reflection when it is available.
 */
public class VerifierFactory {
    public static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");
    public static Class<? extends ReadingCallbacks> verifierClass;
    public static Class<? extends ReaderMarker> signalDetectorClass;
    public static Method verifierFactory;

    static {
        try {
            // asSubclass throws ClassCastException when the loaded class is not a
            // ReadingCallbacks; the second catch logs it as a warning and verifierClass stays
            // null.
            verifierClass = Class.forName("nl.galtatia.mrtd.verifier.MRTDVerifierImpl")
                    .asSubclass(ReadingCallbacks.class);
        } catch (ClassNotFoundException e) {
            // Optional verifier implementation is not on the classpath
            LOG.log(Level.FINE, "Cannot create verifier class", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot create verifier class", e);
        }
        try {
            if (verifierClass != null) {
                // Only checks that a (Collection, ErrorHandler) constructor exists; a missing one
                // is logged and lookup continues.
                verifierClass.getConstructor(Collection.class, ErrorHandler.class);
            }
        } catch (NoSuchMethodException e) {
            LOG.log(Level.WARNING, "Cannot create verifier constructor", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot create verifier constructor", e);
        }
        try {
            if (verifierClass != null) {
                // The method is later invoked with a null receiver, so it must be static and take
                // (Collection, ErrorHandler) to be usable.
                verifierFactory = verifierClass.getMethod("getVerifierFromTrustedCertStores",
                        Collection.class, ErrorHandler.class);
            }
        } catch (NoSuchMethodException e) {
            LOG.log(Level.WARNING, "Cannot create verifier factory method", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot create verifier factory method", e);
        }
        try {
            signalDetectorClass = Class.forName("nl.galtatia.mrtd.verifier.VerifierICAOSignalDetector")
                    .asSubclass(ReaderMarker.class);
        } catch (ClassNotFoundException e) {
            // Optional signal detector is not on the classpath
            LOG.log(Level.FINE, "Cannot create signal-detector class", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot create signal-detector class", e);
        }
        try {
            if (signalDetectorClass != null) {
                // Checks for a public no-argument constructor; its absence is only logged.
                signalDetectorClass.getConstructor();
            }
        } catch (NoSuchMethodException e) {
            LOG.log(Level.WARNING, "Cannot create signal-detector constructor", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot create signal-detector constructor", e);
        }
    }

    public ReadingCallbacks createVerifier(Collection<TrustedCertStore> trustedCertStores, ErrorHandler errorHandler) {
        try {
            // A null verifierFactory means either the class or its factory method could not be
            // resolved.
            if (verifierFactory == null) {
                LOG.log(Level.FINE, "Could not find concrete verifier class. Falling back to default verifier");
                return new NullVerifier();
            }
            // A returned object that is not a ReadingCallbacks fails the cast with
            // ClassCastException; exceptions thrown inside the factory method arrive wrapped in
            // InvocationTargetException and take the generic branch. Every failure yields a
            // NullVerifier, never null.
            return (ReadingCallbacks) verifierFactory.invoke(null, trustedCertStores, errorHandler);
        } catch (ClassCastException e) {
            LOG.log(Level.WARNING, "Constructed verifier not of expected type, falling back to default verifier",
                    e);
            return new NullVerifier();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Exception constructing verifier", e);
            return new NullVerifier();
        }
    }

}
