/*
 * Shows a splash layout for two seconds and, in the meantime, tries to obtain one device location
 * to pass to GrowingIO as its geo location. Location is only attempted when both fine and coarse
 * permission are already granted. The first non-null fix is used, whether a cached last-known one
 * or a live update, after which the shared listener's updates are removed.
 */
package com.cyvorio.fs.modules.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;

import java.util.List;

public class SplashFragment extends BaseUIFragment<UIFragmentHelper> {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_splash, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        requestLocation();

        // Closes the splash after 2000 ms whether or not a location arrived.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    private LocationManager locationManager;

    /**
     * Only onLocationChanged does work; the status and provider callbacks are empty.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        @Instrumented
        public void onLocationChanged(Location location) {
            VdsAgent.onLocationChanged(this, location);
            onLocationReceived(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Ensures onLocationReceived acts on one fix only.
     */
    private boolean locationReceived;

    private void requestLocation() {
        // No permission prompt is made; if either permission is missing, location is skipped.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // Reset before trying providers, so the checks below start fresh.
        locationReceived = false;

        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // GPS is tried first, with updates at most every 30 s (30 * 1000 ms) or 5 m, and its
            // last-known fix is fed in at once; a non-null fix sets locationReceived and stops
            // updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 5, locationListener);
            onLocationReceived(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        // The network provider is used only when GPS produced no cached fix. Both registrations
        // share one listener, so a single removeUpdates cancels both.
        if (!locationReceived && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 1000, 5, locationListener);
            onLocationReceived(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
    }

    private void onLocationReceived(Location location) {
        // Null last-known fixes and any fix after the first are ignored.
        if (location == null || locationReceived) {
            return;
        }

        locationReceived = true;
        GrowingIO.getInstance().setGeoLocation(location.getLatitude(), location.getLongitude());
        // removeUpdates on the listener drops its registrations for every provider.
        locationManager.removeUpdates(locationListener);
    }
}
