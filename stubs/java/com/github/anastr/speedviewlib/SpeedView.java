// Plain stand-in for SpeedView's gauge (com.github.anastr.speedviewlib), which no registry here serves.
// A TextView showing the speed as text, e.g. "42.5 km/h", capped to [0, max speed] (max 100 until set).
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import java.util.Locale;

public class SpeedView extends TextView {
    private float speed, maxSpeed = 100;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        show();
    }

    public void speedTo(float speed) {
        this.speed = speed;
        show();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        show();
    }

    private void show() {
        setText(String.format(Locale.US, "%.1f km/h", Math.max(0, Math.min(speed, maxSpeed))));
    }
}
