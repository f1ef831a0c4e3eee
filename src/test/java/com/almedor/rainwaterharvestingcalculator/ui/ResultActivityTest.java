/*
 * Starts ResultActivity with a ValueSet as MainActivity would hand it over, then checks the
 * runoff, the stub's rating and its text colour, the network failure paths and the way back. The
 * stub rates runoff below 20000 as Bad, below 50000 as Normal, below 100000 as Moderate, and
 * anything else as Good.
 */
package com.almedor.rainwaterharvestingcalculator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;

import com.almedor.rainwaterharvestingcalculator.bean.ValueSet;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends StubbedServices {

    /**
     * Only the area varies; rainfall 1400 and coefficients 0.2 and 0.8 stay fixed, and the call
     * waits until the rating request is answered.
     */
    private static ResultActivity start(double area) throws InterruptedException {
        ValueSet values = new ValueSet();
        values.setArea(area);
        values.setMm(1400);
        values.setCo1(0.2);
        values.setCo2(0.8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("values", values);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        awaitRequests();
        return activity;
    }

    @Test
    public void resultShowsRunoffAndItsRating() throws Exception {
        ResultActivity activity = start(100);
        // From 140000: 140000 / 365 ≈ 383.6 gives 384 litres a day, 140000 / 12 ≈ 11666.7 gives
        // 11667, and 140000 ≥ 100000 gives Good, shown in green.
        assertEquals("140000", activity.runoff.getText().toString());
        assertEquals("Good", activity.potential.getText().toString());
        assertEquals(Color.GREEN, activity.potential.getCurrentTextColor());
        assertEquals("A roof of 100 sq m collects about 384 litres a day", activity.comment.getText().toString());
        assertEquals("Build a tank of about 11667 litres to hold a month's harvest", activity.suggestion.getText().toString());
    }

    @Test
    public void ratingsHaveTheirColours() throws Exception {
        String[] potentials = {"Bad", "Normal", "Moderate"};
        // Each area puts the runoff in a lower band of the stub's thresholds; Normal and Moderate
        // share yellow.
        double[] areas = {10, 30, 50};
        int[] colours = {Color.RED, Color.YELLOW, Color.YELLOW};
        for (int i = 0; i < potentials.length; i++) {
            ResultActivity activity = start(areas[i]);
            assertEquals(potentials[i], activity.potential.getText().toString());
            assertEquals(colours[i], activity.potential.getCurrentTextColor());
        }
    }

    @Test
    public void noNetworkRetriesAndFailureShowsToast() throws Exception {
        NetworkInfo network = setNetwork(null);
        ResultActivity activity = start(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet connectivity not available", shadowOf(dialog).getMessage().toString());
        setNetwork(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRequests();
        assertEquals("Good", activity.potential.getText().toString());

        // A closed proxy port makes the next start fail with the toast; the empty answer after it
        // adds the second toast.
        breakProxy();
        start(100);
        assertEquals("Network Error\nPlease Retry", ShadowToast.getTextOfLatestToast());

        HttpServer empty = answerEmpty();
        start(100);
        empty.stop(0);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backOpensNewMainScreen() throws Exception {
        ResultActivity activity = start(100);
        // Back starts a fresh MainActivity and finishes this one.
        activity.back.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
