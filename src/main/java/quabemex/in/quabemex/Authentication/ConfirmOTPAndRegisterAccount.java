/*
 * Confirms a new account with a one-time code sent to the mobile number passed in the "mobile"
 * intent extra, and can ask the server to send the code again. Each button starts its own
 * AsyncTask, which shows a blocking spinner, POSTs a JSON body on a background thread and handles
 * the parsed reply on the UI thread. The confirm task reads the shared uMobile and otp fields, so
 * onClick must set otp before starting it. On code 1 the returned user is saved through
 * UserLocalStore, marked as logged in, and the app moves on to SelectCar.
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
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;

public class ConfirmOTPAndRegisterAccount extends AppCompatActivity implements View.OnClickListener {
    /**
     * uMobile starts as the intent extra and is replaced by the server's value after a successful
     * confirm; otp holds the last text read from the code field and is read by the background
     * task.
     */
    String uMobile,otp,uri;
    /**
     * Filled only from the "user" object of a successful confirm reply, then packed into a User
     * for local storage.
     */
    String uName,uID,uEmail,uRD,uAddress,uPassword;
    EditText etOTPCA;
    Button btconfirmAC,btResendAC;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otpand_register_account);
        // Built before any click so that onPostExecute can always store the user.
        userLocalStore = new UserLocalStore(this);
        uMobile = getIntent().getStringExtra("mobile");
        etOTPCA=(EditText)findViewById(R.id.etOTPCA);
        btconfirmAC=(Button)findViewById(R.id.btConfirmAC);
        btResendAC=(Button)findViewById(R.id.btrequestOTPAgainCA);

        otp=etOTPCA.getText().toString();
        btconfirmAC.setOnClickListener(this);
        btResendAC.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btConfirmAC:
                // Re-read on every click, because confirmACAsyncTask builds its body from this
                // field rather than from a parameter.
                otp = etOTPCA.getText().toString();
                // Any code shorter than 4 characters is rejected without a request; for example
                // "123" shows the toast and "1234" is sent. There is no upper limit and no digit
                // check.
                if (otp.length() < 4){
                    Toast.makeText(getApplicationContext(),"Please Check OTP",Toast.LENGTH_SHORT).show();
                }else {
                    uri = Server.url("https://api.example/verify");
                    // Only the URL is passed; mobile and otp are taken from the fields inside
                    // doInBackground.
                    new confirmACAsyncTask().execute(uri);
                }
                break;
            case R.id.btrequestOTPAgainCA:
                // The resend body is built here on the UI thread and passed as the second task
                // parameter; if accumulate throws, the trace is printed and the body is sent
                // without the mobile key.
                JSONObject paramsBuild = new JSONObject();
                try {
                    paramsBuild.accumulate("mobile", uMobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String paramsRaw = paramsBuild.toString();
                uri = Server.url("https://api.example/resend");
                new ResendOTPAsyncTask().execute(uri, paramsRaw);
                break;
        }

    }

    /**
     * Expects params[0] as the URL and params[1] as a ready JSON body.
     */
    public class ResendOTPAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDial;
        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(ConfirmOTPAndRegisterAccount.this, R.style.MyTheme);
            // Non-cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject serverResponse = null;
            // A new client is made for each request and shut down in the finally block on every
            // path.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept", "application/json");
                StringEntity se = new StringEntity(params[1], "UTF-8");
                post.setEntity(se);
                HttpResponse responsefromserer = client.execute(post);
                // Only a 200 status is parsed; any other status leaves the result null, which
                // onPostExecute treats the same as a network error.
                if (responsefromserer.getStatusLine().getStatusCode() == 200) {
                    HttpEntity serverOpEntity = responsefromserer.getEntity();
                    String serverOP = EntityUtils.toString(serverOpEntity);
                    serverResponse = new JSONObject(serverOP);
                }
                return serverResponse;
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
            // Reached after any caught exception, so a failed send or unparsable reply also
            // arrives as null.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject serverResponse) {
            // Dismissed before any branching so the spinner closes on every outcome, including the
            // early return.
            pDial.dismiss();
            // no response when the request failed: the user is told so
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A reply without "code" or "msg" throws JSONException, which is caught and
                // printed with no message to the user.
                int responseCode=(int)serverResponse.get("code");
                String responsemsg=(String) serverResponse.get("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Takes only the URL; the body comes from the activity's uMobile and otp fields.
     */
    public class confirmACAsyncTask extends AsyncTask<String,Void,JSONObject>{
        ProgressDialog pDial;
        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(ConfirmOTPAndRegisterAccount.this,R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {


            JSONObject serverResponse=null;
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept", "application/json");
                JSONObject paramsBuild = new JSONObject();
                // Reads activity fields from the worker thread; onClick writes otp just before
                // execute, so the values sent are those of that click.
                paramsBuild.accumulate("mobile",uMobile);
                paramsBuild.accumulate("otp",otp);
                String paramsRaw=paramsBuild.toString();
                StringEntity se = new StringEntity(paramsRaw, "UTF-8");

                post.setEntity(se);
                HttpResponse responsefromserer = client.execute(post);
                // Any status other than 200 yields null and the failure toast.
                if (responsefromserer.getStatusLine().getStatusCode() == 200) {

                    HttpEntity serverOpEntity = responsefromserer.getEntity();
                    String serverOP = EntityUtils.toString(serverOpEntity);
                    serverResponse = new JSONObject(serverOP);
                }
                return serverResponse;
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
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject serverResponse) {

            pDial.dismiss();
            // no response when the request failed: the user is told so
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Code 1 means success; every other code only shows the server's msg and leaves
                // the user on this screen.
                int responseCode=(int)serverResponse.get("code");
                String responsemsg=(String) serverResponse.get("msg");
                System.out.println(responseCode);
                System.out.println(responsemsg);
                if (responseCode==1){
                    Toast.makeText(getApplicationContext(),responsemsg,Toast.LENGTH_SHORT).show();
                    // The "user" object must hold name, id, email, mobile and remember_digest; if
                    // any key is missing, JSONException is caught, nothing is stored and no
                    // navigation happens.
                    JSONObject UserData = serverResponse.getJSONObject("user");
                    uName = UserData.get("name").toString();
                    uID = UserData.get("id").toString();
                    uEmail = UserData.get("email").toString();
                    uMobile = UserData.get("mobile").toString();
                    uRD = UserData.get("remember_digest").toString();
                    uAddress = "";
                    uPassword ="a";
                    User loggedInUser = new User(uName, uMobile, uPassword, uAddress, uEmail, uRD, uID);//passing Blank string
                    // The data is stored before the logged-in flag is set.
                    userLocalStore.storeUserData(loggedInUser);
                    userLocalStore.setUSerLoggedin(true);
                    // FLAG_ACTIVITY_NO_HISTORY keeps SelectCar out of the back stack once the user
                    // leaves it, and finish removes this code-entry screen.
                    startActivity(new Intent(getApplicationContext(),SelectCar.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),responsemsg,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
