package quabemex.in.quabemex.UserCarsAndOtherDetails;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.Authentication.User;
import quabemex.in.quabemex.Authentication.UserLocalStore;
import quabemex.in.quabemex.R;
import quabemex.in.quabemex.Server;
import quabemex.in.quabemex.SelectLocationHelper.SelectLocation;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

/**
 * Lists the logged-in user's vehicles and passes the tapped one on to location selection.
 */
public class UserCars extends BaseActivity{
    //Id Binding
    ListView lvUserCar;
    //Adapter Declaration
    UserCarsAdapter adapter;
    // ArrayList
    ArrayList<UserCarSG> UVLIST;
    //User Details
    String uID, uRD;
    //User selected car details
    String vID, vURL, vReg, ModNameSel, ManNameSel;
    //The vehicle list request of this screen
    ucAsyncTask uvAS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_cars);
        lvUserCar = (ListView) findViewById(R.id.lvSelectUV);
        //Declaring Array List
        UVLIST = new ArrayList<>();

        //Get User details from SharedPreference
        User userDetails = new UserLocalStore(this).getLoggedin();
        // Both values go into the request body and are passed on to SelectLocation.
        uID = userDetails.uID;
        uRD = userDetails.uRD;

        //request parameters for the Post Request as a JSON Object
        JSONObject paramforthePostReq = new JSONObject();
        //converting JSON to String so it can be passed to Post Request
        String JSONString = "";
        // If building the body fails, JSONString stays "" and an empty body is posted; the
        // server's reply then decides the outcome.
        try {
            paramforthePostReq.accumulate("user_id", uID);
            paramforthePostReq.accumulate("remember_digest", uRD);
            JSONString = paramforthePostReq.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //running the AsyncTask
        // https, so the user id and login digest are not sent in clear text
        String uri = Server.url("https://backend.example/uservehicles");
        // Kept in a field so onDestroy can cancel this load and dismiss its spinner.
        uvAS = new ucAsyncTask();
        uvAS.execute(uri, JSONString);


        // upon item click event
        //	opens the Select Location activity and gives the details of the selected vehicle to it
        lvUserCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // details for the selected position
                UserCarSG usg = (UserCarSG) lvUserCar.getItemAtPosition(position);
                // transmitting the details of the selected vehicle
                vID = usg.getuVID();
                ModNameSel = usg.getuVModel();
                vURL = usg.getuVImage();
                vReg = usg.getuVRegNO();
                // The manufacturer is the first space-separated word of the model: "Honda City"
                // gives "Honda". A model with no space is used whole.
                ManNameSel = ModNameSel.split(" ")[0];
                // opening activity
                Intent locationSelector = new Intent(getApplicationContext(), SelectLocation.class);
                // These extra keys are read by SelectLocation, so renaming one here breaks that
                // screen.
                locationSelector.putExtra("uID", uID);
                locationSelector.putExtra("uRD", uRD);
                locationSelector.putExtra("vehicle_id", vID);
                locationSelector.putExtra("vehicle_man", ManNameSel);
                locationSelector.putExtra("vehicle_mod", ModNameSel);
                locationSelector.putExtra("vURL", vURL);
                locationSelector.putExtra("vREG", vReg);
                startActivity(locationSelector);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // A load still running belongs to this instance: its spinner goes and its result is
        // dropped, while a recreated screen starts a load of its own.
        uvAS.cancel(true);
        uvAS.pDial.dismiss();
        super.onDestroy();
    }

    //AsyncTask Definition
    public class ucAsyncTask extends AsyncTask<String, Void, Boolean> {


        ProgressDialog pDial;
        AlertDialog.Builder alertDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog = new AlertDialog.Builder(UserCars.this);
            pDial = new ProgressDialog(UserCars.this, R.style.MyTheme);
            // Not cancelable, so the list cannot be used until the load ends and the dialog is
            // dismissed.
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(params[0]);
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            HttpResponse response;
            try {
                StringEntity se = new StringEntity(params[1], "UTF-8");
                post.setEntity(se);
                // Any non-200 status skips parsing and returns false, which shows the failure
                // toast.
                response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                if(status ==200){
                    HttpEntity entity = response.getEntity() ;
                    String data = EntityUtils.toString(entity);
                    Log.d("data", data);
                    //Starting Activity based on User Vehicle Response
                    JSONObject completeResponse = new JSONObject(data);
                    // getInt throws JSONException when "code" is missing, so the load ends as a
                    // failure.
                    int opCode = completeResponse.getInt("code");


                    // Only code 1 means the digest was accepted. Any other code sends the user to
                    // Login.
                    if (opCode == 1) {
                        Log.d("opCode", String.valueOf(opCode));
                        //	Json array of the user's vehicles
                        JSONArray AllUserVech = completeResponse.getJSONArray("vehicles");
                        for (int i = 0; i < AllUserVech.length(); i++) {
                            // storing data for each user vehicle
                            UserCarSG AllVechIndiElement = new UserCarSG();
                            JSONObject EachVechData = AllUserVech.getJSONObject(i);
                            // A vehicle missing any of these four keys throws JSONException. The
                            // load then returns false even though earlier vehicles are already in
                            // UVLIST.
                            AllVechIndiElement.setuVID(EachVechData.getString("id"));
                            AllVechIndiElement.setuVImage(EachVechData.getString("image"));
                            AllVechIndiElement.setuVModel(EachVechData.getString("model"));
                            AllVechIndiElement.setuVRegNO(EachVechData.getString("registration_number"));

                            //	adding the details to the ArrayList UVLIST
                            UVLIST.add(AllVechIndiElement);

                        }


                    } else {
                        // CLEAR_TOP removes activities above an existing Login. This path still
                        // returns true, so onPostExecute shows an empty list and no toast.
                        Intent login = new Intent(UserCars.this.getApplicationContext(), Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(login);
                    }
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success, failure and early return alike, so connections are never left
                // open.
                client.getConnectionManager().shutdown();
            }



    // Reached on a non-200 status or any caught exception.
    return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismissed before either branch, so the spinner never outlives the result.
            pDial.dismiss();
            if(aBoolean){
                // calling adapter
                //	calling and initializing the adapter
                UserCarsAdapter adapter = new UserCarsAdapter(getApplicationContext(),R.layout.activity_user_cars_indi_look, UVLIST);
                lvUserCar.setAdapter(adapter);
            } else {
                //	the request failed or the server did not answer with 200
                Toast.makeText(UserCars.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
