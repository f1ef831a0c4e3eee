package com.almedor.rainwaterharvestingcalculator.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's location through LocationManager. The last known fix (GPS, else network)
 * gives latitude and longitude, which stay 0.0 when there is none; the enabled providers are asked
 * for updates so that a fix is there for the next refresh.
 */
public class GPSTracker implements LocationListener {
    private final Context context;
    private boolean canGetLocation;
    private double latitude = 0.0, longitude = 0.0;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, 60000, 10, this);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
        if (location != null) {
            onLocationChanged(location);
        }
    }

    /**
     * @return true when the GPS or the network provider is enabled
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Tells that location is off and offers the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Location is off");
        builder.setMessage("Location is not enabled. Open the settings to turn it on?");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
