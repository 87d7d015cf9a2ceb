/*
 * Reports whether the device has a network that is available and connected, through one shared
 * instance whose getInstance ignores its context. Each isNetworkConnected call queries
 * ConnectivityManager and stores the answer in connected. If the query throws, the error is logged
 * and the previous answer is returned, which is false before any successful check.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    private static NetworkChecker instance = new NetworkChecker();
    ConnectivityManager connectivityManager;
    boolean connected = false;
    public static NetworkChecker getInstance(Context ctx) {
        return instance;
    }
    public boolean isNetworkConnected(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
        }catch (Exception e){
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
