/*
 * Collects the inputs of a rainwater estimate and hands them to ResultActivity. On start and on
 * each tap of the refresh icon, fetchLocation reads GPS coordinates and sends request 20 to the
 * weather service. That answer supplies the place name and triggers request 40 to the calculation
 * service, whose answer fills the rainfall mm field. The two spinners set the coefficients co1 and
 * co2, and length and width edits recompute the area. The calculate button packs mm, area and both
 * coefficients into a ValueSet, and each request shows a progress dialog that the HttpUtil
 * callbacks dismiss.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almedor.rainwaterharvestingcalculator.R;
import com.almedor.rainwaterharvestingcalculator.bean.LocationBean;
import com.almedor.rainwaterharvestingcalculator.bean.LocationMap;
import com.almedor.rainwaterharvestingcalculator.bean.ValueSet;
import com.almedor.rainwaterharvestingcalculator.network.HttpUtil;
import com.almedor.rainwaterharvestingcalculator.network.ResponseHandler;
import com.almedor.rainwaterharvestingcalculator.service.GPSTracker;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Main activity of the app
 * get location detail and mm form api call
 * area updated
 * calculate button for result
 */
public class MainActivity extends Activity implements ResponseHandler {

    /**
     * Weather endpoint prefix; it ends with an ampersand so lat and lon can be appended as further
     * query parameters, e.g. lat=12.9 and lon=77.5 give ...&lat=12.9&lon=77.5.
     */
    public final static String WEATHER_API_URL = "http://api.openweathermap.org/data/2.5/weather?units=imperial&appid=YOUR_API_KEY&";
    Spinner roofType, roofSubType;
    EditText mm, width, length, area;
    Button calculate;
    /**
     * Last GPS fix; both stay 0.0 until fetchLocation gets one, and the URLs of requests 20 and 40
     * are built from them.
     */
    private double latitude = 0.0, longitude = 0.0;
    TextView location;
    ImageView imgRefresh;
    private GPSTracker gps;
    private boolean isloading;
    /**
     * Dialog shown after each request starts; only the latest is kept, and the request callbacks
     * dismiss it.
     */
    private ProgressDialog ringProgressDialog;
    private JSONObject jsonOutput;
    /**
     * Coefficients chosen through the roof and catchment spinners; negative values come from the
     * placeholder entries and block the calculation.
     */
    private double co1 = 0.0, co2 = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.roofType = (Spinner) findViewById(R.id.roof_type);
        this.roofSubType = (Spinner) findViewById(R.id.roof_sub_type);
        this.mm = (EditText) findViewById(R.id.mm);
        this.imgRefresh = (ImageView) findViewById(R.id.refresh);
        this.location = (TextView) findViewById(R.id.location);
        this.length = (EditText) findViewById(R.id.length);
        this.width = (EditText) findViewById(R.id.width);
        this.area = (EditText) findViewById(R.id.area);
        //so setup spinner
        spinnerSetup();
        calculate = (Button) findViewById(R.id.btn);
        // Builds the ValueSet only when area is non-empty and both coefficients are non-negative;
        // otherwise the error TextView says which input is missing.
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!(MainActivity.this.area.getText().toString() == null || MainActivity.this.area.getText().toString().isEmpty())) {
                        if (!(co1 < 0 || co2 < 0)) {
                            ValueSet valueSet = new ValueSet();
                            // An empty or non-numeric mm makes parseDouble throw, which the catch
                            // below turns into a toast rather than an error text.
                            valueSet.setMm(Double.parseDouble(mm.getText().toString()));
                            valueSet.setArea(Double.parseDouble(area.getText().toString()));
                            valueSet.setCo1(co1);
                            valueSet.setCo2(co2);
                            Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                            intent.putExtra("values", valueSet);
                            startActivity(intent);
                            // finish takes this screen off the back stack, so ResultActivity's
                            // back button starts a fresh MainActivity, which fetches the location
                            // again.
                            finish();
                        } else {
                            TextView error = (TextView) findViewById(R.id.error);
                            error.setTextColor(Color.RED);
                            error.setText("Please select proper roof type and catchments");
                        }
                    } else {
                        TextView error = (TextView) findViewById(R.id.error);
                        error.setTextColor(Color.RED);
                        error.setText("Please enter proper area of roof surface");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Calculation error\n Please check again", Toast.LENGTH_LONG).show();
                }
            }
        });


        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
                imgRefresh.startAnimation(anim);
                // The rotation only decorates the icon; fetchLocation repeats the whole chain of
                // GPS fix, request 20 and request 40.
                fetchLocation();
            }
        });
        //fetch location detail
        fetchLocation();
        // areaGenerator only registers the text watchers, so area is filled only once length or
        // width is edited.
        areaGenerator();
    }

    /**
     * Fetch location data using GPS and call api to get mm detail
     */
    private void fetchLocation() {
        // create class object
        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // A new GPSTracker replaces the previous one on every call; when it cannot supply a
            // location, its settings alert is shown and no request is made.
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            if (isNetworkAvailable()) {
                // A fix of exactly 0.0, 0.0 counts as no fix: no request is sent and no dialog
                // appears, so the location and mm fields keep their old text.
                if (latitude != 0.0 || longitude != 0.0) {
                    Request request = new Request.Builder().url(WEATHER_API_URL + "lat=" + latitude +
                            "&lon=" + longitude).get().build();
                    // Request 20 asks the weather service about these coordinates; the answer is
                    // handled in onRequestSuccess.
                    HttpUtil.execute(20, request, this);
                    // Showing the dialog after execute is fine: HttpUtil posts the callback to the
                    // UI thread, so it cannot run before this method returns and the field is set.
                    ringProgressDialog = ProgressDialog.show(MainActivity.this, "Loading ...", "fetching location ...", true);
                }
            } else {
                // When offline, networkAlert(20) offers to retry the same weather request.
                networkAlert(20);
            }
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    /**
     * Check whether network is active and connected
     * @return boolean value
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; it is checked
        // before every request.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onRequestFailed(int no, Call call, Exception e) {
        // Also reached from onRequestSuccess when a body cannot be read or parsed; the toast is
        // the same for every request number.
        ringProgressDialog.dismiss();
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), "Network Error\nPlease Retry", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(int no, Call call, Response response) {
        // Dismisses the dialog of the request that answered; for request 20 a new dialog is shown
        // below when request 40 starts.
        ringProgressDialog.dismiss();

        // get location detail data from weather api
        LocationBean locationBean = null;
        // Request 20: request 40 is sent only from here or from its retry, so mm is always fetched
        // after the weather answer arrives.
        if (no == 20) {
            try {
                // Gson maps the name key of the JSON answer onto LocationBean.
                locationBean = new Gson().fromJson(response.body().string(), LocationBean.class);
                if (isNetworkAvailable()) {
                    RequestBody body = RequestBody.create(HttpUtil.JSON, "");
                    // Request 40 is a PUT with an empty JSON body; the coordinates travel as path
                    // segments, e.g. .../service.php/12.9/77.5.
                    Request request = new Request.Builder().url("http://calc-service.example/service.php/" + latitude + "/" + longitude).put(body).build();
                    HttpUtil.execute(40, request, this);
                    ringProgressDialog = ProgressDialog.show(MainActivity.this, "Loading ...", "fetching location ...", true);
                } else {
                    networkAlert(40);
                }
            } catch (IOException e) {
                e.printStackTrace();
                onRequestFailed(no, call, e);
            }
            // The name is shown while request 40 may still be running; a null bean, as after a
            // failed read, leaves the old text.
            if (locationBean != null) {
                location.setText(locationBean.getName());
            }
        }
        // get mm data from give api
        LocationMap locationMap = null;
        if (no == 40) {
            try {
                // For example, an mm text of 27.6 is shown as 28.
                locationMap = new Gson().fromJson(response.body().string(), LocationMap.class);
                //response of mm, rounded to a whole number
                mm.setText("" + Math.round(Double.parseDouble(locationMap.getMm())));

            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // An unreadable answer, or one without a number for mm, fails like the request.
                onRequestFailed(no, call, e);
            }
        }
    }

    @Override
    public Activity getResponseContext() {
        // HttpUtil posts both callbacks to this activity's UI thread.
        return this;
    }

    /**
     * area text will update when modify width and length
     */
    private void areaGenerator() {
        // width and length text change event
        length.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke in length; width has the same watcher, so either edit
                // overwrites area, including a value typed into area by hand.
                updateArea();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateArea();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * method to update area automatically
     */
    private void updateArea() {
        // Both fields must hold text; the product is rounded, e.g. length 2.5 and width 3 give
        // 7.5, shown as 8.
        if (!(width.getText() == null || width.getText().toString() == "" || length.getText() == null || length.getText().toString() == "")) {
            try {
                // Text that does not parse, such as a lone dot, throws here, and the empty catch
                // leaves area unchanged.
                double l = Double.parseDouble(length.getText().toString());
                double w = Double.parseDouble(width.getText().toString());
                double ans = l * w;
                area.setText("" + Math.round(ans));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Method to get network data using device internet connection
     * alert dialog will show if there is no internet detected and retry option available
     * @param no
     */
    private void networkAlert(final int no) {
        // no selects what Retry resends: 20 repeats the weather lookup and 40 the mm lookup, each
        // with its own progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Internet connectivity not available");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isNetworkAvailable()) {
                    if (no == 20) {
                        Request request = new Request.Builder().url(WEATHER_API_URL + "lat=" + latitude +
                                "&lon=" + longitude).get().build();
                        HttpUtil.execute(20, request, MainActivity.this);
                        ringProgressDialog = ProgressDialog.show(MainActivity.this, "Loading ...", "fetching location ...", true);
                    }
                    if (no == 40) {
                        RequestBody body = RequestBody.create(HttpUtil.JSON, "");
                        Request request = new Request.Builder().url("http://calc-service.example/service.php/" + latitude + "/" + longitude).put(body).build();
                        HttpUtil.execute(40, request, MainActivity.this);
                        ringProgressDialog = ProgressDialog.show(MainActivity.this, "Loading ...", "fetching location ...", true);
                    }
                } else {
                    // Still offline: a new alert is shown, so Retry can be pressed until a network
                    // appears.
                    networkAlert(no);
                }
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the whole activity, not only the dialog.
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void spinnerSetup() {
        // on change event in roof type spinner
        this.roofType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The key is the text of the selected row, so the list entries below must match
                // the map keys exactly; a text not in the map leaves co1 as it was.
                TextView t = (TextView) view;
                if (getRoofMap().containsKey(t.getText().toString()))
                    co1 = getRoofMap().get(t.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // on change event in catchment type spinner
        this.roofSubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup for the catchment spinner, writing co2.
                TextView t = (TextView) view;
                if (getCatchmentMap().containsKey(t.getText().toString()))
                    co2 = getCatchmentMap().get(t.getText().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // dropdown value for roof type
        List<String> list = new ArrayList<String>();
        // Placeholder entry; getRoofMap gives it -0.1, so leaving it selected fails the calculate
        // check.
        list.add("Select type of Roof");
        list.add("Building Terrace");
        list.add("Flat Roof");
        list.add("Skillion Roof");
        list.add("Gable Roof");
        list.add("Hip Roof");
        list.add("Metal shade");
        list.add("Cement shade");
        list.add("Sloped & kaularu");
        // dropdown value for catchment type
        List<String> list2 = new ArrayList<String>();
        // Placeholder entry; getCatchmentMap gives it -1.0, which blocks calculation the same way.
        list2.add("Select type of Catchment");
        list2.add("Roof Catchment with titles");
        list2.add("Catchment corrugated metal sheets");
        list2.add("Ground surface coverings with Concrete");
        list2.add("Ground surface and Brick pavement");
        list2.add("Untreated ground catchments");
        list2.add("Rocky natural catchments");
        list2.add("Plastic tank");

        // Both spinners share the spinner_main row layout and the spinner_back dropdown layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_main, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_back);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_main, list2);
        dataAdapter2.setDropDownViewResource(R.layout.spinner_back);

        // Tie data to spinner
        roofType.setAdapter(dataAdapter);
        roofSubType.setAdapter(dataAdapter2);

    }
    // coefficient for each catchment type; the placeholder entry is negative
    public static Map<String, Double> getCatchmentMap() {
        // A new map is built on each call, and each selection calls it twice; keys must equal the
        // list2 entries letter for letter.
        Map<String, Double> map = new HashMap<String, Double>();

        map.put("Select type of Catchment", -1.0);
        map.put("Roof Catchment with titles", 0.8);
        map.put("Catchment corrugated metal sheets", 0.7);
        map.put("Ground surface coverings with Concrete", 0.6);
        map.put("Ground surface and Brick pavement", 0.5);
        map.put("Untreated ground catchments", 0.2);
        map.put("Rocky natural catchments", 0.2);
        map.put("Plastic tank", 0.3);
        return map;
    }
    /**
     * Roof coefficients keyed by the roof spinner's entries; ResultActivity adds co1 to co2, e.g.
     * Flat Roof 0.2 plus a tiled roof catchment 0.8 gives a factor of 1.0.
     */
    public static Map<String, Double> getRoofMap() {
        Map<String, Double> map = new HashMap<String, Double>();
        map.put("Select type of Roof", -0.1);
        map.put("Building Terrace", 0.1);
        map.put("Flat Roof", 0.2);
        map.put("Skillion Roof", 0.2);
        map.put("Gable Roof", 0.1);
        map.put("Hip Roof", 0.1);
        map.put("Metal shade", 0.1);
        map.put("Cement shade", 0.1);
        map.put("Sloped & kaularu", 0.3);
        return map;
    }
}
