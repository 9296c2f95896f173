/*
 * Lets the user pick a service date and time for an order, checks that the slot is at least 18
 * whole hours away, then opens the confirmation screen with every detail received from the
 * previous screen plus the chosen date and time. The two nested dialog fragments write their
 * choices into static fields and relabel the static buttons, which onCreate resets and binds, so
 * the fragments rely on this screen having been created. The time picker is refused until the date
 * dialog has been created, and a tutorial overlay appears on the first visit only.
 */
package quabemex.in.quabemex.DateAndTime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import quabemex.in.quabemex.Confirmation;
import quabemex.in.quabemex.R;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

public class SelectDateAndTime extends BaseActivity implements View.OnClickListener {

    /**
     * Order details read from the incoming intent in onCreate and passed on unchanged to the
     * confirmation screen.
     */
    String dID,vID,loc,jobs,vURL,vREG,vMan,dName,vMod;
    /**
     * Static so the nested picker fragments can write the choice; onCreate clears it, so each
     * opening of this screen starts with nothing chosen.
     */
    public static String SelectedDate;
    public static String SelectedTime;

    public String getSelectedDate() {
        return SelectedDate;
    }
    public static void setSelectedDate(String selectedDate) {
        SelectedDate = selectedDate;
    }

    public String getSelectedTime() {
        return SelectedTime;
    }
    public static void setSelectedTime(String selectedTime) {
        SelectedTime = selectedTime;
    }

    /**
     * Defaults last handed to the pickers: the date fragment sets tomorrow's date, the time
     * fragment the current hour and minute.
     */
    public static int yy, mm, dd, hh, mi;
    /**
     * Static so the nested fragments can relabel and recolour these buttons after a choice; each
     * onCreate points them at that instance's views.
     */
    public static  Button btDate;
    public static Button btTime;
    public static Button btConfirmationScreen;

    public int count=0;

