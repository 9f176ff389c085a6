package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which networks are connected: after load, wifi and gprs hold their network's info when it is
 * connected and are null otherwise.
 */
public class NetworkStatus {

    public static final String TAG = NetworkStatus.class.getSimpleName();

    public NetworkInfo wifi = null;
    public NetworkInfo gprs = null;

    public void load(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        wifi = connected(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        gprs = connected(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    public static NetworkInfo connected(NetworkInfo info) {
        return info != null && info.isConnected() ? info : null;
    }
}
