/*
 * Stand-in for com.borax12.materialdaterangepicker.date.DatePickerDialog of the Material date
 * range picker, which no registry serves. Only what this project calls: a platform DialogFragment
 * with two plain date pickers, start ("From") and end ("To"), preset from newInstance; OK hands
 * both dates (months 0-based) to the OnDateSetListener.
 */
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private static final String KEY_DATES = "dates";
    private static final String KEY_THEME_DARK = "themeDark";

    private OnDateSetListener mCallBack;
    private final int[] mDates = new int[6];
    private boolean mThemeDark;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        return newInstance(callBack, year, monthOfYear, dayOfMonth, year, monthOfYear, dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.mDates[0] = year;
        dialog.mDates[1] = monthOfYear;
        dialog.mDates[2] = dayOfMonth;
        dialog.mDates[3] = yearEnd;
        dialog.mDates[4] = monthOfYearEnd;
        dialog.mDates[5] = dayOfMonthEnd;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        mThemeDark = themeDark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            int[] dates = savedInstanceState.getIntArray(KEY_DATES);
            if (dates != null && dates.length == mDates.length) {
                System.arraycopy(dates, 0, mDates, 0, mDates.length);
            }
            mThemeDark = savedInstanceState.getBoolean(KEY_THEME_DARK);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(KEY_DATES, mDates);
        outState.putBoolean(KEY_THEME_DARK, mThemeDark);
    }

    /**
     * The dialog is built as two platform DatePicker widgets, From over To, in a scroll column
     * with OK and Cancel. The library shows its own Material calendar instead, with From and To
     * tabs and its own colours, and here setThemeDark only picks the platform's dark or light
     * Material alert style.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, mThemeDark
                ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert);
        Context themed = builder.getContext();

        LinearLayout column = new LinearLayout(themed);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * themed.getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, 0);

        final DatePicker start = addPicker(column, "From", mDates[0], mDates[1], mDates[2]);
        final DatePicker end = addPicker(column, "To", mDates[3], mDates[4], mDates[5]);

        ScrollView scroll = new ScrollView(themed);
        scroll.addView(column);

        builder.setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mDates[0] = start.getYear();
                    mDates[1] = start.getMonth();
                    mDates[2] = start.getDayOfMonth();
                    mDates[3] = end.getYear();
                    mDates[4] = end.getMonth();
                    mDates[5] = end.getDayOfMonth();
                    if (mCallBack != null) {
                        mCallBack.onDateSet(DatePickerDialog.this, mDates[0], mDates[1], mDates[2],
                                mDates[3], mDates[4], mDates[5]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private static DatePicker addPicker(LinearLayout column, String label, int year, int month, int day) {
        TextView title = new TextView(column.getContext());
        title.setText(label);
        title.setTextSize(18);
        column.addView(title);
        DatePicker picker = new DatePicker(column.getContext());
        picker.updateDate(year, month, day);
        column.addView(picker);
        return picker;
    }
}
