/*
 * Declares a JCA provider that offers a CVC certificate factory, plus static helpers that move the
 * Bouncy Castle provider to the head of the provider list and back. The static initializer looks
 * up JDK-internal sun.security.jca methods by reflection. If all are found, install changes only
 * the calling thread's provider list; otherwise it edits the global list. install returns a
 * position code for restoreProviderPosition, while installAtTop returns the prior provider array
 * for restoreProviders. Every public static method is synchronized on the class.
 */
package app.verification;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class JmrtdSecurityProvider extends Provider {

	public static final Provider bouncyCastleProvider = new BouncyCastleProvider();
	public static final Logger logger = Logger.getLogger("nl.galtatia.reader");
	public static Method getProviderListMethod;
	public static Method beginThreadProviderListMethod;
	public static Method endThreadProviderListMethod;
	public static Method providersMethod;
	public static Method insertAtMethod;
	public static Method removeMethod;

	public static boolean threadLocalSupported;

	public JmrtdSecurityProvider() {
		super("JMRTD", 0.1, "JMRTD Security Provider");
		// Maps the CertificateFactory type CVC to the named class, so a CVC lookup served by this
		// provider loads that class.
		put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi");
	}

	static {
		new JmrtdSecurityProvider();
		/*
		 * Test whether we have ThreadLocal support.
		 * When anything fails, we have not managed to find
		 * ThreadLocal support.
		 */
		try {
			System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");
			Class<?> providersClass = Class.forName("sun.security.jca.Providers");
			Class<?> providerListClass = Class.forName("sun.security.jca.ProviderList");
			getProviderListMethod = providersClass.getDeclaredMethod("getProviderList");
			beginThreadProviderListMethod = providersClass.getDeclaredMethod("beginThreadProviderList", providerListClass);
			endThreadProviderListMethod = providersClass.getDeclaredMethod("endThreadProviderList", providerListClass);
			providersMethod = providerListClass.getDeclaredMethod("providers");
			insertAtMethod = providerListClass.getDeclaredMethod("insertAt", providerListClass, Provider.class, Integer.TYPE);
			removeMethod = providerListClass.getDeclaredMethod("remove", providerListClass, String.class);

			// getDeclaredMethod throws rather than returning null, so reaching here means all six
			// lookups succeeded. Any missing method lands in the catch and leaves the flag false.
			threadLocalSupported = getProviderListMethod != null
											&& beginThreadProviderListMethod != null
											&& endThreadProviderListMethod != null
											&& providersMethod != null && insertAtMethod != null && removeMethod != null;

			if (threadLocalSupported) {
				logger.info("System supports ThreadLocal security providers");
			}
		} catch (Throwable t) {
			logger.info("No ThreadLocal security Provider support found, falling back to global state manipulation");
		}
	}

	/**
	 * Returns 0 when BC is already first, the old 1-based position when it was moved, or -1 when
	 * it was newly added. Matching is by class name, so any BouncyCastleProvider instance counts.
	 * Example: BC at index 3 is removed, reinserted at position 1, and 4 is returned.
	 */
	public static synchronized int installFirst() {
		Provider provider = bouncyCastleProvider;
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			Provider installedProvider = providers[i];
			if (provider.getClass().getCanonicalName().equals(installedProvider.getClass().getCanonicalName())) {
				if (i == 0) { return 0; } /* Do nothing. */
				/* Remove existing provider and add new provider at first position. Return original position. */
				Security.removeProvider(installedProvider.getName());
				Security.insertProviderAt(provider, 1);
				return i+1;
			}
		}
		Security.insertProviderAt(provider, 1);
		return -1;
	}

	/**
	 * Leaves the global list alone: it builds a new list with BC at 0-based index 0 and installs
	 * it for the calling thread only. Return codes match installFirst, and any failure is logged
	 * and also gives -1.
	 */
	public static synchronized int installThreadLocal() {
		Provider provider = bouncyCastleProvider;
		try {
			Object providerListObject = getProviderListMethod.invoke(null);
			List<Provider> providers = (List<Provider>)providersMethod.invoke(providerListObject);
			for (int i = 0; i < providers.size(); i++) {
				Provider installedProvider = providers.get(i);
				if (provider.getClass().getCanonicalName().equals(installedProvider.getClass().getCanonicalName())) {
					if (i == 0) {
						return 0; /* We are already first. */
					}
					Object newProviderList = removeMethod.invoke(null, providerListObject, provider.getName());
					newProviderList = insertAtMethod.invoke(null, newProviderList, provider, 0);
					beginThreadProviderListMethod.invoke(null, newProviderList);
					return (i + 1);
				}
			}
			Object newProviderList = insertAtMethod.invoke(null, providerListObject, provider, 0);
			beginThreadProviderListMethod.invoke(null, newProviderList);
			return (-1);
		} catch (Throwable t) {
			logger.severe("Failed to set BC on top of the provider list");
			return (-1);
		}
	}

	public static synchronized int install() {
		if (threadLocalSupported) {
			return installThreadLocal();
		} else {
			return installFirst();
		}
	}


	/**
	 * Removes BC by name and any provider of the same class, puts BC first, and returns the
	 * snapshot taken before the change, for restoreProviders.
	 */
	public static synchronized Provider[] installAtTop() {
		Provider bcProvider = bouncyCastleProvider;
		Provider[] installedProviders = Security.getProviders();

		/* Remove any installed BC provider, then insert BC at the first position. */
		Security.removeProvider(bcProvider.getName());
		for(Provider p: installedProviders){
			if (bcProvider.getClass().getCanonicalName().equals(p.getClass().getCanonicalName())) {
				Security.removeProvider(p.getName());
			}
		}
		Security.insertProviderAt(bcProvider, 1);

		return installedProviders;
	}

	/**
	 * Takes the code from install. With thread-local support, any nonzero code ends the calling
	 * thread's list and 0 does nothing. Otherwise 0 leaves BC in place, -1 moves it to the end,
	 * and 4 reinserts it at 1-based position 4.
	 */
	public static synchronized void restoreProviderPosition(final int position) {
		if (threadLocalSupported) {
			// This static synchronized method already holds the class lock, and Java allows
			// reentering it.
			synchronized (JmrtdSecurityProvider.class) {
				try {
					if (position != 0) {
						endThreadProviderListMethod.invoke(null, new Object[] { null });
					}
				} catch (Throwable t) {
					logger.severe("Failed to remove BC from top of the provider list");
				}
			}
		} else {
			synchronized (JmrtdSecurityProvider.class) {
				Provider bcProvider = bouncyCastleProvider;
				if (position == 0) {
					/* Do nothing, if BC was (and still is) at the top. */
				} else if (position < 0) {
					/* Re-insert BC as the last position. */
					Security.removeProvider(bcProvider.getName());
					Security.addProvider(bcProvider);
				} else if (position > 0) {
					/* Re-insert BC at original position. */
					Security.removeProvider(bcProvider.getName());
					Security.insertProviderAt(bcProvider, position);
					return;
				}
			}
		}
	}

	/**
	 * Restores the list of providers to the specified {@code Provider}s.
	 * 
	 * @param originalProviders the original list
	 */
	public static synchronized void restoreProviders(final Provider[] originalProviders) {
		// Removes every provider by name, then appends the saved ones in array order, so the final
		// order follows originalProviders.
		Provider[] currentProviders = Security.getProviders();
		for (Provider p: currentProviders) {
			Security.removeProvider(p.getName());
		}

		for (Provider p: originalProviders) {
			Security.addProvider(p);
		}
	}
}
