/*
 * Shows a summary of a pending booking built from intent extras (vehicle, dealer, pickup date and
 * time, requested jobs), lets the user enter an offer code and confirm a pickup address, and then
 * submits the booking. onCreate parses the jobs string into GridObject entries that GridAdapter
 * draws, and the grid's click listener toggles each entry's state and keeps selecteditem in step.
 * Accept opens an address dialog whose confirm button sets LandMark, Offers, apply and
 * appliedoffer, and createBookingAsync then reads those fields off the UI thread to build its JSON
 * body. On a successful reply it opens ShowReferenceNUmber with the returned reference code. The
 * offer field is filled from OfferStorageClass at start and from the Offers activity's result, and
 * a counter in shared preferences decides whether a tutorial dialog appears.
 */
package quabemex.in.quabemex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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
import org.json.JSONException;
import org.json.JSONObject;

import quabemex.in.quabemex.Authentication.User;
import quabemex.in.quabemex.Authentication.UserLocalStore;
import quabemex.in.quabemex.Offers.OfferStorageClass;
import quabemex.in.quabemex.Offers.Offers;
import quabemex.in.quabemex.SelectJob.GridObject;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

public class Confirmation extends BaseActivity implements View.OnClickListener{
    Button btAccept, btDecline,btCheckOffer;
    /**
     * These values, together with LandMark, apply and appliedoffer, are read by
     * createBookingAsync.doInBackground, so they must all be set before the task is executed.
     */
    String date,time,paramTime,jobs,loc,vID,dID,uID,uRD,ReqURI,Offers;
    TextView tvDateAndTime,tvModelNameCON,tvDealerNameCON,tvBrandNameCON;
    String vURL,vMan,vMod,dName,uAddress,vREG;
    ImageView ivForModelImagel;
    GridView jobsGrid;
    EditText etOffers;
    GridAdapter myAdapter;
    String apply;
    /**
     * Starts empty, so a booking made with no code sends an empty "offer" value.
     */
    String appliedoffer="";
    /**
     * Holds the job names the user has toggled on in the grid; the booking request sends the
     * original jobs extra, not this list.
     */
    ArrayList<String> selecteditem = new ArrayList<>();
    ArrayList<GridObject> gridObjects;
    String[] jobsName;
    String offerSelected;
    String urgent;
    public int count=0;
    String LandMark,OfferSelectedOLD,BR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        btAccept = (Button) findViewById(R.id.btAcceptCON);
        btDecline = (Button) findViewById(R.id.btDeclineCON);
        etOffers = (EditText) findViewById(R.id.etOffers);
        btCheckOffer = (Button) findViewById(R.id.btCheckOffer);

        btAccept.setOnClickListener(this);
        btDecline.setOnClickListener(this);
        btCheckOffer.setOnClickListener(this);

        String OfferApp = OfferStorageClass.getOFFER_Applied(this);

        if(OfferApp!=""){
            etOffers.setText(OfferApp);
        }

        Intent dataFromPrevious = getIntent();

        dID= dataFromPrevious.getStringExtra("dID");
        vID= dataFromPrevious.getStringExtra("vID");
        loc=dataFromPrevious.getStringExtra("loc");
        jobs =dataFromPrevious.getStringExtra("jobs");
        // The date and jobs extras must be present because methods are called on them directly.
        // Colons in the date become dashes, and paramTime joins date and time with one space to
        // form the pickup_time that is sent.
        date =dataFromPrevious.getStringExtra("date").replace(":","-");
        time =dataFromPrevious.getStringExtra("time");
        vURL =dataFromPrevious.getStringExtra("vURL");
        // The extra is expected without a scheme; Picasso loads the prefixed URL.
        vURL = "http://"+vURL;
        vMan=dataFromPrevious.getStringExtra("vMan");
        vMod=dataFromPrevious.getStringExtra("vMod");
        dName=dataFromPrevious.getStringExtra("dName");
        vREG = dataFromPrevious.getStringExtra("vREG");
        paramTime =date+" "+time;

        // The lazy pattern drops everything up to the first "[" and a final "]" plus trailing
        // spaces. For example, ["Oil Change", "Wash"] becomes "Oil Change", "Wash", which splits
        // into "Oil Change" and  "Wash" with the quotes and leading space still present.
        String regex = "(^.*?\\[|\\]\\s*$)"; // remove square brackets
        String s2 = jobs.replaceAll(regex, "");
        jobsName=s2.split(",");
        gridObjects = new ArrayList<>();

