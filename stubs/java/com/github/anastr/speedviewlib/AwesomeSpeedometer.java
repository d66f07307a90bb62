// Plain stand-in for SpeedView's AwesomeSpeedometer (com.github.anastr.speedviewlib), which no registry here serves.
// Shows the speed as text, like the stand-in SpeedView.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class AwesomeSpeedometer extends SpeedView {
    public AwesomeSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
