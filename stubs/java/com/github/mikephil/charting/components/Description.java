// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// The chart's description label: only kept on/off.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
