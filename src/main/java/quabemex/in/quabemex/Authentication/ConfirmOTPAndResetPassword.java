/*
 * Lets a user set a new password using a one-time code sent to the mobile number that
 * ForgetPassword passes in the "mobile" intent extra. The change button checks the password
 * length, then changepasswdAsyncTask POSTs mobile, new password and code as JSON. The resend
 * button starts ResendOTPAsyncTask with a body built on the UI thread. Both tasks show a blocking
 * spinner and hand back null on any failure. On code 1 the returned user, including address, is
 * stored, marked as logged in, and SelectCar is opened.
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

public class ConfirmOTPAndResetPassword extends AppCompatActivity implements View.OnClickListener {
    /**
     * uMobile, uNewPwd and OTP are written in onClick and read by changepasswdAsyncTask on its
     * worker thread; uMobile is replaced by the server's value after success.
     */
    String uMobile,uNewPwd,OTP,uri;
    EditText etNewPwd,etOTP;
    Button btResetPwdFP,btResendOTP;
    /**
     * Filled only from the "user" object of a successful reset reply.
     */
    String uName,uID,uEmail,uRD,uAddress,uPassword; //UselocalStore values
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otpand_reset_password);
        // Created in onCreate so the reset task can store the logged-in user when it completes.
        userLocalStore = new UserLocalStore(this);
        btResetPwdFP=(Button)findViewById(R.id.btChangePWD);
        btResendOTP=(Button)findViewById(R.id.btrequestOTPAgainfp);
        etOTP=(EditText)findViewById(R.id.etOTP);
        etNewPwd=(EditText)findViewById(R.id.etnewPwd);

        btResendOTP.setOnClickListener(this);
        btResetPwdFP.setOnClickListener(this);
        btResendOTP.setOnClickListener(this);

        uMobile=getIntent().getStringExtra("mobile");
        uNewPwd=etNewPwd.getText().toString();
        OTP=etOTP.getText().toString();
        System.out.println(uMobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btChangePWD:
                // Both inputs are re-read on each click, since the background task sends these
                // fields and not task parameters.
                uNewPwd=etNewPwd.getText().toString();
                OTP=etOTP.getText().toString();
                // Passwords of 5 characters or fewer are rejected; "abcde" shows the toast and
                // "abcdef" is sent. The OTP field is not length-checked here.
                if (uNewPwd.length()<=5){
                    System.out.println("less than 6");
                    Toast.makeText(getApplicationContext(),"Password Should be 6 Characters Long",Toast.LENGTH_SHORT).show();
                }else {
                    System.out.println("greater than 6");
                    uri = Server.url("https://api.example/resetpassword");
                    // Only the URL is passed; mobile, password and otp come from the fields.
                    new changepasswdAsyncTask().execute(uri);
                }
                break;
            case R.id.btrequestOTPAgainfp:
                // Body built here and handed over as params[1]; if accumulate throws, it is sent
                // without the mobile key.
                JSONObject paramsBuild = new JSONObject();
                try {
                    paramsBuild.accumulate("mobile", uMobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String paramsRaw = paramsBuild.toString();
                uri = Server.url("https://api.example/verifyresend");
                new ResendOTPAsyncTask().execute(uri, paramsRaw);
                break;
        }
    }

    /**
     * Takes the URL in params[0] and a ready JSON body in params[1].
     */
    public class ResendOTPAsyncTask extends AsyncTask<String, Void, JSONObject>{
        ProgressDialog pDial;
        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(ConfirmOTPAndResetPassword.this,R.style.MyTheme);
            // Non-cancelable, so input is blocked until onPostExecute dismisses the dialog.
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject serverResponse = null;
            // A fresh client per request, shut down in the finally block whether the call succeeds
            // or throws.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept", "application/json");
                StringEntity se = new StringEntity(params[1], "UTF-8");
                post.setEntity(se);
                HttpResponse responsefromserer = client.execute(post);
                // Only a 200 reply is parsed; other statuses return null and reach the failure
                // toast.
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

            // Dismissed first so the spinner closes on both the null path and the parsed path.
            pDial.dismiss();
            // no response when the request failed: the user is told so
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A reply missing "code" or "msg" throws JSONException, which is caught and only
                // printed.
                int responseCode=(int)serverResponse.get("code");
                String responsemsg=(String) serverResponse.get("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends mobile, password and otp together in one JSON body built on the worker thread.
     */
    public class changepasswdAsyncTask extends AsyncTask<String,Void,JSONObject>{
        ProgressDialog pDial;
        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(ConfirmOTPAndResetPassword.this,R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject serverResponsePWDChange=null;
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept", "application/json");
                JSONObject paramsBuild = new JSONObject();
                paramsBuild.accumulate("mobile",uMobile);
                paramsBuild.accumulate("password",uNewPwd);
                paramsBuild.accumulate("otp",OTP);
                String paramsRaw=paramsBuild.toString();
                StringEntity se = new StringEntity(paramsRaw, "UTF-8");

                post.setEntity(se);
                HttpResponse responsefromserer = client.execute(post);
                // A status other than 200 leaves the result null, shown to the user as a failed
                // request.
                if (responsefromserer.getStatusLine().getStatusCode() == 200) {

                    HttpEntity serverOpEntity = responsefromserer.getEntity();
                    String serverOP = EntityUtils.toString(serverOpEntity);
                    serverResponsePWDChange = new JSONObject(serverOP);
                }
                return serverResponsePWDChange;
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
            // Any caught exception ends here, so every failure reaches onPostExecute as null.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject serverResponse) {

            // Closed before the null check so no outcome leaves the spinner up.
            pDial.dismiss();
            // no response when the request failed: the user is told so
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                int responseCode=(int)serverResponse.get("code");
                String responsemsg=(String) serverResponse.get("msg");
                // Code 1 is success, code 0 is treated as a wrong code, and any other code shows
                // the server's msg with a sign-up hint.
                if (responseCode==1){
                    JSONObject UserData = serverResponse.getJSONObject("user");
                    uName = UserData.get("name").toString();
                    uID = UserData.get("id").toString();
                    uEmail = UserData.get("email").toString();
                    uMobile = UserData.get("mobile").toString();
                    uRD = UserData.get("remember_digest").toString();
                    // Unlike registration, the reply's "user" object must also contain "address";
                    // any missing key is caught as JSONException and nothing is stored.
                    uAddress = UserData.get("address").toString();
                    uPassword ="a";
                    User loggedInUser = new User(uName, uMobile, uPassword, uAddress, uEmail, uRD, uID);
                    // User data is stored first, then the logged-in flag is set.
                    userLocalStore.storeUserData(loggedInUser);
                    userLocalStore.setUSerLoggedin(true);
                    Toast.makeText(getApplicationContext(),responsemsg,Toast.LENGTH_SHORT).show();
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SelectCar in
                    // the task, and finish removes this screen.
                    startActivity(new Intent(getApplicationContext(),SelectCar.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }else if (responseCode==0){
                    // The server's msg is not shown for code 0; a fixed OTP message is shown
                    // instead.
                    Toast.makeText(getApplicationContext(),"Please Check OTP",Toast.LENGTH_SHORT).show();
                } else{
                    // The hint is appended with no separator, so a msg of "Not found" displays as
                    // "Not foundPlease SignUP".
                    Toast.makeText(getApplicationContext(),responsemsg+"Please SignUP",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
