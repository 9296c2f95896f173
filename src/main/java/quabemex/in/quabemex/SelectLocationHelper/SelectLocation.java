/*
 * Reads the user and vehicle details passed in by the previous screen, asks for a non-blank
 * location, and builds a JSON body from the user id, remember digest, vehicle id, manufacturer and
 * location. That body is not sent here; it goes to SelectDealerList as a string under
 * "DealerParam", along with the vehicle details and the location as separate extras.
 */
package quabemex.in.quabemex.SelectLocationHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import quabemex.in.quabemex.DealerHelper.SelectDealerList;
import quabemex.in.quabemex.R;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

/**
 * Takes the location for the chosen vehicle and opens the dealer list with the dealer request
 * body and the vehicle details.
 */
public class SelectLocation extends BaseActivity implements View.OnClickListener {
    EditText etLocation;
    Button btSelectLocation;
    String uID, uRD, vID, vMan, vMod, vURL, vREG, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);

        // Extras are read as given; any that the previous screen did not set are null here.
        Intent dataFromPrevious = getIntent();
        uID = dataFromPrevious.getStringExtra("uID");
        uRD = dataFromPrevious.getStringExtra("uRD");
        vID = dataFromPrevious.getStringExtra("vehicle_id");
        vMan = dataFromPrevious.getStringExtra("vehicle_man");
        vMod = dataFromPrevious.getStringExtra("vehicle_mod");
        vURL = dataFromPrevious.getStringExtra("vURL");
        vREG = dataFromPrevious.getStringExtra("vREG");

        etLocation = (EditText) findViewById(R.id.etLocation);
        btSelectLocation = (Button) findViewById(R.id.btSelectLocation);
        btSelectLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so a location of only spaces counts as empty and shows the toast.
        location = etLocation.getText().toString().trim();
        if (location.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Give Location", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject paramsBuild = new JSONObject();
        try {
            paramsBuild.accumulate("user_id", uID);
            paramsBuild.accumulate("remember_digest", uRD);
            paramsBuild.accumulate("vehicle_id", vID);
            paramsBuild.accumulate("manufacturer", vMan);
            paramsBuild.accumulate("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent dealerList = new Intent(getApplicationContext(), SelectDealerList.class);
        // The body is passed as a string, so the receiving screen must parse it back into JSON.
        dealerList.putExtra("DealerParam", paramsBuild.toString());
        dealerList.putExtra("vehicle_id", vID);
        // SelectDealerList reads the location under this spelling.
        dealerList.putExtra("loactionMain", location);
        dealerList.putExtra("vURL", vURL);
        dealerList.putExtra("vREG", vREG);
        dealerList.putExtra("vMan", vMan);
        dealerList.putExtra("vMod", vMod);
        startActivity(dealerList);
    }
}
