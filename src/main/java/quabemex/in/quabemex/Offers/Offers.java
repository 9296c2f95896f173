/*
 * Lists offers fetched from the server and lets the user apply one. onCreate starts offersAsync,
 * whose worker thread parses the reply into offersList; onPostExecute then binds that list to the
 * ListView through OffersAdapter, or shows a failure toast. Tapping a row fills one shared dialog.
 * Its Apply button saves the offer name through OfferStorageClass, returns the name to the caller
 * as an oName extra with RESULT_OK, and closes the screen.
 */
package quabemex.in.quabemex.Offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quabemex.in.quabemex.R;
import quabemex.in.quabemex.Server;
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

public class Offers extends BaseActivity {
    ListView lvOffersList;
    /**
     * Filled only by offersAsync on its worker thread, and read by the UI only in onPostExecute,
     * after the worker has finished.
     */
    ArrayList<OffersSG> offersList;
    OffersAdapter offersAdapter;
    AlertDialog.Builder alertDialog;
    offersAsync offersTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        lvOffersList = (ListView) findViewById(R.id.lvOffers);
        offersList = new ArrayList<>();
        String uri = Server.url("https://api.example/offers");
        offersTask = new offersAsync();
        // execute runs onPreExecute on this thread before returning, so pDial exists by the time
        // onDestroy can dismiss it.
        offersTask.execute(uri);
        // Built once and reused for every row tap; only its texts and the Apply listener change
        // per offer.
        final Dialog dialogOffer = new Dialog(this);
        dialogOffer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogOffer.setContentView(R.layout.dialogue_offer_apply);
        final Button btApplyOffer = (Button) dialogOffer.findViewById(R.id.applyOffer);
        final Button Cancel = (Button) dialogOffer.findViewById(R.id.cancelofferdial);

        final TextView tvOfferName = (TextView) dialogOffer.findViewById(R.id.tvOfferNameDial);
        final TextView tvOfferDescription = (TextView) dialogOffer.findViewById(R.id.tvOffersDescription);
        Cancel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                dialogOffer.dismiss();
            }
        });

        lvOffersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's items are the OffersSG objects handed to OffersAdapter, so the cast
                // matches what onPostExecute bound.
                final OffersSG osg = (OffersSG) lvOffersList.getItemAtPosition(position);
                final String oName = osg.getoName();
                String oDescription = osg.getoDescription();
                String oTerms = osg.getoTerms();

                tvOfferName.setText(oName);
                // The description is rendered as HTML, so tags in the server text appear as
                // formatting.
                tvOfferDescription.setText(Html.fromHtml(oDescription));
                dialogOffer.show();

                // Set again on each tap, replacing the previous listener, so Apply acts on the
                // offer shown last.
                btApplyOffer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        osg.setoApplied(oName);
                        Toast.makeText(Offers.this, "Applied offer " + oName, Toast.LENGTH_SHORT).show();
                        dialogOffer.dismiss();
                        Intent intentselected = new Intent();
                        intentselected.putExtra("oName", oName);
                        // A caller that started this screen for a result receives the offer name
                        // under the oName key; setResult comes before finish so the result is
                        // delivered.
                        setResult(Activity.RESULT_OK, intentselected);
                        OfferStorageClass.setOFFER_APPLIED(getApplicationContext(),oName);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // A load still running belongs to this instance: its spinner goes and its result is
        // dropped, while a recreated screen starts a load of its own.
        offersTask.cancel(true);
        offersTask.pDial.dismiss();
        super.onDestroy();
    }

    /**
     * Takes the offers URL as its only parameter and reports whether the list was parsed; the
     * progress dialog covers the whole load.
     */
    public class offersAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDial;

        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(Offers.this, R.style.MyTheme);
            // Not cancelable, so the user waits until onPostExecute dismisses it, success or
            // failure, unless the screen is destroyed first.
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected Boolean doInBackground(String[] param) {

            // WebRequest
            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet request = new HttpGet(param[0]);
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Accept", "application/json");
                HttpResponse response = client.execute(request);


                // Only status 200 is parsed; any other status falls through to return false.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // JsonString
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    JSONObject offersResponse = new JSONObject(data);
                    // Each element of the manufacturers array must hold name, description, terms
                    // and image strings. A missing one throws JSONException, and offers added
                    // before it stay in offersList but are never shown because false is returned.
                    JSONArray offerArray = offersResponse.getJSONArray("manufacturers");
                    for (int i = 0; i < offerArray.length(); i++) {

                        OffersSG offerData = new OffersSG();
                        JSONObject offerObj = offerArray.getJSONObject(i);
                        offerData.setoName(offerObj.getString("name"));
                        offerData.setoDescription(offerObj.getString("description"));
                        offerData.setoTerms(offerObj.getString("terms"));
                        offerData.setoImage(offerObj.getString("image"));


                        // Row order follows the order of the array in the reply.
                        offersList.add(offerData);
                    }
                    return true;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();


            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the return of true, so the client's connections
                // are released.
                client.getConnectionManager().shutdown();
            }
            // Reached on non-200 status or on any caught exception; onPostExecute then tells the
            // user the request failed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pDial.dismiss();
            if (result) {
                // Built only on success, wrapping the same offersList the worker filled.
                OffersAdapter adapterOffers = new OffersAdapter(getApplicationContext(), R.layout.activity_offers_indi_look, offersList);
                lvOffersList.setAdapter(adapterOffers);
            } else {
                Toast.makeText(Offers.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
