/*
 * Carries the app version, customer name and package name on top of the timestamp kept by
 * Timestamped, which receives App.class at construction. The timestamp constructor runs the
 * no-argument constructor first, then sets the time. Equality and hashing first defer to the
 * superclass and then add the three strings. toString lists only the three strings.
 */
package nl.galtatia.mrtd.model;

public class App extends Timestamped<App> {
	
	private static final long serialVersionUID = 1L;
	
	private String appVersion;
	private String customerName;
	private String packageName;
	
	public App() {
		super(App.class);
	}
	
	public App(long timestamp) {
		// Delegating to this() runs super(App.class) before the timestamp is set.
		this();
		setTimestamp(timestamp);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass comparison runs first, so two Apps with equal strings still differ when
		// the superclass finds them unequal.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		App other = (App) obj;
		if (appVersion == null) {
			if (other.appVersion != null)
				return false;
		} else if (!appVersion.equals(other.appVersion))
			return false;
		if (customerName == null) {
			if (other.customerName != null)
				return false;
		} else if (!customerName.equals(other.customerName))
			return false;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		return true;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeding with super.hashCode keeps the hash consistent with equals, which also defers to
		// the superclass.
		int result = super.hashCode();
		result = prime * result
				+ ((appVersion == null) ? 0 : appVersion.hashCode());
		result = prime * result
				+ ((customerName == null) ? 0 : customerName.hashCode());
		result = prime * result
				+ ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * The value passed in is stored as the customer name that getCustomerName returns.
	 */
	public void setCustomerName(String appCustomer) {
		this.customerName = appCustomer;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("App [");
		builder.append("appVersion=" + appVersion);
		builder.append(", customerName=" + customerName);
		builder.append(", packageName=" + packageName);
		builder.append("]");
		return builder.toString();
	}
	
}
