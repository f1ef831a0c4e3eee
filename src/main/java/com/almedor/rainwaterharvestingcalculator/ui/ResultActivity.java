/*
 * Computes the runoff for the ValueSet passed by MainActivity and asks the calculation service to
 * rate it. onCreate shows the rounded runoff at once, then sends request 30 carrying the runoff
 * and the ValueSet as JSON. onRequestSuccess fills potential, comment and suggestion from the
 * Result answer and colours potential by its rating. When offline, networkAlert offers Retry,
 * which resends the same request, or Cancel, which closes the screen.
 */
package com.almedor.rainwaterharvestingcalculator.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almedor.rainwaterharvestingcalculator.R;
import com.almedor.rainwaterharvestingcalculator.bean.Result;
import com.almedor.rainwaterharvestingcalculator.bean.ValueSet;
import com.almedor.rainwaterharvestingcalculator.network.HttpUtil;
import com.almedor.rainwaterharvestingcalculator.network.ResponseHandler;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ResultActivity extends Activity implements ResponseHandler {
    /**
     * ValueSet serialised once in onCreate; Retry reuses it when rebuilding the URL.
     */
    String json;
    ValueSet valueSet;
    private double rundata;
    EditText potential, comment, suggestion, runoff;
    private ProgressDialog ringProgressDialog;
    Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        this.runoff = (EditText) findViewById(R.id.runoff);
        this.potential = (EditText) findViewById(R.id.potential);
        this.comment = (EditText) findViewById(R.id.comment);
        this.suggestion = (EditText) findViewById(R.id.suggestion);
        this.back = (Button) findViewById(R.id.back_btn);
        // function to go to previous screen
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new MainActivity, since MainActivity finished itself before opening
                // this screen, and then closes this one.
                Intent intent = new Intent(ResultActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Precondition: the intent carries the ValueSet under the key values, as MainActivity's
        // calculate button puts it.
        this.valueSet = (ValueSet) getIntent().getSerializableExtra("values");
        json = new Gson().toJson(this.valueSet);
        // collected water = area * mm * (co1 + co2)
        double ans = valueSet.getArea() * valueSet.getMm();
        double corf = valueSet.getCo1() + valueSet.getCo2();
        ans = ans * corf;
        runoff.setText("" + Math.round(ans));
        if (isNetworkAvailable()) {
            RequestBody body = RequestBody.create(HttpUtil.JSON, "");
            // Request 30 is a POST with an empty body; the rounded runoff and the ValueSet JSON
            // are appended as path segments, so the service reads its inputs from the URL.
            Request request = new Request.Builder().url("http://calc-service.example/service.php/" + runoff.getText().toString().trim() + "/" + json).post(body).build();
            HttpUtil.execute(30, request, this);
            // Dismissed in onRequestSuccess or onRequestFailed.
            ringProgressDialog = ProgressDialog.show(ResultActivity.this, "Loading ...", "fetching location ...", true);
        } else {
            // Without a network, nothing is sent until Retry finds one.
            networkAlert();
        }
    }

    /**
     * Check whether network is active and connected
     * @return boolean value
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Method to get network data using device internet connection
     * alert dialog will show if there is no internet detected and retry option available
     */
    private void networkAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
        builder.setMessage("Internet connectivity not available");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isNetworkAvailable()) {
                    RequestBody body = RequestBody.create(HttpUtil.JSON, "");
                    Request request = new Request.Builder().url("http://calc-service.example/service.php/" + runoff.getText().toString().trim() + "/" + json).post(body).build();
                    // Resends the exact request of onCreate, built from the runoff text already
                    // shown and the stored JSON.
                    HttpUtil.execute(30, request, ResultActivity.this);
                    ringProgressDialog = ProgressDialog.show(ResultActivity.this, "Loading ...", "fetching location ...", true);
                } else {
                    // Still offline: another alert is shown.
                    networkAlert();
                }
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the result screen.
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * action when request get failed
     * @param no
     * @param call
     * @param e
     */
    @Override
    public void onRequestFailed(int no, Call call, Exception e) {
        // Only the dialog closes and a toast appears; the runoff computed in onCreate stays
        // visible.
        ringProgressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "Network Error\nPlease Retry", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(int no, Call call, Response response) {
        ringProgressDialog.dismiss();
        try {
            // Only request 30 is sent from this activity; any other number is ignored, though the
            // dialog is still dismissed.
            if (no == 30) {
                final Result result = new Gson().fromJson(response.body().string(), Result.class);
                potential.setText(result.getPotential());
                // Bad shows red, Normal and Moderate show yellow, and any other rating shows
                // green.
                switch (result.getPotential()) {
                    case "Bad":
                        potential.setTextColor(Color.RED);
                        break;
                    case "Normal":
                        potential.setTextColor(Color.YELLOW);
                        break;
                    case "Moderate":
                        potential.setTextColor(Color.YELLOW);
                        break;
                    default:
                        potential.setTextColor(Color.GREEN);
                }
                comment.setText(result.getComment());
                suggestion.setText(result.getSuggestion());

            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // An unreadable answer, or one without a potential, fails like the request.
            onRequestFailed(no, call, e);
        }
    }

    @Override
    public Activity getResponseContext() {
        // HttpUtil posts both callbacks onto this activity's UI thread.
        return this;
    }
}
