/*
 * Shows the activity_sec layout as a screen. exit takes a View so the layout can bind it as a
 * click handler; it closes the screen.
 */
package org.zalronia.fangewords.Bin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.zalronia.fangewords.R;

public class SecActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec);
    }

    public void exit(View view) {
        finish();
    }
}
