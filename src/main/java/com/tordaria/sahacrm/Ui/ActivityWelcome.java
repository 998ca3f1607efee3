/*
 * Offers two entries, login or guest, and opens the chosen screen.
 */
package com.tordaria.sahacrm.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaria.sahacrm.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityWelcome extends AppCompatActivity implements View.OnClickListener {

    TextView loginBtn, guestBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        loginBtn = findViewById(R.id.loginBtn);
        guestBtn = findViewById(R.id.guestBtn);
        loginBtn.setOnClickListener(this);
        guestBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped with ViewPump like the other screens, so view inflation goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Each branch starts the next screen and then finishes this one, so Back from there does
        // not return to the welcome screen.
        if (v == loginBtn) {
            startActivity(new Intent(ActivityWelcome.this, ActivityLogin.class));
            finish();
        }
        if (v == guestBtn) {
            startActivity(new Intent(ActivityWelcome.this, ActivityGuest.class));
            finish();
        }
    }
}
