/*
 * Shows the models of one manufacturer and returns the model the user taps to the calling screen.
 * The manufacturer id arrives in the launching intent. modelAsyncTask posts it as JSON on a
 * background thread, parses the reply into the shared modelList, and binds that list to the
 * ListView or shows a failure toast. A tap puts the model name and id into the result intent and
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
import quabemex.in.quabemex.SwipeDrawer.BaseActivity;

public class SelectMod extends BaseActivity {

    /**
     * Filled by doInBackground and handed to the adapter in onPostExecute.
     */
    ArrayList<ModelSetterGetter> modelList;
    ListView lvModel;
    ModelAdapter adapter;
    modelAsyncTask modelTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mod);

        lvModel = (ListView) findViewById(R.id.lvSelectMod);

        modelList = new ArrayList<>();

        // The address from Server.url becomes params[0] of the task.
        String uri = Server.url("http://carbooking.example/allvehicles");

        // Held in a field so onDestroy can cancel the request and dismiss its spinner.
        modelTask = new modelAsyncTask();
        modelTask.execute(uri);

        lvModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast relies on ModelAdapter returning ModelSetterGetter rows.
                ModelSetterGetter m = (ModelSetterGetter) lvModel.getItemAtPosition(position);
                String selectedModelName = m.getModelName();
                String selectedModelID = m.getModelID();

                // The keys "selectedModelName" and "selectedModelID" carry the choice back with
                // RESULT_OK.
                Intent intentselected = new Intent();
                intentselected.putExtra("selectedModelName", selectedModelName);
                intentselected.putExtra("selectedModelID", selectedModelID);
                setResult(RESULT_OK,intentselected);
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A load still running belongs to this instance: its spinner goes and its result is
        // dropped, while a recreated screen starts a load of its own.
        modelTask.cancel(true);
        modelTask.pDial.dismiss();
        super.onDestroy();
    }

    /**
     * Posts the manufacturer id and parses the vehicle list. The result is true only when a 200
     * reply parses completely.
     */
    public class modelAsyncTask extends AsyncTask <String,Void, Boolean>{

        /**
         * Created in onPreExecute and dismissed in onPostExecute or in the activity's onDestroy.
         */
        ProgressDialog pDial;


        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user cannot dismiss the spinner while the request is running.
            pDial = new ProgressDialog(SelectMod.this, R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            HttpClient client = new DefaultHttpClient();
            try {
                // Unlike the manufacturer list, this request sends a JSON body, so it is a POST.
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept","application/json");

                JSONObject paramforthePostReq = new JSONObject();


                // The launching intent must carry extras with "clickedManufacturerID". This value
                // alone selects which models the server returns.
                Intent fromSelectedCar = getIntent();
                String SelectedfromManufacturerID =  fromSelectedCar.getExtras().getString("clickedManufacturerID");

                // On a fresh object accumulate simply sets the key. For example, id "7" gives the
                // body {"manufacturer_id":"7"}.
                paramforthePostReq.accumulate("manufacturer_id", SelectedfromManufacturerID);

                String paramforsending = paramforthePostReq.toString();
                // The body is encoded as UTF-8 to match the JSON content type.
                StringEntity se = new StringEntity(paramforsending, "UTF-8");
                post.setEntity(se);


                HttpResponse response = client.execute(post);

                int status = response.getStatusLine().getStatusCode();

                // A status other than 200 skips parsing and the task returns false.
                if(status == 200){


                    String data = EntityUtils.toString(response.getEntity());



                    JSONObject jObjModel = new JSONObject(data);
                    // The reply must be an object with an "allvehicles" array. Otherwise a
                    // JSONException is thrown and the task reports false.
                    JSONArray jArrayModel = jObjModel.getJSONArray("allvehicles");

                    // Each entry must have "name" and "id". An empty array still succeeds with an
                    // empty list. A bad entry aborts the load after earlier entries were already
                    // added.
                    for(int i=0; i<jArrayModel.length();i++){
                        ModelSetterGetter modelCarData = new ModelSetterGetter();
                        JSONObject jeachModel = jArrayModel.getJSONObject(i);

                        modelCarData.setModelName(jeachModel.getString("name"));
                        modelCarData.setModelID(jeachModel.getString("id"));

                        modelList.add(modelCarData);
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
                // Closes the client on every path, including the return true inside the try.
                client.getConnectionManager().shutdown();
            }


            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pDial.dismiss();

            // On failure the list stays blank and only a toast reports the problem.
            if(result) {

                ModelAdapter adapter = new ModelAdapter(getApplicationContext(), R.layout.activity_select_mod_indivisual_look, modelList);
                lvModel.setAdapter(adapter);
            } else {
                Toast.makeText(SelectMod.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
