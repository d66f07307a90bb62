/*
 * Backs a list of report rows. A report type fixed at construction picks which of five data lists
 * gives the row count and how each row's date, value and extra column are filled. getView inflates
 * or reuses one row layout and copies the item at the position from every list long enough into
 * shared fields. One branch per type then formats the chosen item into the row. Taps on a row's
 * marker image go, with the row position, to the listener set through
 * setOnMarkerButtonClickListener.
 */
package com.pelbenor.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbenor.vts.R;
import com.pelbenor.vts.pojo.DeviceDailyFuelData;
import com.pelbenor.vts.pojo.DeviceFuelData;
import com.pelbenor.vts.pojo.DeviceHistoryData;
import com.pelbenor.vts.pojo.DriveSummary;
import com.pelbenor.vts.pojo.Temperature;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.IOUtils;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {
    /**
     * Source for the ODO, IDLE, WAITING and IGNI reports; its item also gives every row its
     * starting date text.
     */
    private final ArrayList<DeviceHistoryData> vehicleArrayList;
    private final ArrayList<DeviceFuelData> deviceFuelData;
    private final ArrayList<DriveSummary> driveSummaries;
    private final ArrayList<DeviceDailyFuelData> deviceDailyFuelData;
    private final ArrayList<Temperature> temperatureArrayList;
    private final LayoutInflater inflater;
    private final Constants.TYPE mReportType;
    /**
     * These five fields hold the item most recently read from each list. When a list has no entry
     * at a position, its field keeps whatever an earlier getView call stored.
     */
    private DeviceHistoryData vehicle;
    private DeviceFuelData fuelData;
    private DriveSummary summary;
    private DeviceDailyFuelData dailyFuelData;
    private Temperature temperature;
    private Context context;
    private OnMarkerButtonClick markerButtonClick;

    public ReportAdapter(Context context, ArrayList<DeviceHistoryData> vehicleArrayList,
            ArrayList<DeviceFuelData> deviceFuelData, ArrayList<DriveSummary> driveSummaries,
            ArrayList<DeviceDailyFuelData> deviceDailyFuelData,
            ArrayList<Temperature> temperatureArrayList,
            Constants.TYPE reportType) {
        this.vehicleArrayList = vehicleArrayList;
        this.deviceFuelData = deviceFuelData;
        this.context = context;
        this.mReportType = reportType;
        this.driveSummaries = driveSummaries;
        this.deviceDailyFuelData = deviceDailyFuelData;
        this.temperatureArrayList = temperatureArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Each type counts only its own list, and the ternaries return the size either way, so an
        // empty list gives 0. Any type not named here shows no rows.
        if (mReportType == Constants.TYPE.DAILY_SUMMARY) {
            return driveSummaries.size() != 0 ? driveSummaries.size() : 0;
        } else if (mReportType == Constants.TYPE.FUELLINE) {
            return deviceDailyFuelData.size() != 0 ? deviceDailyFuelData.size() : 0;
        } else if (mReportType == Constants.TYPE.FUEL) {
            return deviceFuelData.size() != 0 ? deviceFuelData.size() : 0;
        } else if (mReportType == Constants.TYPE.WAITING || mReportType == Constants.TYPE.IDLE
                || mReportType == Constants.TYPE.IGNI || mReportType == Constants.TYPE.ODO) {
            return vehicleArrayList.size() != 0 ? vehicleArrayList.size() : 0;
        } else if ((mReportType == Constants.TYPE.TEMPERATURE) && temperatureArrayList.size() > 0) {
            return temperatureArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_report, parent, false);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
            holder.txtFuelPercent = (TextView) convertView.findViewById(R.id.txtFuelPercent);
            holder.summaryMarker = (ImageView) convertView.findViewById(R.id.summaryMarker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every list is read, not just the one for the report type, so each field below moves to
        // this position only if its list reaches that far.
        if (vehicleArrayList.size() > position) {
            vehicle = vehicleArrayList.get(position);
        }
        if (deviceFuelData.size() > 0 && deviceFuelData.size() > position) {
            fuelData = deviceFuelData.get(position);
        }

        if (driveSummaries.size() > position && driveSummaries.size() > 0) {
            summary = driveSummaries.get(position);
        }

        if (deviceDailyFuelData.size() > position && deviceDailyFuelData.size() > 0) {
            dailyFuelData = deviceDailyFuelData.get(position);
        }

        if (temperatureArrayList.size() > position) {
            temperature = temperatureArrayList.get(position);
        }

        // The date starts as the history item's timestamp. The FUEL, DAILY_SUMMARY, FUELLINE and
        // TEMPERATURE branches then put their own text in place of it.
        holder.txtDate.setText(vehicle.getTimeStamp1());
        // A reused row may still show these views from an earlier row, so they are hidden here,
        // and only the branches that need them show them again.
        holder.txtFuelPercent.setVisibility(View.GONE);
        holder.summaryMarker.setVisibility(View.GONE);

        if (mReportType == Constants.TYPE.ODO) {
            holder.txtValue.setText((vehicle.getTodaysODO()) + "");
        } else if (mReportType == Constants.TYPE.IDLE) {
            // IDLE, WAITING and IGNI each pass their matching time value through
            // IOUtils.calculateTime for the shown text, while ODO prints the odometer value as it
            // is.
            holder.txtValue.setText(IOUtils.calculateTime(vehicle.getTodaysIdleTimeSeconds()));
        } else if (mReportType == Constants.TYPE.WAITING) {
            holder.txtValue.setText(IOUtils.calculateTime(vehicle.getTodaysWaitingIgnitionTime()));
        } else if (mReportType == Constants.TYPE.IGNI) {
            holder.txtValue.setText(IOUtils.calculateTime(vehicle.getTodaysIgnitionOnTimeSeconds()));
        } else if (mReportType == Constants.TYPE.FUEL) {
            if (deviceFuelData.size() > 0) {
                holder.txtFuelPercent.setVisibility(View.VISIBLE);
                holder.txtDate.setText(fuelData.getTimeStamp());
                // The extra column shows litres and percent on two lines, so litres 40 and fuel 50
                // give "40\n 50%". The value column adds " Km" to the day's odometer.
                holder.txtFuelPercent.setText(fuelData.getFuelLtrs() + "\n " + fuelData.getFuel() + "%");
                holder.txtValue.setText(fuelData.getTodaysOdo() + " Km");
            }
        } else if (mReportType == Constants.TYPE.DAILY_SUMMARY) {
            if (driveSummaries.size() > 0) {
                holder.txtFuelPercent.setVisibility(View.VISIBLE);
                holder.summaryMarker.setVisibility(View.VISIBLE);
                // Commas in the duration and spaces in the start and end times become line breaks,
                // so a start time of "date time" shows on two lines. The value reads as the
                // odometer and " Km", then "in" and the duration below.
                String durationText = summary.getDuration().replaceAll(",", "\n");
                holder.txtDate.setText(summary.getStartTime().replaceAll(" ", "\n"));
                holder.txtFuelPercent.setText(summary.getEndTime().replaceAll(" ", "\n"));
                holder.txtValue.setText(summary.getOdo() + " Km" + "\n" + "in " + durationText);
            }
        } else if (mReportType == Constants.TYPE.FUELLINE) {
            if (deviceDailyFuelData.size() > 0) {
                // Litres are capacity times percent over 100. A capacity of 60 at 50 percent gives
                // 60 * 50 = 3000, shown as "30.0 LTRS" above "50.0 %".
                float tankSize = (float) dailyFuelData.getTankCapacity();
                double fuel = dailyFuelData.getFuel();
                double finalTank = tankSize * fuel;
                holder.txtFuelPercent.setVisibility(View.VISIBLE);
                holder.txtDate.setText(dailyFuelData.getTimeStamp1().replaceAll(" ", "\n"));
                holder.txtFuelPercent.setText((float) finalTank / 100 + " LTRS \n" + fuel + " %");
                holder.txtValue.setText(dailyFuelData.getOdometer() + "");
            }
        } else if (mReportType == Constants.TYPE.TEMPERATURE) {
            // Temperature rows use only the date and value columns; the other two views stay
            // hidden.
            holder.txtDate.setText(temperature.getTimestamp());
            holder.txtValue.setText(temperature.getTemperature() + "");
        }

        // Notify the listener when the summary marker is tapped
        holder.summaryMarker.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, so a recycled row reports the position it now
            // shows, not the one it was created for. The marker is visible only in DAILY_SUMMARY
            // rows.
            @Override
            public void onClick(View v) { markerButtonClick.onMarkerButtonClick(position); }
        });

        return convertView;
    }

    /**
     * Stores the one callback for marker taps; a later call replaces the earlier one.
     */
    public void setOnMarkerButtonClickListener(OnMarkerButtonClick onMarkerButtonClick) {
        markerButtonClick = onMarkerButtonClick;
    }

    /**
     * Holds a row's child views and is saved as the row's tag, so a reused row needs no new
     * lookups.
     */
    static class ViewHolder {
        TextView txtDate;
        TextView txtValue;
        TextView txtFuelPercent;
        ImageView summaryMarker;
    }

    /**
     * getItem here returns null, so the position passed back is the only link to the tapped row's
     * data.
     */
    public interface OnMarkerButtonClick {
        void onMarkerButtonClick(int position);
    }

}