        for(String s: jobsName){
            // Builds a drawable name from each job. For example,  "Oil Change" is trimmed and
            // lowercased, spaces become underscores and quotes are dropped, giving oil_change.
            // Slashes become _or_ and hyphens become underscores as well.
            String  imageName= s.toLowerCase().trim().replace("/","_or_");
            imageName=imageName.replace(" ","_");
            imageName=imageName.replace("-","_");
            imageName=imageName.replace("\"","");
            // getIdentifier returns 0 when no drawable has that name.
            int imageid = this.getResources().getIdentifier(imageName,"drawable",this.getPackageName());
            // The raw job text, quotes included, is stored with state 0 (not selected); the
            // adapter strips the quotes only for display.
            gridObjects.add(new GridObject(s,imageid,0));
        }
        jobsGrid = (GridView) findViewById(R.id.GVRequestedServiceCon);
        myAdapter = new GridAdapter(this);
        jobsGrid.setAdapter(myAdapter);

        jobsGrid.setSelector(R.color.colorButtonText);
        jobsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // State 1 means selected. Toggling from the stored state means a name is added at
                // most once and removed only when it is present.
                int state = gridObjects.get(position).getState();
                if (state == 1) {
                    gridObjects.get(position).setState(0);
                    String deselectedItem = gridObjects.get(position).getJobName();
                    selecteditem.remove(deselectedItem);
                } else {
                    gridObjects.get(position).setState(1);
                    String selectedItem = gridObjects.get(position).getJobName();
                    selecteditem.add(selectedItem);
                }
                // Makes the grid redraw its cells after the toggle.
                myAdapter.notifyDataSetChanged();
            }
        });


        //Fetching logged-in user details
        UserLocalStore storageLocal = new UserLocalStore(this);
        // The user's id and uRD are sent as user_id and remember_digest, and the stored address
        // prefills the address dialog.
        User user = storageLocal.getLoggedin();
        uID=user.uID;
        uRD=user.uRD;
        uAddress=user.uAddress;

