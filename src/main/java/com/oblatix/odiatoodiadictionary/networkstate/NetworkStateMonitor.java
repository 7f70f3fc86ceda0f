/*
 * Tracks whether a cellular or Wi-Fi network is up and reports each change through
 * Callback.onStateChanged. register first checks the active network once, reporting false only
 * when it is down, then registers this object for callbacks. onAvailable and onLost keep a set of
 * the networks that are up, so a loss reports false only when none remains. unregister hands this
 * same callback back and empties the set, so it must follow register.
 */
package com.oblatix.odiatoodiadictionary.networkstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateMonitor extends ConnectivityManager.NetworkCallback {

    public interface Callback {
        void onStateChanged(boolean isConnected);
    }

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final Callback callback;
    private final NetworkRequest networkRequest;
    // The networks that are up while registered.
    private final Set<Network> networks = new HashSet<>();

    public NetworkStateMonitor(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        // A request with two transport types matches a network that has either of them.
        this.networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        this.connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void register() {
        // Initial state
        if(!checkInternetAvailableOnce(context)){
            // Only the offline case is reported here; true comes from onAvailable after
            // registration.
            callback.onStateChanged(false);
        }
        // Register network callback
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    public void unregister() {
        // Unregister network callback
        connectivityManager.unregisterNetworkCallback(this);
        // Cleared so a later register starts from an empty set.
        networks.clear();
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        networks.add(network);
        // Reports true on every arrival, even when another network was already up.
        callback.onStateChanged(true);

    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        // Fires for each network separately; losing Wi-Fi while cellular is still up reports true.
        networks.remove(network);
        callback.onStateChanged(!networks.isEmpty());
    }

    public static boolean checkInternetAvailableOnce(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result, meaning no active network, counts as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable() &&
                networkInfo.isConnected());
    }
}
