package com.almedor.rainwaterharvestingcalculator.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.almedor.rainwaterharvestingcalculator.bean.ValueSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StubbedServices {
    private ShadowLocationManager locationManager;

    @Before
    public void giveFix() {
        Context context = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(13.08, 80.27);
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(location);
    }

    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitRequests();
        return activity;
    }

    @Test
    public void mainScreenListsRoofTypesAndCatchments() throws Exception {
        MainActivity activity = start();
        assertEquals(9, activity.roofType.getCount());
        assertEquals("Sloped & kaularu", activity.roofType.getItemAtPosition(8));
        assertEquals(8, activity.roofSubType.getCount());
        assertEquals("Plastic tank", activity.roofSubType.getItemAtPosition(7));
    }

    @Test
    public void startShowsPlaceAndRoundedRainfall() throws Exception {
        MainActivity activity = start();
        assertEquals("Chennai", activity.location.getText().toString());
        assertEquals("1400", activity.mm.getText().toString());
    }
}
