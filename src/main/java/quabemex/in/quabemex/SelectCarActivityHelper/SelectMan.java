/*
 * Shows a list of car manufacturers fetched from the server and returns the one the user taps to
 * the screen that started this one. onCreate starts a manAsync task, which shows a spinner,
 * downloads and parses the list on a background thread into the shared manuList, and then binds it
 * to the ListView or shows a failure toast. A tap puts the name and id into the result intent and
 * closes the screen. onDestroy cancels the task and dismisses its spinner.
 */
package quabemex.in.quabemex.SelectCarActivityHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class SelectMan extends BaseActivity {

    /**
     * Stays empty until onPostExecute sets an adapter, so there is nothing to tap before the load
     * succeeds.
     */
    ListView lvManuList;
    /**
     * Filled by doInBackground on the worker thread and read by the adapter only after
     * onPostExecute runs.
     */
    ArrayList<ManufacturerSetterGetter> manuList;
    ManufacturerAdapter manadapter;
    manAsync manTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_man);

        lvManuList = (ListView) findViewById(R.id.lvSelectMan);
        manuList = new ArrayList<>();

        // The address from Server.url is the single task parameter, read back as params[0].
        String uri = Server.url("http://carbooking.example/manufacturers");

        // Kept in a field so onDestroy can cancel it and reach its dialog. execute must be called
        // on the UI thread and runs onPreExecute there before any network work.
        manTask = new manAsync();
        manTask.execute(uri);

         lvManuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The cast relies on the adapter returning ManufacturerSetterGetter rows for each
                // position.
                ManufacturerSetterGetter p = (ManufacturerSetterGetter) lvManuList.getItemAtPosition(position);
                String selectedManName = p.getManuName();
                String selectedManId = p.getManuID();

                // The name goes under "selectedMan" and the id under "selectedID". RESULT_OK and
                // finish() hand them back to a caller that started this screen for a result.
                Intent intentselected = new Intent();
                intentselected.putExtra("selectedMan", selectedManName);
                intentselected.putExtra("selectedID", selectedManId);
                setResult(RESULT_OK,intentselected);
                finish();


            }
        });



    }

    @Override
    protected void onDestroy() {
        // A load still running belongs to this instance: its spinner goes and its result is
        // dropped, while a recreated screen starts a load of its own.
        manTask.cancel(true);
        manTask.pDial.dismiss();
        super.onDestroy();
    }

    /**
     * Loads manufacturers off the UI thread. The Boolean result tells onPostExecute whether to
     * build an adapter or show a toast.
     */
    public class manAsync extends AsyncTask<String,Void,Boolean>{

        /**
         * Set in onPreExecute, which execute runs synchronously, so it is assigned before
         * onDestroy can read it.
         */
        ProgressDialog pDial;



        @Override
        protected void onPreExecute() {

            pDial = new ProgressDialog(SelectMan.this, R.style.MyTheme);
            // Not cancelable, so the dialog stays up until onPostExecute (or onDestroy) dismisses
            // it.
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            HttpClient client =  new DefaultHttpClient();
            try {

                // The JSON headers ask for a JSON reply. The GET itself carries no body.
                HttpGet request = new HttpGet(params[0]);
                request.setHeader("Content-Type","application/json");
                request.setHeader("Accept","application/json");

                HttpResponse response = client.execute(request);

                int statuscode = response.getStatusLine().getStatusCode();

                // Any status other than 200 skips the body and falls through to return false.
                if(statuscode == 200){

                    HttpEntity resEntity = response.getEntity();
                    String getResponse = EntityUtils.toString(resEntity);

                    // The body must be an object with a "manufacturers" array. A non-object body
                    // or a missing key throws JSONException, which is caught below.
                    JSONObject jObjman = new JSONObject(getResponse);

                    JSONArray manArray = jObjman.getJSONArray("manufacturers");




                    // Each entry needs "id" and "manufacturer" fields. One bad entry aborts the
                    // load with false, although entries added before it remain in manuList. An
                    // empty array gives true and an empty list.
                    for(int i=0; i<manArray.length(); i++) {

                        ManufacturerSetterGetter manudata = new ManufacturerSetterGetter();
                        JSONObject manNameObjInside = manArray.getJSONObject(i);
                        manudata.setManuID(manNameObjInside.getString("id"));
                        manudata.setManuName(manNameObjInside.getString("manufacturer"));

                        manuList.add(manudata);

                    }

                    return true;


                }







            } catch (ClientProtocolException e) {
                // Failures are only printed. Control then runs the finally block and reaches
                // return false.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the return true inside the try.
                client.getConnectionManager().shutdown();
            }


            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            pDial.dismiss();



            // On failure the list is left blank and the user is told the request failed.
            if(result) {
                // Wraps the same manuList instance that the background step filled.
                final ManufacturerAdapter adapterMan = new ManufacturerAdapter(getApplicationContext(), R.layout.activity_select_man_indivisual_look, manuList);
                lvManuList.setAdapter(adapterMan);
            } else {
                Toast.makeText(SelectMan.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
