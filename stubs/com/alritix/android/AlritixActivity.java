// Stand-in for the Alritix app's entry screen (a separate program, not rebuilt): a plain screen that names it.
package com.alritix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AlritixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText("Alritix");
        name.setGravity(Gravity.CENTER);
        setContentView(name);
    }
}
