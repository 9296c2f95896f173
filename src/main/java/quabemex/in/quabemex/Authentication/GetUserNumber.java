/*
 * Collects a mobile number from a user who arrived from a social sign-in, sends their name, email
 * and mobile as JSON to an auth endpoint, and acts on the reply. The click handler checks the
 * number's length, reads the NameFB and EmailFB extras from the launching intent, builds the
 * request body and starts ConfirmNumberAsyncTask with the URL, body and mobile. The task shows a
 * blocking spinner, posts on a background thread and returns parsed JSON or null. Back on the UI
 * thread it either reports which details are already taken or opens ConfirmOTPAndRegisterAccount
 * with the mobile. The Mobile field is shared: the click handler sets it, and the task sets it
 * again.
 */
package quabemex.in.quabemex.Authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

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

import quabemex.in.quabemex.R;
import quabemex.in.quabemex.Server;

public class GetUserNumber extends AppCompatActivity {

    EditText etGetNumberForSocial;
    /**
     * Name and Email are filled only when a click passes the length check; Mobile is also
     * rewritten by the task from params[2] and read again in onPostExecute.
     */
    String Name, Email, Mobile;
    Button btConfirmNumberForSocial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_number);

        etGetNumberForSocial = (EditText) findViewById(R.id.etUserNumForSocial);

        btConfirmNumberForSocial = (Button) findViewById(R.id.btConfirmNumberForSocial);
        btConfirmNumberForSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mobile  = etGetNumberForSocial.getText().toString();

                // Only a lower bound on length is checked, so a 9-character entry shows the toast
                // and sends nothing, while any entry of 10 or more characters goes on.
                if(Mobile.length() < 10){
                    Toast.makeText(getApplicationContext(), "Please Check Your Details",Toast.LENGTH_SHORT).show();
                }
                else{

                    // The extras are read at click time from the intent that started this
                    // activity.
                    Intent gettingFromSocial = getIntent();
                    Name = gettingFromSocial.getStringExtra("NameFB");
                    Email = gettingFromSocial.getStringExtra("EmailFB");

                    String uri = Server.url("https://auth-service.example/oauthmobile");
                    JSONObject paramsBuild = new JSONObject();
                    // If accumulate throws, the trace is printed and the body is still sent with
                    // whatever keys were added before the failure.
                    try {
                        paramsBuild.accumulate("name", Name);
                        paramsBuild.accumulate("email", Email);
                        paramsBuild.accumulate("mobile", Mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String paramsRaw = paramsBuild.toString();
                    // The argument order is fixed by doInBackground: index 0 is the URL, 1 the
                    // JSON body and 2 the mobile.
                    new ConfirmNumberAsyncTask().execute(uri,paramsRaw, Mobile);

                }

            }
        });


    }

    /**
     * Takes its three String parameters from the click handler and hands a JSONObject, or null on
     * any failure, from the background thread to onPostExecute.
     */
    public class ConfirmNumberAsyncTask extends AsyncTask<String, Void, JSONObject>{

        ProgressDialog pDial;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pDial= new ProgressDialog(GetUserNumber.this, R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject serverResponse = null;

            // A new client is made for each request, and the finally block shuts its connection
            // manager down whether the post succeeds or throws.
            HttpClient client = new DefaultHttpClient();
            try {
                Mobile = params[2];
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept", "application/json");

                // Sent as UTF-8, so non-ASCII names arrive as typed.
                StringEntity se = new StringEntity(params[1], "UTF-8");
                post.setEntity(se);

                HttpResponse responsefromserer = client.execute(post);
                int responseCode = responsefromserer.getStatusLine().getStatusCode();

                // Any other status leaves serverResponse null, which onPostExecute reports as
                // request_failed.
                if(responseCode == 200){
                    //get the server response and parse to string
                    HttpEntity serverOpEntity = responsefromserer.getEntity();
                    String serverOP = EntityUtils.toString(serverOpEntity);
                    serverResponse = new JSONObject(serverOP);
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
                client.getConnectionManager().shutdown();
            }

            return serverResponse;
        }

        @Override
        protected void onPostExecute(JSONObject serverResponse) {

            pDial.dismiss();

            // A null result covers every failure in doInBackground: a non-200 status, an
            // unparsable body or a network exception. The user is told the request failed.
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // The "code" value must unbox to an int. Code 0 leads to the taken-details
                // messages, code 1 to the OTP screen, and any other value shows nothing.
                int ServerResponseCode =(int)serverResponse.get("code");

                switch(ServerResponseCode){

                    case 0:
                        JSONObject usedDetails = serverResponse.getJSONObject("msg");
                        System.out.println(usedDetails);

                        // the keys of the "msg" object tell which details are already taken:
                        // 1 for the email, 2 for the mobile, 3 for both
                        int usedDetailKeys = (usedDetails.has("email") ? 1 : 0) + (usedDetails.has("mobile") ? 2 : 0);

                        // For example, a msg of {"mobile": ...} gives 0 + 2 = 2 and shows the
                        // mobile message. An empty msg gives 0, which falls to default and shows
                        // no toast.
                        switch(usedDetailKeys){

                            case 1:
                                Toast.makeText(getApplicationContext(),"email already registered with account please sign-in", Toast.LENGTH_LONG).show();
                                break;

                            case 2:
                                Toast.makeText(getApplicationContext(),"mobile already registered with account please sign-in", Toast.LENGTH_LONG).show();
                                break;

                            case 3:
                                Toast.makeText(getApplicationContext(),"email and mobile already registered with account please sign-in", Toast.LENGTH_LONG).show();
                                break;

                            default:
                                break;

                        }
                        break;

                    case 1:

                        Toast.makeText(getApplicationContext(), "confirm number with OTP", Toast.LENGTH_LONG).show();
                        Intent OTPscreen = new Intent(getApplicationContext(), ConfirmOTPAndRegisterAccount.class);
                        OTPscreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Mobile holds the number the task copied from params[2], which is the
                        // number that was sent.
                        OTPscreen.putExtra("mobile", Mobile);
                        startActivity(OTPscreen);
                        break;

                    default:
                        break;
                }

            } catch (JSONException e) {

                // A missing "code" or a missing or non-object "msg" ends up here. The spinner is
                // already dismissed, and the user sees no message.
                e.printStackTrace();
            }

        }
    }

}
