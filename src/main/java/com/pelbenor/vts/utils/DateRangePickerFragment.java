/*
 * Shows a dialog with two tabs, a start date picker and an end date picker, both capped at the
 * current time. A confirm button closes the dialog and reports both dates to an
 * OnDateRangeSelectedListener. The listener is set through newInstance or
 * setOnDateRangeSelectedListener. When the system recreates the dialog without newInstance,
 * onCreate takes the listener from the parent fragment instead.
 */
package com.pelbenor.vts.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import com.pelbenor.vts.R;

import java.util.Calendar;

public class DateRangePickerFragment extends DialogFragment implements View.OnClickListener {

	private DatePicker startDatePicker;
	private DatePicker endDatePicker;
	private OnDateRangeSelectedListener onDateRangeSelectedListener;
	/**
	 * The value is held only in a field, not in fragment arguments, so it is not kept when the
	 * system recreates the fragment.
	 */
	private boolean is24HourMode;


	/**
	 * The listener and mode are set directly on the instance rather than stored in a Bundle.
	 */
	public static DateRangePickerFragment newInstance(OnDateRangeSelectedListener onDateRangeSelectedListener, boolean is24HourMode){
		DateRangePickerFragment fragment = new DateRangePickerFragment();
		fragment.initialize(onDateRangeSelectedListener, is24HourMode);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setStyle(DialogFragment.STYLE_NO_TITLE,R.style.dialog);
		// recreated by the system (e.g. on rotation) without newInstance: the screen that shows it listens
		if (onDateRangeSelectedListener == null && getParentFragment() instanceof OnDateRangeSelectedListener)
			onDateRangeSelectedListener = (OnDateRangeSelectedListener) getParentFragment();
	}

	private void initialize(OnDateRangeSelectedListener onDateRangeSelectedListener, boolean is24HourMode){
		this.onDateRangeSelectedListener = onDateRangeSelectedListener;
		this.is24HourMode = is24HourMode;
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.date_range_picker, container, false);
		TabHost tabHost = (TabHost)v.findViewById(R.id.tabHost);
		Button setTimeRangeButton = (Button)v.findViewById(R.id.but_set_time_range);
		startDatePicker = (DatePicker)v.findViewById(R.id.start_date_picker);
		// Each picker is capped at creation time on its own; neither limits the other, so the
		// chosen end date may fall before the start date.
		startDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		endDatePicker = (DatePicker)v.findViewById(R.id.end_date_picker);
		endDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		setTimeRangeButton.setOnClickListener(this);


		tabHost.findViewById(R.id.tabHost);
		// A TabHost inflated from a layout must have setup() called before tabs are added.
		tabHost.setup();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("start");
		// Each tab shows an existing view group from the layout, by id, rather than a new view.
		tabSpec.setContent(R.id.start_date_group);
		tabSpec.setIndicator("Start Date");

		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("end");
		tabSpec2.setContent(R.id.end_date_group);
		tabSpec2.setIndicator("End Date");

		tabHost.addTab(tabSpec);
		tabHost.addTab(tabSpec2);

		return v;
	}

	@Override
	public void onStart() { 
		super.onStart();
		// getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
		// resize is skipped.
		if (getDialog() == null)
			return;
		// Widens the dialog window to full width; the height follows its content.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnDateRangeSelectedListener(OnDateRangeSelectedListener onDateRangeSelectedListener){
		this.onDateRangeSelectedListener = onDateRangeSelectedListener;
	}

	public interface OnDateRangeSelectedListener{
		void onDateRangeSelected(int startDateDay, int startDateMonth, int startDateYear, int endDateDay, int endDateMonth, int endDateYear);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// DatePicker months are zero-based, so January arrives as 0, while day and year are passed
		// as shown.
		onDateRangeSelectedListener.onDateRangeSelected(startDatePicker.getDayOfMonth(), startDatePicker.getMonth(), startDatePicker.getYear(), endDatePicker.getDayOfMonth(), endDatePicker.getMonth(), endDatePicker.getYear());

	}
}
