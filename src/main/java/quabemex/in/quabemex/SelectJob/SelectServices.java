/*
 * Lets the user pick service jobs from a grid and passes them, together with the vehicle and
 * dealer details it received, to the date and time screen. Tapping a tile toggles it in the
 * selecteditem list and switches the bottom button between a fallback dialog (when nothing is
 * selected) and direct booking. The selection is sent as the "jobs" extra, a JSON-style array
 * string. A help overlay appears on the first visit, tracked by a counter in shared preferences.
 */
package quabemex.in.quabemex.SelectJob;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quabemex.in.quabemex.DateAndTime.SelectDateAndTime;
import quabemex.in.quabemex.R;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

public class SelectServices extends BaseActivity {

    Button btNextSelectDateAndTime;
    Button cancel, idk, RM;

    TextView tvDealersNameSS, tvDealerAdressSS;

    /**
     * These booking details are copied from the incoming intent and forwarded unchanged. An extra
     * that is absent reads as null.
     */
    String vID ;
    String vREG;
    String vURL;
    String vMan;
    String vMod;
    String dName;
    String dAddress;
    String loc;
    String dID;

    String dIMG;

    GridAdapter myAdapter;
    GridView jobsGrid;

    ArrayList<GridObject> gridObjects;
    /**
     * Holds the quoted labels of the selected jobs in the order they were tapped. Its toString
     * becomes the "jobs" extra.
     */
    ArrayList<String> selecteditem = new ArrayList<>();


    /**
     * Each label carries its own double quotes, so ArrayList.toString of a selection reads as a
     * JSON string array, for example ["Engine oil", "AC"]. The quotes are stripped for display and
     * for drawable lookup. All labels are distinct, which lets remove-by-value work.
     */
    static final String[] jobsName = new String[]{"\"Engine oil\"",
            "\"Oil filter\"",
            "\"Transmission oil\"",
            "\"Spark plug\"",
            "\"Air filter\"",
            "\"Brake fluid\"",
            "\"Coolant\"",
            "\"Fuel filter\"",
            "\"Timing belt\"",
            "\"Power steering\"",
            "\"Throttle body clean\"",
            "\"Check brake/Clutch\"",
            "\"Wheel balancing/Alignment\"",
            "\"Check headlight/Taillight\"",
            "\"Suspension\"",
            "\"AC\"",
            "\"Battery\"",
            "\"Wiper\"",
            "\"Car wash/Dry cleaning\"",
            "\"Engine\"",
            "\"Mileage Check-up\""
    };

