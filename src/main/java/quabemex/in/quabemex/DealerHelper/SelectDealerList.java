/*
 * Shows the dealers the server returns for a request body handed in by the previous screen, and
 * opens service selection for the dealer the user taps. onCreate reads the vehicle and location
 * extras, shows a tutorial overlay on the first visit only, and starts dealerAsync, which posts
 * the body as JSON, fills dealerList on a background thread and returns the reply code.
 * onPostExecute then binds the list to an adapter, shows a failure toast, or shows an alert that
 * closes the screen, depending on that code. A tapped row goes to the next screen together with
 * the vehicle details received here.
 */
package quabemex.in.quabemex.DealerHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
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

import quabemex.in.quabemex.R;
import quabemex.in.quabemex.Server;
import quabemex.in.quabemex.SelectJob.SelectServices;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

public class SelectDealerList extends BaseActivity {

    ListView lvDealers;
    DealersAdapter dealersAdapter;
    String paramsForReq;
    ArrayList<DealersSG> dealerList;
    /**
     * Kept so onDestroy can cancel the fetch and close its spinner.
     */
    dealerAsync dealerTask;
    String vID,vURL,vREG,vMan,vMod,loc;
    public int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dealer_list);

        Intent keyValueForDealers = getIntent();
        paramsForReq = keyValueForDealers.getStringExtra("DealerParam");

        vID = keyValueForDealers.getStringExtra("vehicle_id");
        loc = keyValueForDealers.getStringExtra("loactionMain");
        vURL = keyValueForDealers.getStringExtra("vURL");
        vREG = keyValueForDealers.getStringExtra("vREG");
        vMan = keyValueForDealers.getStringExtra("vMan");
        vMod = keyValueForDealers.getStringExtra("vMod");

        lvDealers = (ListView)findViewById(R.id.lvSelectDealer);
        dealerList = new ArrayList<DealersSG>();

        // The read yields 0 when nothing was stored; the count is saved before the overlay
        // appears, so it shows on the first visit only.
        count=readSharedPreferenceInt("cntSPDL","cntKeyDL");

        if (count == 0){

            final Dialog ShowTUT = new Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            ShowTUT.setCancelable(true);
            ShowTUT.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ShowTUT.setContentView(R.layout.dialog_show_tut);
            ShowTUT.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final ImageView tutScreen = (ImageView) ShowTUT.findViewById(R.id.tutScreen);
            tutScreen.setImageResource(R.drawable.help_dealer);
            count++;
            writeSharedPreference(count,"cntSPDL","cntKeyDL");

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

        // https, since the body carries the user id and login digest
        String uri = Server.url("https://api.example/getdealers");
        dealerTask = new dealerAsync();
        // params[0] is the URL and params[1] the JSON body, in the order doInBackground reads
        // them.
        dealerTask.execute(uri, paramsForReq);
        System.out.println(paramsForReq);


        //Opening the service selection for the tapped dealer
        lvDealers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's item is the DealersSG the adapter was built from in onPostExecute.
                DealersSG p = (DealersSG) lvDealers.getItemAtPosition(position);

                String selectedDName = p.getdName();
                String selectedDID = p.getdID();
                String selectedDImageUri = p.getdImageURI();
                String selectedDLat = p.getdLAt();
                String selectedDLong = p.getdLong();
                String selectedDAddress = p.getdAddress();

                Intent SelectJobStart = new Intent(getApplicationContext(),SelectServices.class);

                SelectJobStart.putExtra("dName",selectedDName);
                SelectJobStart.putExtra("dID",selectedDID);
                SelectJobStart.putExtra("dImageUri",selectedDImageUri);
                SelectJobStart.putExtra("dLat",selectedDLat);
                SelectJobStart.putExtra("dLong",selectedDLong);
                SelectJobStart.putExtra("dAddress",selectedDAddress);

                // Vehicle and location extras from this screen's intent are sent on so later
                // screens still have them.
                SelectJobStart.putExtra("vID",vID);
                SelectJobStart.putExtra("locationMain",loc);
                SelectJobStart.putExtra("vURL",vURL);
                SelectJobStart.putExtra("vREG",vREG);
                SelectJobStart.putExtra("vMan",vMan);
                SelectJobStart.putExtra("vMod",vMod);

                startActivity(SelectJobStart);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A fetch still running belongs to this instance: its spinner goes and its result is
        // dropped, so no dialog is shown on a window that is gone.
        dealerTask.cancel(true);
        dealerTask.pDial.dismiss();
        super.onDestroy();
    }

    //Parsing Json Code
    public class dealerAsync extends AsyncTask<String,Void,Integer> {

        /**
         * Built in onPreExecute against this activity and used only when the reply code is neither
         * 1 nor -1.
         */
        AlertDialog.Builder  alertDialog;
        /**
         * Not cancelable, so the screen stays blocked until onPostExecute dismisses it or
         * onDestroy does.
         */
        ProgressDialog pDial;
        // -1 until the server answers with a code
        int resCodeForDis = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog = new AlertDialog.Builder(SelectDealerList.this);
            pDial = new ProgressDialog(SelectDealerList.this, R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(params[0]);

                post.setHeader("Content-Type","application/json");
                post.setHeader("Accept","application/json");

                // The body is sent as UTF-8 exactly as received from the intent.
                StringEntity se = new StringEntity(params[1], "UTF-8");
                post.setEntity(se);

                HttpResponse response = client.execute(post);

                // Any status other than 200 leaves resCodeForDis at -1, which is told as a failed
                // request.
                if(response.getStatusLine().getStatusCode()==200){

                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    System.out.println(data);
                    // A reply that is not JSON or lacks an integer code throws JSONException
                    // before the assignment, so resCodeForDis stays -1.
                    JSONObject DealerObj = new JSONObject(data);
                    resCodeForDis = DealerObj.getInt("code");

                    if(resCodeForDis==1){
                        JSONArray dealerArray = DealerObj.getJSONArray("dealers");
                        System.out.println(dealerArray);

                        // Every dealer needs all six string fields; a missing one throws and ends
                        // the loop, and as the code is already 1 the dealers read so far are still
                        // shown.
                        for(int i=0;i<dealerArray.length();i++){

                            DealersSG Dealerdata = new DealersSG();
                            JSONObject indivisualDealer = dealerArray.getJSONObject(i);

                            Dealerdata.setdID(indivisualDealer.getString("id"));
                            Dealerdata.setdName(indivisualDealer.getString("name"));
                            Dealerdata.setdAddress(indivisualDealer.getString("address"));
                            Dealerdata.setdImageURI(indivisualDealer.getString("image"));
                            Dealerdata.setdLAt(indivisualDealer.getString("latitude"));
                            Dealerdata.setdLong(indivisualDealer.getString("longitude"));

                            // dealerList is filled here on the background thread and read only in
                            // onPostExecute, which runs after this method returns.
                            dealerList.add(Dealerdata);
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and after every caught failure, releasing the client's
                // connections.
                client.getConnectionManager().shutdown();
            }
            return resCodeForDis;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            pDial.dismiss();
            // 1 shows the dealers, -1 shows the failure toast, and any other code from the server
            // shows an alert whose only button finishes this screen.
            if (result==1){
                // The adapter gets the same list doInBackground filled.
                DealersAdapter adapterDealer = new DealersAdapter(getApplicationContext(),R.layout.activity_select_dealer_list_indivisual_look, dealerList);
                lvDealers.setAdapter(adapterDealer);
            }else if (result==-1){
                Toast.makeText(SelectDealerList.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }else {
                alertDialog.setTitle("quabeMex");
                alertDialog.setIcon(R.drawable.simple_x);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("QuabeMex is coming to a dealership near you soon. Apologies for the inconvenience caused. ");
                alertDialog.setNegativeButton("GO BACK!!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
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
