/*
 * A dialog for picking a date and a time, with a date picker and a time picker in a ViewSwitcher
 * and a text line that mirrors the current choice. newInstance packs the target field id and the
 * selected, minimum and maximum times into the arguments, sets the listener and the starting
 * OK-button mode on the instance, and adds the fragment. onCreateView reads those arguments into
 * one shared Calendar. Every picker callback writes into that Calendar and refreshes the text.
 * Confirm and cancel hand the listener the target field and the Calendar's time. While
 * continueShown is true, the first OK press switches pages instead of confirming.
 */
package com.syvonex.player.ui.createEvent.picker.date_time_picker;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.syvonex.player.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class DateTimeDialogFragment extends DialogFragment {

    /**
     * Both callbacks receive the field id given to newInstance and the Calendar's time at that
     * moment, so cancel also reports the edited value.
     */
    public interface OnDateTimeSetListener {
        void onConfirm(int targetField, Date changedDate);
        void onCancel(int targetField, Date changedDate);
    }

    /**
     * Short date and short time styles in the default locale at the moment the class initialises,
     * shared by every instance.
     */
    public static DateFormat dateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    private long selectedTime;
    /**
     * Holds the current selection. The picker listeners, the touch listener and the restore step
     * write into it, and confirm, cancel and onSaveInstanceState read from it.
     */
    private Calendar calendar = Calendar.getInstance();
    private TextView dateTimeText;
    private TextView okButton;
    private TextView cancelButton;
    private ImageButton switchButton;
    private ViewSwitcher dateSwitcher;
    private ViewGroup sectionAdd;
    /**
     * Always applied as the lower bound of the date picker, after truncating to the start of its
     * day.
     */
    private long minTime;
    /**
     * Applied as the upper bound only when it is zero or more, so a negative value means no
     * maximum.
     */
    private long maxTime;
    /**
     * View id of the field being edited. Only the two time-field ids open the dialog on the second
     * page.
     */
    private int targetField;

    private OnDateTimeSetListener listener;
    /**
     * When true, the OK button reads "continue" and its next press switches the page instead of
     * closing the dialog.
     */
    private boolean continueShown = false;

    /**
     * Start at the current time, then get overwritten from selectedTime in onCreateView to seed
     * the pickers.
     */
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);

    /**
     * Stores the flag even when the button does not exist yet. onCreateView calls this again once
     * okButton is found, so the label matches the flag.
     */
    private void updateOkLabel(boolean isVisible) {
        continueShown = isVisible;
        if (okButton != null) {
            if (isVisible) {
                okButton.setText(getString(R.string.create_event_continue_button));
            } else {
                okButton.setText(getString(android.R.string.ok));
            }
        }
    }

    /**
     * With child 1 shown it goes back to child 0 and shows the calendar icon; otherwise it
     * advances to child 1 and shows the clock icon.
     */
    private void toggleView() {
        //  Change current view
        if (dateSwitcher.getDisplayedChild() != 1) {
            dateSwitcher.showNext();
            switchButton.setImageResource(R.drawable.ic_clock_32dp);
        } else {
            if (dateSwitcher.getDisplayedChild() != 0) {
                dateSwitcher.showPrevious();
                switchButton.setImageResource(R.drawable.ic_calendar_32dp);
            }
        }
    }


    /**
     * DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is formatted
     * directly.
     */
    public static String formatCalendar(Calendar cal) {
        return "" + dateTimeFormat.format(cal.getTimeInMillis());
    }

    public static String formatDate(Date cal) {
        return "" + dateTimeFormat.format(cal.getTime());
    }

    /**
     * Moves the limit to the end of its day, midnight plus one day minus 1 ms, so the whole last
     * day stays selectable. For example, a limit at 15:30 becomes 23:59:59.999 of the same day.
     */
    private void applyMaxDate(DatePicker dp, long aTsMaxDate) {
        if (aTsMaxDate >= 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(aTsMaxDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(cal.getTimeInMillis() + TimeUnit.DAYS.toMillis(1) - 1);
            dp.setMaxDate(cal.getTimeInMillis());
            cal.setTimeInMillis(aTsMaxDate);
        }
    }

    /**
     * Truncates to 00:00:00.000 of the limit's day, so the whole first day stays selectable even
     * when the limit is at 15:30.
     */
    private void applyMinDate(DatePicker dp, long aTsMinDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(aTsMinDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        dp.setMinDate(cal.getTimeInMillis());
    }

    /**
     * commitAllowingStateLoss avoids the exception a normal commit throws after the host has saved
     * its state. The transaction can then be lost if that state is restored.
     */
    private static void showDialog(Fragment fragmentToShow, FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentToShow, "picker_dialog");
        transaction.commitAllowingStateLoss();
    }


    /**
     * Returns nothing and shows the dialog right away. The listener and the starting mode are set
     * on the instance, not in the Bundle, while the four values go into the arguments.
     */
    public static void newInstance(
            int targetField,
            long selectedTime,
            long minTime,
            long maxTime,
            OnDateTimeSetListener listener,
            boolean initialModeDate,
            FragmentManager fragmentTransaction
    ) {
        DateTimeDialogFragment dialog = new DateTimeDialogFragment();
        Bundle b = new Bundle();
        b.putInt("extra_data", targetField);
        b.putLong("selected_time", selectedTime);
        b.putLong("min_time", minTime);
        b.putLong("max_time", maxTime);
        // True makes the OK button start as "continue", so the first press switches pages.
        dialog.continueShown = initialModeDate;
        dialog.setArguments(b);
        dialog.setListener(listener);
        showDialog(dialog, fragmentTransaction);
    }


    public void setListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }


    /**
     * Fires from onInterceptTouchEvent, which runs before the pickers handle the same event. So
     * the read is posted 50 ms later, and then both pickers are copied into the calendar and the
     * text is refreshed. Only the end of a gesture (up or cancel) triggers it. A failed cast or
     * missing view is caught and logged.
     */
    public void attachTouchListener(View v, TimePicker timePicker, DatePicker datePicker) {
        try {
            ((CustomLinearLayout) v.findViewById(R.id.datetime_picker))
                    .setOnUpdateListener(new CustomLinearLayout.TouchListener() {
                        public void onTouch(MotionEvent ev) {
                            switch (ev.getAction()) {
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP: {
                                    v.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (datePicker != null && timePicker != null && getCalendar(DateTimeDialogFragment.this) != null) {
                                                getCalendar(DateTimeDialogFragment.this).set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                                                getCalendar(DateTimeDialogFragment.this).set(Calendar.MINUTE, timePicker.getMinute());
                                                getCalendar(DateTimeDialogFragment.this).set(Calendar.YEAR, datePicker.getYear());
                                                getCalendar(DateTimeDialogFragment.this).set(Calendar.MONTH, datePicker.getMonth());
                                                getCalendar(DateTimeDialogFragment.this).set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                                getDateTimeText(DateTimeDialogFragment.this).setText(formatCalendar(getCalendar(DateTimeDialogFragment.this)));
                                            } else {
                                                Log.e("ContentValues", "Cant update selected time; datePicker or timePicker == null ");
                                            }
                                        }
                                    }, 50);
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            Log.e("ContentValues", "Error occures in TimePicker; Time may be corrupted");
            ex.printStackTrace();
        }

    }

    /**
     * The style must be set here, before the dialog is created, for the no-title theme to take
     * effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomView_CreateEvent_DateTimeDialogPicker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_switch_datetime_picker, container, false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomView_CreateEvent_DateTimeDialogPicker);
        // The title feature is turned off on the window before the dialog's content is set.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null)
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);

        cancelButton = v.findViewById(R.id.button_cancel);
        okButton = v.findViewById(R.id.button_accept);

        // Without arguments, these fields keep their default of 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            targetField = arguments.getInt("extra_data");
            minTime = arguments.getLong("min_time");
            maxTime = arguments.getLong("max_time");
            selectedTime = arguments.getLong("selected_time");
        }

        // The picker seed fields always come from selectedTime. Only the calendar, and so the
        // text, takes the saved value below.
        calendar.setTimeInMillis(selectedTime);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Reads the value written by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            // restore values
            calendar.setTime(new Date(savedInstanceState.getLong("STATE_DATETIME")));
        } else {
            calendar.setTimeInMillis(selectedTime);
        }

        View dtPicker = v.findViewById(R.id.datetime_picker);
        sectionAdd = (ViewGroup) dtPicker.findViewById(R.id.section_add);

        TimePicker timePicker = dtPicker.findViewById(R.id.timePicker);
        dateTimeText = dtPicker.findViewById(R.id.value);
        dateTimeText.setText(formatCalendar(calendar));

        // In continue mode the press clears the flag, which returns the label to OK, and switches
        // the page while the dialog stays open. Otherwise it confirms with the calendar's time and
        // dismisses, even when no listener is set.
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ok label is shown: confirm the selection
                    if (!isContinueShown(DateTimeDialogFragment.this)) {
                        if (getListener(DateTimeDialogFragment.this) != null) {
                            getListener(DateTimeDialogFragment.this).onConfirm(getTargetField(DateTimeDialogFragment.this), getCalendar(DateTimeDialogFragment.this).getTime());
                        } else {
                            Log.e("ContentValues", "Error occures; okButton clicked; Listener == null");
                        }
                        dismiss();
                    }
                    // Continue label is shown
                    else {
                        // Change current view
                        setContinueShown(DateTimeDialogFragment.this, false);
                        toggleViewOf(DateTimeDialogFragment.this);
                    }
                }
            });
        } else {
            Log.e("ContentValues", "okButton == null; Cant set listener");
        }

        // Cancel always dismisses and still reports the calendar's current, possibly edited, time.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener(DateTimeDialogFragment.this) != null) {
                        getListener(DateTimeDialogFragment.this).onCancel(getTargetField(DateTimeDialogFragment.this), getCalendar(DateTimeDialogFragment.this).getTime());
                    } else {
                        Log.e("ContentValues", "Error occures; cancelButton clicked; Listener == null");
                    }
                    dismiss();
                }
            });
        } else {
            Log.e("ContentValues", "cancelButton == null; Cant set listener");
        }

        dateSwitcher = dtPicker.findViewById(R.id.dateSwitcher);
        switchButton = dtPicker.findViewById(R.id.button_switch);
        switchButton.setBackgroundColor(Color.TRANSPARENT);
        // Manual switching also leaves continue mode, so the next OK press confirms.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContinueShown(DateTimeDialogFragment.this, false);
                toggleViewOf(DateTimeDialogFragment.this);
            }
        });

        // The two time fields open on child 1 with the clock icon. Any other id stays on child 0
        // and is logged.
        if (targetField == R.id.field_end_time || targetField == R.id.field_start_time) {
            //  Switch the view
            dateSwitcher.setDisplayedChild(1);
            dateSwitcher.invalidate();
            switchButton.setImageResource(R.drawable.ic_clock_32dp);
        } else {
            Log.e("ContentValues", " Undefined time/date field selected; id = " + targetField);
        }

        // Applies the label now that okButton exists, since newInstance set the flag before any
        // view was created.
        updateOkLabel(continueShown);

        enableHourToggle(timePicker);
        // Follows the device's 12- or 24-hour setting.
        if (android.text.format.DateFormat.is24HourFormat(timePicker.getContext())) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        // Changes only the hour and minute, and the date part of the calendar stays as it was.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                getCalendar(DateTimeDialogFragment.this).set(Calendar.HOUR_OF_DAY, hour);
                getCalendar(DateTimeDialogFragment.this).set(Calendar.MINUTE, minute);

                getDateTimeText(DateTimeDialogFragment.this).setText(formatCalendar(getCalendar(DateTimeDialogFragment.this)));
            }
        });

        // Bounds are set before init so the picker starts inside them. The seed date comes from
        // selectedTime, and the callback writes year, month and day into the calendar.
        DatePicker datePicker = dtPicker.findViewById(R.id.datePicker);
        if (datePicker != null) {
            applyMaxDate(datePicker, maxTime);
            applyMinDate(datePicker, minTime);
            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                    getCalendar(DateTimeDialogFragment.this).set(Calendar.YEAR, year);
                    getCalendar(DateTimeDialogFragment.this).set(Calendar.MONTH, month);
                    getCalendar(DateTimeDialogFragment.this).set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    getDateTimeText(DateTimeDialogFragment.this).setText(formatCalendar(getCalendar(DateTimeDialogFragment.this)));
                }
            });
        } else {
            Log.e("ContentValues", "Initialisation failed; datePicker == null");
        }

        // Registered even when a picker is null; the posted runnable checks for that and logs.
        attachTouchListener(v, timePicker, datePicker);

        return v;
    }

    /**
     * Saves the edited selection so a recreated dialog restores the calendar and the text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("STATE_DATETIME", calendar.getTimeInMillis());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reaches the AM/PM views by child position (0, 0, 3) inside TimePicker. Any other hierarchy
     * throws, which is caught and logged, leaving the default behaviour. Each button moves the hour
     * into its own half-day: AM turns 21 into 9, PM turns 9 into 21.
     */
    public void enableHourToggle(TimePicker timePicker) {
        try {
            ViewGroup timePickerView = (ViewGroup) timePicker.getChildAt(0);
            ViewGroup timePickerTextInputLayout = (ViewGroup) timePickerView.getChildAt(0);
            ViewGroup timePickerTextInputLinearLayout = (ViewGroup) timePickerTextInputLayout.getChildAt(3);
            View.OnClickListener l = new View.OnClickListener() {
                public void onClick(View v) {
                    // Move to AM or PM as tapped
                    int h = timePicker.getCurrentHour();
                    // Any view other than the first child counts as the PM button.
                    boolean pm = v != timePickerTextInputLinearLayout.getChildAt(0);
                    // The hour changes only when the tapped half differs from the current one. For
                    // example, noon (12) with AM becomes 0, and 9 with AM stays 9. Setting the
                    // hour fires the OnTimeChangedListener, which updates the calendar.
                    if ((h >= 12) != pm) {
                        timePicker.setCurrentHour((h + 12) % 24);
                    }
                }
            };
            View amButton = timePickerTextInputLinearLayout.getChildAt(0);
            View pmButton = timePickerTextInputLinearLayout.getChildAt(1);
            amButton.setOnClickListener(l);
            pmButton.setOnClickListener(l);
        } catch (Exception e) {
            Log.e("ContentValues", "Error occures in TimePicker; Time may be corrupted");
            e.printStackTrace();
        }
    }

    /**
     * These static accessors let the anonymous listeners read and change the fields of the given
     * instance.
     */
    private static TextView getDateTimeText(DateTimeDialogFragment datePickerDialogFragment) {
       return datePickerDialogFragment.dateTimeText;
    }

    private static Calendar getCalendar(DateTimeDialogFragment datePickerDialogFragment) {
        return datePickerDialogFragment.calendar;
    }

    private static OnDateTimeSetListener getListener(DateTimeDialogFragment datePickerDialogFragment) {
        return datePickerDialogFragment.listener;
    }

    private static int getTargetField(DateTimeDialogFragment datePickerDialogFragment) {
        return datePickerDialogFragment.targetField;
    }

    private static boolean isContinueShown(DateTimeDialogFragment datePickerDialogFragment) {
        return datePickerDialogFragment.continueShown;
    }

    /**
     * Goes through updateOkLabel so the flag and the button label always change together.
     */
    private static void setContinueShown(DateTimeDialogFragment datePickerDialogFragment, boolean b) {
        datePickerDialogFragment.updateOkLabel(b);
    }

    private static void toggleViewOf(DateTimeDialogFragment datePickerDialogFragment) {
        datePickerDialogFragment.toggleView();
    }

}