    /**
     * 1 means nothing is selected and the button opens the fallback dialog. 2 means at least one
     * job is selected and the button books directly.
     */
    int ButtonState;
    /**
     * The number of times the tutorial has been shown, as stored in shared preferences.
     */
    public int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_services);

        btNextSelectDateAndTime = (Button) findViewById(R.id.btConfirmSelection);

        Intent dataFromPrevious = getIntent();

        dName = dataFromPrevious.getStringExtra("dName");
        dID = dataFromPrevious.getStringExtra("dID");
        vID = dataFromPrevious.getStringExtra("vID");
        loc = dataFromPrevious.getStringExtra("locationMain");
        vURL = dataFromPrevious.getStringExtra("vURL");
        vREG = dataFromPrevious.getStringExtra("vREG");
        vMan = dataFromPrevious.getStringExtra("vMan");
        vMod = dataFromPrevious.getStringExtra("vMod");

        // Built once and reused by every booking path. Only the "jobs" extra differs, and putExtra
        // replaces any earlier value under that key.
        final Intent DateAndTimeStart = new Intent(getApplicationContext(),SelectDateAndTime.class);

        DateAndTimeStart.putExtra("vID", vID);
        DateAndTimeStart.putExtra("loc", loc);
        DateAndTimeStart.putExtra("dID", dID);
        DateAndTimeStart.putExtra("vURL", vURL);
        DateAndTimeStart.putExtra("vREG", vREG);
        DateAndTimeStart.putExtra("dName", dName);
        DateAndTimeStart.putExtra("vMan", vMan);
        DateAndTimeStart.putExtra("vMod", vMod);

        // Show the tutorial overlay only the first time this screen is opened
        count=readSharedPreferenceInt("cntSPJB","cntKeyJB");
        // The counter is saved before the dialog is shown, so the tutorial will not appear again
        // even if the user leaves without closing it.
        if( count== 0){

            // A full-screen dialog with a transparent background lays the help image over the
            // screen. The button, a tap on the image, and back (since it is cancelable) all close
            // it.
            final Dialog ShowTUT = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            ShowTUT.setCancelable(true);
            ShowTUT.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ShowTUT.setContentView(R.layout.dialog_show_tut);
            ShowTUT.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ImageView tutScreen = (ImageView)ShowTUT.findViewById(R.id.tutScreen);

            tutScreen.setImageResource(R.drawable.help_jobs);
            count++;
            writeSharedPreference(count, "cntSPJB","cntKeyJB");
            ShowTUT.show();

            Button ButtonTutScreen =(Button)ShowTUT.findViewById(R.id.ButtonTutScreen);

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



        gridObjects = new ArrayList<>();
        for(String s : jobsName)
        {

            // Drawable name is derived from the job label
            String imageName = s.toLowerCase().replace("/", "_or_").replace(" ", "_").replace("-", "_").replace("\"", "");
            // For example, "Check brake/Clutch" becomes check brake_or_clutch, then
            // check_brake_or_clutch, with the quotes removed. getIdentifier returns 0 when no
            // drawable has that name.
            int imageid = getResources().getIdentifier(imageName,"drawable",getPackageName());
            // Every tile starts unselected.
            gridObjects.add(new GridObject(s,imageid,0));


        }
        jobsGrid = (GridView) findViewById(R.id.gridJobs);
        // The adapter reads gridObjects directly, so state changes show after
        // notifyDataSetChanged.
        myAdapter = new GridAdapter(this);
        jobsGrid.setAdapter(myAdapter);
        jobsGrid.setSelector(R.color.colorButtonText);


        // The initial label and state match an empty selection.
        btNextSelectDateAndTime.setText("help me figure out");
        ButtonState=1;


        // Fallback dialog for an empty selection. Each of its choices sends one fixed job instead
        // of the grid selection.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_button);

        cancel = (Button) dialog.findViewById(R.id.btCanceldialog);
        idk = (Button) dialog.findViewById(R.id.btIdontKnow);
        RM = (Button) dialog.findViewById(R.id.btRegularMain);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        idk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A one-element array string in the same shape as a grid selection.
                String param= "[\"Help me figure out\"]";

                DateAndTimeStart.putExtra("jobs", param);
                dialog.dismiss();
                startActivity(DateAndTimeStart);
            }
        });

        RM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String param= "[\"Scheduled maintenance\"]";

                DateAndTimeStart.putExtra("jobs", param);
                dialog.dismiss();
                startActivity(DateAndTimeStart);
            }
        });


        // Tapping a tile toggles it. A tile in state 1 is cleared and its label removed, and any
        // other state sets it and appends the label.
        jobsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {


                int state = gridObjects.get(position).getState();


                if(state == 1)
                {
                    gridObjects.get(position).setState(0);
                    String deselectedItem = gridObjects.get(position).getJobName();
                    selecteditem.remove(deselectedItem);
                }
                else
                {
                    gridObjects.get(position).setState(1);
                    String selectedItem = gridObjects.get(position).getJobName();
                    selecteditem.add(selectedItem);
                }

                // The button follows the selection size. For example, tapping "AC" twice returns
                // the size to 0 and the label to "help me figure out".
                if (selecteditem.size()== 0){

                    btNextSelectDateAndTime.setText("help me figure out");
                    ButtonState=1;

                }

                else {
                    btNextSelectDateAndTime.setText("book service");
                    ButtonState=2;

                }
                // Redraws the grid so the tapped tile switches between its job image and the check
                // image.
                myAdapter.notifyDataSetChanged();


            }
        });



        btNextSelectDateAndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ButtonState==1)
                {
                    dialog.show();

                }
                else {
                    // For example, selecting Engine oil and then AC sends ["Engine oil", "AC"].
                    DateAndTimeStart.putExtra("jobs", selecteditem.toString());
                    startActivity(DateAndTimeStart);
                }

            }
        });

    }


    /**
     * Returns 0 when the key has never been written, which is what marks the first visit.
     */
    public int readSharedPreferenceInt(String spName, String key)
    {
        SharedPreferences sharedPreferences=getSharedPreferences(spName,MODE_PRIVATE);
        return sharedPreferences.getInt(key,0);
    }

    public void writeSharedPreference (int ammount, String spName, String key)
    {
        SharedPreferences sharedPreferences =getSharedPreferences(spName,MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(key, ammount);
        // commit writes synchronously, so the counter is stored before the tutorial shows.
        editor.commit();
    }


    /* ################### Grid View Adapter Class ###################################*/

    private class GridAdapter extends BaseAdapter
    {
        private LayoutInflater jInflator;

        public GridAdapter(Context context)
        {
            jInflator = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return gridObjects.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself. The click handler indexes gridObjects by position and
            // does not use this value.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            GridObject object = gridObjects.get(position);

            ViewHolder holder;

            // A recycled cell reuses the holder kept in its tag. A new cell is inflated and gets a
            // holder.
            if(convertView == null)
            {
                convertView = jInflator.inflate(R.layout.activity_select_services_grid_single_item,null);
                holder = new ViewHolder(convertView);
                holder.jobsImage = (ImageView) convertView.findViewById(R.id.grid_image);
                holder.jobsName = (TextView) convertView.findViewById(R.id.grid_text);
                holder.status = 0;
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            String jobName = object.getJobName().replace("\"", "");
            holder.jobsName.setText(jobName);

            // The job image is set first and replaced by the check image when the tile is
            // selected, so a deselected tile gets its own image back on the next redraw.
            holder.jobsImage.setImageResource(object.getImageID());

            if(object.getState() == 1)
            {
                holder.jobsImage.setImageResource(R.drawable.check_button);
                holder.jobsName.setTextColor(Color.parseColor("#fbaf42"));
            }
            else
            {
                convertView.setBackgroundColor(Color.WHITE);
                holder.jobsName.setTextColor(Color.parseColor("#000000"));
            }
            return convertView;
        }


    }
    /* ################### View Holder class ##############################*/

    static class ViewHolder
    {
        TextView jobsName;
        ImageView jobsImage;
        int status;

        /**
         * Looks up the cell's image and text views once, so recycled cells skip the search.
         */
        ViewHolder(View v)
        {
            jobsImage = (ImageView) v.findViewById(R.id.grid_image);
            jobsName = (TextView) v.findViewById(R.id.grid_text);
            status =0;
        }
    }

}
