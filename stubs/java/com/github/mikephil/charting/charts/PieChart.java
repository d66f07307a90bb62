// Plain stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting), which no registry here serves.
// A TextView that shows the centre text (at its size, in dp), then one line per slice in the slice's colour:
// "label: NN.N%" (share of the total) when percent values are on, else "label: value". Hole, rotation, slice text,
// description and legend settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import java.util.List;
import java.util.Locale;

/**
 * Extends TextView, whereas MPAndroidChart's PieChart is a chart view of its own. Library methods
 * beyond the setters here, such as animateY or notifyDataSetChanged, do not exist on this stub.
 */
public class PieChart extends TextView {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean drawHole = true, rotation = true, percentValues, drawSliceText = true;
    private float holeRadius = 50, centerTextSize = 12;
    private CharSequence centerText = "";
    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setRotationEnabled(boolean enabled) { rotation = enabled; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; show(); }
    public void setCenterTextSize(float sizeDp) { centerTextSize = sizeDp; show(); }
    public void setUsePercentValues(boolean enabled) { percentValues = enabled; show(); }
    public void setData(PieData data) { this.data = data; show(); }

    private void show() {
        SpannableStringBuilder text = new SpannableStringBuilder(centerText);
        if (text.length() > 0) {
            text.setSpan(new AbsoluteSizeSpan(Math.round(centerTextSize), true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (data != null) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> slices = set.getValues();
            float total = 0;
            for (PieEntry e : slices) total += e.getValue();
            for (int i = 0; i < slices.size(); i++) {
                PieEntry e = slices.get(i);
                if (text.length() > 0) text.append('\n');
                int start = text.length();
                text.append(percentValues
                        ? String.format(Locale.US, "%s: %.1f%%", e.getLabel(), total == 0 ? 0 : 100 * e.getValue() / total)
                        : e.getLabel() + ": " + e.getValue());
                text.setSpan(new ForegroundColorSpan(set.getColor(i)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