    /**
     * Set when the date dialog is created and cleared in onCreate; onClick uses it only to tell
     * whether the date picker has been opened on this screen.
     */
    public static DatePickerDialog dpd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_and_time);

        btDate = (Button) findViewById(R.id.btDate);
        btTime = (Button) findViewById(R.id.btTime);
        btConfirmationScreen = (Button) findViewById(R.id.btConfirmationScreen);

        btDate.setOnClickListener(this);
        btTime.setOnClickListener(this);
        btConfirmationScreen.setOnClickListener(this);

        Intent dataFromPrevious = getIntent();

        dID = dataFromPrevious.getStringExtra("dID");
        dName = dataFromPrevious.getStringExtra("dName");
        vID = dataFromPrevious.getStringExtra("vID");
        loc = dataFromPrevious.getStringExtra("loc");
        jobs = dataFromPrevious.getStringExtra("jobs");
        vURL = dataFromPrevious.getStringExtra("vURL");
        vREG = dataFromPrevious.getStringExtra("vREG");
        vMan = dataFromPrevious.getStringExtra("vMan");
        vMod = dataFromPrevious.getStringExtra("vMod");

        // An earlier order's date and time are not carried into this one.
        setSelectedDate(null);
        setSelectedTime(null);
        dpd = null;

        // The read yields 0 when nothing was stored yet, so the overlay appears on the first visit
        // only.
        count=readSharedPreferenceInt("cntSPDTI","cntKeyDTI");

        if (count == 0){

            final Dialog ShowTUT = new Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            ShowTUT.setCancelable(true);
            ShowTUT.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ShowTUT.setContentView(R.layout.dialog_show_tut);
            ShowTUT.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final ImageView tutScreen = (ImageView) ShowTUT.findViewById(R.id.tutScreen);
            tutScreen.setImageResource(R.drawable.help_date);
            // The counter is saved before the overlay appears, so later visits skip it however
            // this one is closed.
            count++;
            writeSharedPreference(count,"cntSPDTI","cntKeyDTI");

            ShowTUT.show();

            Button ButtonTutScreen = (Button)ShowTUT.findViewById(R.id.ButtonTutScreen);
            ButtonTutScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTUT.dismiss();
                }
            });

            tutScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTUT.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btDate:
                //for Date Picker
                DialogFragment dateFragment = new DatePickerFrag();
                dateFragment.show(getFragmentManager(), "DatePicker");
                break;

            case R.id.btTime:

                // The time picker stays locked until the date dialog has been opened at least
                // once, not necessarily until a date was chosen.
                if (dpd==null){
                    Toast.makeText(getApplicationContext(), "PLease select Date First", Toast.LENGTH_SHORT).show();
                }else {
                    DialogFragment timeFrag = new TimePickerFrag();
                    timeFrag.show(getFragmentManager(), "TimePicker");
                }
                break;

            case R.id.btConfirmationScreen:

                // With either part still null the string contains "null", parse throws, diffHours
                // stays 0 and the order is refused below.
                String totalDatentime = getSelectedDate()+" "+getSelectedTime();
                SimpleDateFormat format = new SimpleDateFormat("dd:MM:yyyy HH:mm");
                Date dateNow = new Date();
                long diffHours = 0;

                try {
                    // Integer division truncates: a slot 17 h 59 min ahead gives 17 and is
                    // refused, one 18 h 5 min ahead gives 18 and passes; a past slot is negative.
                    diffHours = ((format.parse(totalDatentime).getTime() - dateNow.getTime()) / (60 * 60 * 1000));
                    System.out.println(diffHours);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                if(diffHours<18){
                    Toast.makeText(SelectDateAndTime.this, "Please Select Time Greater than 18 hours from current time to process your order", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Sends on every detail read in onCreate, plus the date as day:month:year and
                    // the time as hour:minute.
                    Intent ConfirmationPage = new Intent(getApplicationContext(), Confirmation.class);
                    ConfirmationPage.putExtra("vID", vID);
                    ConfirmationPage.putExtra("dID", dID);
                    ConfirmationPage.putExtra("loc", loc);
                    ConfirmationPage.putExtra("jobs", jobs);
                    ConfirmationPage.putExtra("vURL", vURL);
                    ConfirmationPage.putExtra("vREG", vREG);
                    ConfirmationPage.putExtra("vMan", vMan);
                    ConfirmationPage.putExtra("dName", dName);
                    ConfirmationPage.putExtra("vMod", vMod);
                    ConfirmationPage.putExtra("date", getSelectedDate());
                    ConfirmationPage.putExtra("time", getSelectedTime());
                    startActivity(ConfirmationPage);
                }

                break;
        }
    }

    public static class DatePickerFrag extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar calendar = Calendar.getInstance();
            yy = calendar.get(Calendar.YEAR);
            mm = calendar.get(Calendar.MONTH);
            // Default day is tomorrow; the minimum is read before the calendar is moved, so
            // selectable dates run from now to 60 days ahead.
            dd = calendar.get(Calendar.DAY_OF_MONTH)+1;
            dpd = new DatePickerDialog(getActivity(), this, yy, mm, dd);

            DatePicker dp = dpd.getDatePicker();
            dp.setMinDate(calendar.getTimeInMillis());
            calendar.add(Calendar.DATE, 60);
            dp.setMaxDate(calendar.getTimeInMillis());

            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // DatePicker months start at 0, so March arrives as 2 and is stored as 3; the
            // parameters shadow the static yy, mm and dd, which keep the dialog's defaults.
            populateSetDate(yy, mm + 1, dd);

        }

        public void populateSetDate(int year, int month, int day) {

            // Stored unpadded, e.g. 5:3:2025, which the dd:MM:yyyy pattern in onClick still
            // parses; the button shows 5-3-2025.
            setSelectedDate(day + ":" + month + ":" + year);
            btDate.setText(day + "-" + month + "-" + year);
            btDate.setBackgroundColor(Color.parseColor("#fbaf42"));
        }
    }

    public static class TimePickerFrag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar calendaropen = Calendar.getInstance();
            hh = calendaropen.get(Calendar.HOUR_OF_DAY);
            mi = calendaropen.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hh, mi, false);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            populateSetTime(hourOfDay,minute);

        }


        public void populateSetTime(int hourOfDay, int minute){

            String time_range;
            String minToDisplay;
            String timeToDisplay;

            // Joins the hour with the zero-padded minute into one number for the range check: 9:05
            // becomes 905, 17:30 becomes 1730.
            if(minute<10){
                time_range = Integer.toString(hourOfDay)+"0"+ Integer.toString(minute);
            }else {
                time_range = Integer.toString(hourOfDay)+ Integer.toString(minute);
            }

            int time_compiled = Integer.parseInt(time_range);

            // Accepts 930 through 1730, i.e. 9:30 to 17:30 inclusive; 9:29 (929) or 17:31 (1731)
            // only shows a message and leaves any earlier choice in place.
            if((929<time_compiled)&&(time_compiled<1731)) {

                // Stored with the unpadded minute, e.g. 9:5 for 9:05, which the HH:mm pattern
                // still parses.
                setSelectedTime(hourOfDay + ":" + minute);

                if (minute < 10) {
                    minToDisplay = "0" + Integer.toString(minute);
                } else {
                    minToDisplay = Integer.toString(minute);
                }

                // Converts to 12-hour form: 13:45 shows as 1 : 45 PM and 12:10 as 12 : 10 PM.
                if (hourOfDay < 12) {
                    timeToDisplay = Integer.toString(hourOfDay) + " : " + minToDisplay + " AM";
                } else if (hourOfDay == 12) {
                    timeToDisplay = Integer.toString(hourOfDay) + " : " + minToDisplay + " PM";
                } else {
                    timeToDisplay = Integer.toString(hourOfDay - 12) + " : " + minToDisplay + " PM";
                }

                btTime.setText(timeToDisplay);
                btTime.setBackgroundColor(Color.parseColor("#fbaf42"));

            }else {

                Toast.makeText(getActivity().getApplicationContext(), "Please Select Time between 9:30 AM to 5:30 PM", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Returns 0 when the preference file or key holds nothing yet.
     */
    public int readSharedPreferenceInt(String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
    /**
     * commit writes synchronously, so the next read already sees the new count.
     */
    public void writeSharedPreference(int ammount, String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, ammount);
        editor.commit();
    }
}
