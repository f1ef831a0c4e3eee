/*
 * Drives MainActivity under Robolectric against the stub web services that StubbedServices sets
 * up. It checks the spinner lists, the place and rainfall shown after start, refresh, the dialogs
 * for missing location or network, the area field and the hand-off to ResultActivity. Each test
 * first gets a GPS fix near Chennai, so the stub answers "Chennai" and 1400 mm unless the test
 * moves the fix. Every start waits in awaitRequests, so later assertions see the answered
 * requests.
 */
package com.almedor.rainwaterharvestingcalculator.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.almedor.rainwaterharvestingcalculator.R;
import com.almedor.rainwaterharvestingcalculator.bean.ValueSet;
import com.sun.net.httpserver.HttpServer;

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
    /**
     * JUnit runs this after the superclass's proxy setup; tests that need another place or no
     * location change the fix or the providers before calling start.
     */
    @Before
    public void giveFixInChennai() {
        giveFix(13.08, 80.27);
    }

    /**
     * Builds and resumes the activity, then idles the main looper until its progress dialog
     * closes, so place and rainfall are filled in when this returns.
     */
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
        // The stub answers 1400.0, which the screen shows without its decimal part.
        assertEquals("1400", activity.mm.getText().toString());
    }

    @Test
    public void refreshTurnsIconAndFetchesAgain() throws Exception {
        MainActivity activity = start();
        // Refresh must pick up this new fix; the stub's nearest place to 28.61, 77.21 is Delhi,
        // with 790.0 mm.
        giveFix(28.61, 77.21);
        activity.imgRefresh.performClick();
        // The animation is checked before awaitRequests lets the looper answer the request.
        assertNotNull(activity.imgRefresh.getAnimation());
        awaitRequests();
        assertEquals("Delhi", activity.location.getText().toString());
        assertEquals("790", activity.mm.getText().toString());
    }

    @Test
    public void noLocationLeadsToSettings() throws Exception {
        // The @Before method turned GPS on, so both providers are switched off here before the
        // activity starts.
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the started intent is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noNetworkRetriesTheRequest() throws Exception {
        // setNetwork hands back the active network so it can be put back before the retry.
        NetworkInfo network = setNetwork(null);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet connectivity not available", shadowOf(dialog).getMessage().toString());
        setNetwork(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRequests();
        assertEquals("1400", activity.mm.getText().toString());
    }

    @Test
    public void networkCancelClosesAndFailureShowsToast() throws Exception {
        NetworkInfo network = setNetwork(null);
        MainActivity activity = start();
        // Cancel on the connectivity dialog is expected to finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        setNetwork(network);
        // With the proxy port closed, the request can't connect and the rainfall field stays
        // empty.
        breakProxy();
        activity = start();
        assertEquals("Network Error\nPlease Retry", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.mm.getText().toString());

        HttpServer empty = answerEmpty();
        activity = start();
        empty.stop(0);
        // Toasts add up within a test, so the empty 200 answer is the second failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", activity.mm.getText().toString());
    }

    @Test
    public void areaIsRoundedProductOfLengthAndWidth() throws Exception {
        MainActivity activity = start();
        activity.length.setText("3.5");
        activity.width.setText("4.5");
        // 3.5 × 4.5 = 15.75, shown rounded as 16.
        assertEquals("16", activity.area.getText().toString());
    }

    /**
     * Sets both spinners without animation and idles the looper so their selection listeners run
     * before the next step.
     */
    private static void select(MainActivity activity, int roof, int catchment) {
        activity.roofType.setSelection(roof, false);
        activity.roofSubType.setSelection(catchment, false);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void calculateHandsSelectedCoefficientsToResult() throws Exception {
        MainActivity activity = start();
        // Roof position 2 and catchment position 1 are expected to give coefficients 0.2 and 0.8,
        // carried with area and rainfall in the "values" extra.
        select(activity, 2, 1);
        activity.area.setText("100");
        activity.calculate.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        ValueSet values = (ValueSet) intent.getSerializableExtra("values");
        assertEquals(0.2, values.getCo1(), 0);
        assertEquals(0.8, values.getCo2(), 0);
        assertEquals(100, values.getArea(), 0);
        assertEquals(1400, values.getMm(), 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calculateRefusesEmptyAreaPlaceholderAndBadNumber() throws Exception {
        MainActivity activity = start();
        TextView error = (TextView) activity.findViewById(R.id.error);
        select(activity, 2, 1);
        // Area is still empty here, so the area check fails first.
        activity.calculate.performClick();
        assertEquals("Please enter proper area of roof surface", error.getText().toString());

        activity.area.setText("100");
        // Position 0 counts as no choice, even with a valid area.
        select(activity, 0, 1);
        activity.calculate.performClick();
        assertEquals("Please select proper roof type and catchments", error.getText().toString());

        select(activity, 2, 1);
        // An empty rainfall gives a toast rather than the error line, and none of the three cases
        // starts ResultActivity.
        activity.mm.setText("");
        activity.calculate.performClick();
        assertEquals("Calculation error\n Please check again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