// Tutorial screen shown on the first visit
        count = readSharedPreferenceInt("cntSPDLCC","cntKeyDLCC");

        // readSharedPreferenceInt gives 0 only when the key has never been written. The counter is
        // saved as 1 before the dialog is shown, so the tutorial appears once even if the user
        // backs out of it, because the dialog is cancelable.
        if(count == 0) {
            final Dialog ShowTUT = new Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            ShowTUT.setCancelable(true);
            ShowTUT.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ShowTUT.setContentView(R.layout.dialog_show_tut);
            ShowTUT.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView tutScreen = (ImageView) ShowTUT.findViewById(R.id.tutScreen);
            tutScreen.setImageResource(R.drawable.help_offers);
            count++;
            writeSharedPreference(count,"cntSPDLCC","cntKeyDLCC");
            ShowTUT.show();
            Button ButtonTutScreen=(Button)ShowTUT.findViewById(R.id.ButtonTutScreen);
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


        urgent="false";
        tvBrandNameCON = (TextView) findViewById(R.id.tvBrandNameCON);
        tvBrandNameCON.setText(vMan);
        tvModelNameCON = (TextView) findViewById(R.id.tvModelNameCON);
        tvModelNameCON.setText(vMod);
        tvDealerNameCON = (TextView) findViewById(R.id.tvDealerNameCON);
        tvDealerNameCON.setText(dName);
        tvDateAndTime = (TextView) findViewById(R.id.tvDateAndTime);
        tvDateAndTime.setText(date + " " + time);
        ivForModelImagel = (ImageView) findViewById(R.id.ivForModelImage);
        // If the image fails to load, the car drawable is shown instead.
        Picasso.with(this).load(vURL).error(R.drawable.car).into(ivForModelImagel);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCheckOffer:

                Intent i= new Intent(this,Offers.class);
                // Request code 1 is the one onActivityResult checks before reading the chosen
                // offer.
                startActivityForResult(i,1);
                break;

            case R.id.btAcceptCON:
                final Dialog dialogAdd = new Dialog(this);
                dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogAdd.setContentView(R.layout.dialog_address_popup);
                // The stored offer is cleared as soon as Accept is pressed, before the address is
                // confirmed, so a later onCreate no longer prefills it.
                OfferStorageClass.setOFFER_APPLIED(getApplicationContext(),"");
                final EditText popupAddress = (EditText) dialogAdd.findViewById(R.id.tvAddressPopup);
                final Button popupConfirmAddress = (Button) dialogAdd.findViewById(R.id.btpopconfirmAddress);
                // Prefilled from the logged-in user's address, and the user can edit it.
                popupAddress.setText(uAddress);
                dialogAdd.show();
                popupConfirmAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LandMark = popupAddress.getText().toString();
                        // Only spaces are removed before counting. For example, "A B C" counts 3
                        // characters and is rejected; at least 5 non-space characters are needed.
                        if (LandMark.replaceAll(" ", "").length() < 5) {
                            Toast.makeText(Confirmation.this, "Please Give Proper Address", Toast.LENGTH_SHORT).show();
                        } else {
                            // Spaces are removed from the code, so "SAVE 10" is sent as SAVE10
                            // with apply "1". An empty field gives apply "0".
                            Offers=etOffers.getText().toString().replace(" ","");

                            if(Offers.matches("")){
                                apply="0";
                            }
                            else{
                                apply="1";
                                appliedoffer=Offers;
                            }

                            ReqURI = Server.url("https://api.example/bookings");
                            // The request runs off the UI thread behind the progress dialog;
                            // onPostExecute handles the reply.
                            new createBookingAsync().execute(ReqURI);
                            // The dialog closes straight after the task starts; the task's own
                            // progress dialog covers the wait.
                            dialogAdd.dismiss();
                        }
                    }


                });

                break;



            case R.id.btDeclineCON:
                // Leaves the screen without sending anything.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                // Only oName from a RESULT_OK reply for request 1 is used; backing out of Offers
                // keeps the code already in the field.
                offerSelected = data.getStringExtra("oName");

                etOffers.setText(offerSelected);
            }
        }
    }


    /**
     * Returns 0 when the key is absent, which callers read as a first visit.
     */
    public int readSharedPreferenceInt(String spName,String key){
        SharedPreferences sharedPreferences = getSharedPreferences(spName,Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key,0);
    }
    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void writeSharedPreference(int ammount,String spName,String key){
        SharedPreferences sharedPreferences = getSharedPreferences(spName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,ammount);
        editor.commit();
    }

    /**
     * BookingData stays null unless the server answers 200 with a parseable JSON body;
     * onPostExecute treats null as failure.
     */
    public class createBookingAsync extends AsyncTask<String, String, JSONObject> {
        JSONObject BookingData;
        ProgressDialog pDial;

        @Override
        protected void onPreExecute() {
            // The spinner is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDial = new ProgressDialog(Confirmation.this,R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... urlString) {
            HttpClient clientForBooking = new DefaultHttpClient();
            HttpPost postForBooking = new HttpPost(urlString[0]);
            postForBooking.setHeader("Content-Type", "application/json");
            postForBooking.setHeader("Accept", "application/json");
            JSONObject paramsforBooking = new JSONObject();

            try {
                // Each key is added once to a fresh object, so accumulate acts like put here. jobs
                // is sent as the raw extra string, brackets and quotes included.
                paramsforBooking.accumulate("user_id", uID);
                paramsforBooking.accumulate("dealership_id", dID);
                paramsforBooking.accumulate("vehicle_id", vID);
                paramsforBooking.accumulate("pickup_time", paramTime);
                paramsforBooking.accumulate("jobs", jobs);
                paramsforBooking.accumulate("remember_digest", uRD);
                paramsforBooking.accumulate("address",LandMark);
                paramsforBooking.accumulate("offer",appliedoffer);
                paramsforBooking.accumulate("apply", apply);


                StringEntity se = new StringEntity(paramsforBooking.toString(), "UTF-8");
                postForBooking.setEntity(se);
                HttpResponse response = clientForBooking.execute(postForBooking);
                int code = response.getStatusLine().getStatusCode();
                // Any status other than 200 leaves BookingData null without reading the body.
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    BookingData = new JSONObject(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including exceptions, so the client's connections are
                // released.
                clientForBooking.getConnectionManager().shutdown();
            }
            return BookingData;
        }
        @Override
        protected void onPostExecute(JSONObject completeResponse) {
        pDial.dismiss();
        // No response when the request failed or the server did not answer with 200
        if (completeResponse == null) {
            Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
        // The server's code arrives as a string: 1 means booked, 0 carries an error msg to show,
        // and any other value does nothing beyond closing the spinner.
        int code = Integer.parseInt(completeResponse.getString("code"));
        if (code == 1) {
            String msgBookingREsponce = completeResponse.getString("msg");
            Intent ShowConfirmation = new Intent(getApplicationContext(), ShowReferenceNUmber.class);
            // Expects a nested booking object with reference_code. If either is missing, a
            // JSONException is caught and no screen is opened.
            String ref = completeResponse.getJSONObject("booking").getString("reference_code");
            ShowConfirmation.putExtra("ReferenceNumber",ref);
            ShowConfirmation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ShowConfirmation);

        }else if(code == 0){
            String msg = completeResponse.getString("msg");
            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
        }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
        }

    /**
     * Posts {"name": offer} to urlString[0], with the offer in urlString[1], so execute needs both
     * arguments in that order. offervalidity and offermsg come from the reply's code and msg.
     */
    public class checkOffers extends AsyncTask<String, String, Boolean> {

        ProgressDialog pDial;
        String offervalidity;
        String offermsg;
        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(Confirmation.this,R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected Boolean doInBackground(String... urlString) {
            HttpClient clientForOffers = new DefaultHttpClient();
            try {
                HttpPost postForOffers = new HttpPost(urlString[0]);
                postForOffers.setHeader("Content-Type", "application/json");
                postForOffers.setHeader("Accept", "application/json");
                JSONObject paramsforOffers = new JSONObject();

                paramsforOffers.accumulate("name", urlString[1]);
                StringEntity se = new StringEntity(paramsforOffers.toString(), "UTF-8");
                postForOffers.setEntity(se);
                HttpResponse response = clientForOffers.execute(postForOffers);
                int code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    JSONObject validOffers = new JSONObject(data);

                    offervalidity = validOffers.getString("code");
                    offermsg = validOffers.getString("msg");
                }
                // True means the request finished without an exception, not that the status was
                // 200; on another status both fields stay null.
                return true;
            }catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } finally {
                clientForOffers.getConnectionManager().shutdown();
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            pDial.dismiss();
            if(Integer.parseInt(offervalidity)==0) {
                Toast.makeText(getApplicationContext(), offermsg, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), offermsg, Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Stored as each grid cell's tag so that recycled cells reuse their image and text views
     * without looking them up again.
     */
    static class ViewHolder {
        ImageView jobsImage;
        TextView  jobsName;
        int status;

        ViewHolder(View v) {
            jobsImage = (ImageView) v.findViewById(R.id.grid_image);
            jobsName = (TextView) v.findViewById(R.id.grid_text);
            status = 0;


        }

    }

    /**
     * Draws gridObjects directly, so the item click listener's state changes show up after
     * notifyDataSetChanged. getItem returns the position, not the GridObject.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater jInflator;
        public GridAdapter(Context context){
            jInflator=LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return gridObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridObject object = gridObjects.get(position);
            ViewHolder holder;
            View gridElement = convertView;
            // A null convertView means no recycled cell is available, so a new one is inflated and
            // tagged; otherwise the cached holder is taken from the tag.
            if(gridElement == null ){
                gridElement = jInflator.inflate(R.layout.activity_select_services_grid_single_item ,null);
                holder = new ViewHolder(gridElement);
                holder.jobsImage = (ImageView) gridElement.findViewById(R.id.grid_image);
                holder.jobsName = (TextView) gridElement.findViewById(R.id.grid_text);
                holder.status = 0;
                gridElement.setTag(holder);
            }
            else {
                holder = (ViewHolder) gridElement.getTag();
            }
            // For example, "Oil Change" with quotes is shown as Oil Change.
            String jobname = object.getJobName().replace("\"", "");
            holder.jobsName.setText(jobname);
            holder.jobsImage.setImageResource(object.getImageID());
            return gridElement;
        }

    }



}
