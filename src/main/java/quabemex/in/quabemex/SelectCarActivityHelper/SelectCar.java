/*
 * Gates vehicle registration in three steps. Four or more non-space characters in the registration
 * number enable the manufacturer button, a result on request code 1 enables the model button, and
 * a result on request code 2 enables the next arrow. Shortening the number below that clears the
 * chosen names and resets the buttons. The arrow posts uID, uRD and the choices as JSON and, on
 * reply code 1, shows a confirmation dialog whose button opens SelectLocation with the vehicle's
 * details. A stored launch count decides whether the tutorial opens.
 */
package quabemex.in.quabemex.SelectCarActivityHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.Authentication.User;
import quabemex.in.quabemex.Authentication.UserLocalStore;
import quabemex.in.quabemex.R;
import quabemex.in.quabemex.Server;
import quabemex.in.quabemex.SelectLocationHelper.SelectLocation;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

/*
 * Lets the user enter the car's registration number and pick its manufacturer (SelectMan)
 * and model (SelectMod). The next arrow registers the vehicle with the server and then
 * opens SelectLocation. A tutorial screen is shown the first time the activity opens.
 */
public class SelectCar extends BaseActivity implements View.OnClickListener {

    Button btManufacturer, btModel, btSelectManu, btSelectModel;
    ImageButton ibtNextActivity;
    EditText etCarReg;
    /**
     * ManNameSel and ManIDSel come from the manufacturer result, and ModNameSel and ModIDSel from
     * the model result. uID and uRD are the logged-in user's values, sent with the vehicle request
     * and passed on to SelectLocation.
     */
    String ManNameSel = "", ManIDSel = "", ModNameSel = "", ModIDSel = "", RegNum = "", RegNo="", uID, uRD, vMod, vMan;
    /**
     * Set from the id of the vehicle the server reports as created.
     */
    String VID = null;
    /**
     * True only during the three seconds after a first back press.
     */
    private Boolean exit = false;
    /**
     * Launch counter read from and written to the cntSPSC preferences file; zero means the
     * tutorial has not been shown.
     */
    public int count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);

        btSelectManu = (Button) findViewById(R.id.btSelectManu);
        btSelectModel = (Button) findViewById(R.id.btSelectModel);
        ibtNextActivity = (ImageButton) findViewById(R.id.ibtNextActivity);
        etCarReg = (EditText) findViewById(R.id.etCarReg);
        // The aliases point at the same buttons, so colour and text changes through either name
        // affect one widget.
        btModel = btSelectModel;
        btManufacturer = btSelectManu;

        btSelectManu.setOnClickListener(this);
        btSelectModel.setOnClickListener(this);
        ibtNextActivity.setOnClickListener(this);

        // The three controls start disabled and greyed; the text watcher and onActivityResult
        // enable them in order.
        btSelectManu.setEnabled(false);
        btSelectModel.setEnabled(false);
        ibtNextActivity.setEnabled(false);
        ibtNextActivity.setAlpha(0.4f);
        btManufacturer.setBackgroundColor(this.getResources().getColor(R.color.colorTextLighBG));
        btModel.setBackgroundColor(this.getResources().getColor(R.color.colorTextLighBG));
        
        UserLocalStore userLocalStore = new UserLocalStore(this);
        User userDetails  = userLocalStore.getLoggedin();
        // Copied once here; both are sent in the vehicle request and handed to SelectLocation.
        this.uID = userDetails.uID;
        this.uRD = userDetails.uRD;

        // Checking for tutorial
        count = readSharedPreferenceInt("cntSPSC","cntKeySC");
        // The count is raised to 1 and saved before the dialog shows, so the tutorial opens only
        // on the first launch for as long as the preference survives.
        if(count==0) {
            // Full-screen theme with a transparent window background, so the tutorial layout
            // covers the whole screen.
            final Dialog ShowTUT = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            ShowTUT.setCancelable(true);
            ShowTUT.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ShowTUT.setContentView(R.layout.dialog_show_tut);
            ShowTUT.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView tutScreen = (ImageView) ShowTUT.findViewById(R.id.tutScreen);
            tutScreen.setImageResource(R.drawable.help_sc1);
            count++;
            writeSharedPreference(count, "cntSPSC", "cntKeySC");

            ShowTUT.show();
            Button ButtonTutScreen = (Button) ShowTUT.findViewById(R.id.ButtonTutScreen);
            // Either the button or a tap on the image closes the tutorial, as does back, since the
            // dialog is cancelable.
            ButtonTutScreen.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTUT.dismiss();
                }
            });
            tutScreen.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTUT.dismiss();
                }
            });
        }

        etCarReg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only spaces are removed before counting, so AB 1 counts 3 and keeps the button
                // off, while AB 12 counts 4 and turns it on.
                if (s.toString().replaceAll(" ", "").length() > 3) {
                    btManufacturer.setBackgroundColor(getResources().getColor(R.color.colorButtonText));
                    btSelectManu.setEnabled(true);
                }else{
                    btManufacturer.setBackgroundColor(getResources().getColor(R.color.colorTextLighBG));
                    btSelectManu.setEnabled(false);
                    // Clearing both names means a manufacturer and a model must be picked again
                    // before the arrow sends anything.
                    ManNameSel = "";
                    ModNameSel = "";
                    btManufacturer.setText(R.string.manufacturer);
                    btModel.setText(R.string.model);
                    btModel.setBackgroundColor(getResources().getColor(R.color.colorTextLighBG));
                    ibtNextActivity.setAlpha(0.4f);
                    ibtNextActivity.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s){

            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second press within three seconds finishes the activity; otherwise the flag is armed,
        // and the posted runnable clears it after 3000 ms.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSelectManu:{
                RegNum = etCarReg.getText().toString();
                // Checked again here with the same rule as the text watcher before SelectMan is
                // opened on request code 1.
                if(RegNum.replaceAll(" ","").length()>3) {
                    startActivityForResult(new Intent(this, SelectMan.class), 1);
                }else{
                    Toast.makeText(getApplicationContext(), "Please give your registration number", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.btSelectModel:{
                // Opens SelectMod only once a manufacturer result has arrived since the last
                // reset, passing its ID as clickedManufacturerID; the result comes back on request
                // code 2.
                if(ManNameSel!="") {
                    Intent startModelSelect = new Intent(this, SelectMod.class);
                    startModelSelect.putExtra("clickedManufacturerID", ManIDSel);
                    startActivityForResult(startModelSelect, 2);
                }
                break;
            }
            case R.id.ibtNextActivity:{
                // The arrow is locked for three seconds after each tap, whatever the request
                // outcome, so a quick repeat tap cannot start a second request within that window.
                ibtNextActivity.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ibtNextActivity.setEnabled(true);
                    }
                }, 3 * 1000);
                // Unlike the text watcher, this length check counts spaces. It also needs a model
                // name, which onActivityResult clears whenever a new manufacturer is chosen.
                if(ModNameSel!="" && etCarReg.getText().length()>=4) {
                    RegNo = etCarReg.getText().toString();
                    JSONObject paramsBuild = new JSONObject();
                    try {

                        // The body carries the model by name, and the user's uRD as
                        // remember_digest alongside user_id.
                        paramsBuild.accumulate("user_id", uID);
                        paramsBuild.accumulate("manufacturer_id", ManIDSel);
                        paramsBuild.accumulate("model", ModNameSel);
                        paramsBuild.accumulate("registration_number", RegNo);
                        paramsBuild.accumulate("remember_digest", uRD);

                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }

                    String paramsRaw = paramsBuild.toString();

                    String uri = Server.url("https://api.example/vehicles");
                    // The request runs off the UI thread; its reply is read in onPostExecute.
                    new createVehicleAsync() {
                        @Override
                        protected void onPostExecute(JSONObject serverResponse) {
                            // Null means the request failed, the status was not 200 or the body
                            // was not JSON.
                            if (serverResponse == null) {
                                Toast.makeText(SelectCar.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // Code 1 means the vehicle was created. Every other code shows the
                                // already-logged-in toast and opens Login, and a missing field
                                // lands in the catch.
                                int responseCode = serverResponse.getInt("code");
                                if (responseCode == 1) {
                                    JSONObject createdVech = serverResponse.getJSONObject("vehicle");
                                    String VURL = createdVech.getString("image");
                                    String VREG = createdVech.getString("registration_number");
                                    // Kept in the field as well as passed to SelectLocation.
                                    VID = createdVech.getString("id");

                                    // Prepared before the dialog so the confirm button only has to
                                    // start it.
                                    final Intent locationSelector = new Intent(getApplicationContext(), SelectLocation.class);
                                    locationSelector.putExtra("uID", uID);
                                    locationSelector.putExtra("uRD", uRD);
                                    locationSelector.putExtra("vehicle_id", VID);
                                    locationSelector.putExtra("vehicle_man", ManNameSel);
                                    locationSelector.putExtra("vehicle_mod", ModNameSel);
                                    locationSelector.putExtra("vURL", VURL);
                                    locationSelector.putExtra("vREG", VREG);
                                    final Dialog dialogConfirm = new Dialog(SelectCar.this);
                                    // Not cancelable, so the confirm button is the only way on,
                                    // and it is what starts SelectLocation.
                                    dialogConfirm.setCancelable(false);
                                    dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogConfirm.setContentView(R.layout.dialogue_vehicle_created);
                                    dialogConfirm.show();
                                    Button btCOnfirmCreation = (Button) dialogConfirm.findViewById(R.id.btVechileConfirm);

                                    btCOnfirmCreation.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogConfirm.dismiss();
                                            startActivity(locationSelector);
                                        }
                                    });
                                }else {
                                    Toast.makeText(SelectCar.this, "Already Logged In from different device", Toast.LENGTH_SHORT).show();
                                    // This screen is not finished, so it stays on the back stack
                                    // under Login.
                                    Intent login = new Intent(SelectCar.this, Login.class);
                                    startActivity(login);
                                }
                            }catch (JSONException j){
                                j.printStackTrace();
                                Toast.makeText(SelectCar.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(uri, paramsRaw);

                }else{
                    // No message appears when no model is chosen; the toast only covers a chosen
                    // model with a number under four characters.
                    if(ModNameSel != ""){
                        Toast.makeText(getApplicationContext(),"Registration number should be of Four Digits", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the manufacturer picker, and a cancelled pick changes nothing. A new
        // manufacturer clears the model name, so an old model cannot be sent with it.
        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                    ManNameSel = data.getStringExtra("selectedMan");
                    ManIDSel = data.getStringExtra("selectedID");
                    btManufacturer.setText(ManNameSel);
                    btModel.setBackgroundColor(getResources().getColor(R.color.colorButtonText));
                    btModel.setText("model");
                    btModel.setEnabled(true);
                    ModNameSel = "";
            }
        }else if(requestCode==2){
            // Request code 2 is the model picker; only this result turns the arrow on and makes it
            // fully opaque.
            if(resultCode==Activity.RESULT_OK){
                ModNameSel = data.getStringExtra("selectedModelName");
                ModIDSel = data.getStringExtra("selectedModelID");
                btModel.setText(ModNameSel);
                btModel.setBackgroundColor(Color.parseColor("#fbaf42"));
                ibtNextActivity.setEnabled(true);
                ibtNextActivity.setAlpha(1f);

            }
        }
    }
    /**
     * Writes with commit, so the value is on disk before the method returns.
     */
    public void writeSharedPreference(int ammount,String spName,String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName,Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, ammount);
        editor.commit();
    }

    /**
     * Returns 0 when the key was never written, which onCreate takes as the first launch.
     */
    public int readSharedPreferenceInt(String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(key,0);
    }
}
