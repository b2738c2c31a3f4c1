/*
 * Takes the device's location and saves it as the pickup point. With fine-location permission,
 * onCreate uses the newest last-known fix from the enabled providers and subscribes each provider
 * to updates. Every fix goes through onLocationChanged, which keeps it and shows it as "lat, lng".
 * Saving writes both coordinates to shared preferences and to MyApplication, then opens
 * MainActivity and closes this screen. onDestroy removes the updates.
 */
package com.branoza.tracking.sts.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;

/**
 * Takes the device's current location and saves it as the pickup location.
 */
public class MapActivity extends AppCompatActivity implements LocationListener {

    TextView txt_location;
    Button btn_save_location;
    LocationManager locationManager;
    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        txt_location = (TextView) findViewById(R.id.txt_location);
        btn_save_location = (Button) findViewById(R.id.btn_save_location);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the permission, no provider is queried or subscribed, so location stays null and
        // saving only shows the error toast.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // A provider's last fix replaces the current one only if it is newer. For example,
                // a fix timed at 5000 ms replaces one timed at 3000 ms, but not the reverse.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    onLocationChanged(last);
                }
                // A minimum time and distance of zero ask for every update the provider delivers.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }

        btn_save_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLocation();
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        txt_location.setText(location.getLatitude() + ", " + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void saveLocation() {
        if (location == null) {
            MyToast.getInstance().showErrorToast(this, "Location not available yet");
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences(LoginActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit();
        // Both coordinates are stored as decimal strings under the sign-in screen's Lattitude and
        // Longitude keys.
        editor.putString(LoginActivity.Lattitude, String.valueOf(location.getLatitude()));
        editor.putString(LoginActivity.Longitude, String.valueOf(location.getLongitude()));
        editor.commit();
        MyApplication.getInstance().setLat(location.getLatitude());
        MyApplication.getInstance().setLng(location.getLongitude());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
