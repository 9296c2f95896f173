/*
 * Sends a JSON body by POST and returns the server's JSON reply. This is a reusable background
 * task that takes two parameters, the address and the already-serialized body. The result is the
 * parsed reply object, or null on a non-200 status or on any caught network, encoding or parse
 * failure.
 */
package quabemex.in.quabemex.SelectCarActivityHelper;

import android.os.AsyncTask;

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

/**
 * params[0] must be the address and params[1] the JSON text. The class defines no onPostExecute,
 * so the parsed object is simply the task's result.
 */
public class createVehicleAsync extends AsyncTask <String,Void,JSONObject> {

    @Override
    protected JSONObject doInBackground(String... params) {

        // Stays null unless a 200 reply parses, so null covers every failure path alike.
        JSONObject serverResponse = null;

        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(params[0]);
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept","application/json");

            // Sent as UTF-8, so non-ASCII characters in the body arrive as typed.
            StringEntity se = new StringEntity(params[1], "UTF-8");
            post.setEntity(se);


            HttpResponse responsefromserer = client.execute(post);

            int statusResp = responsefromserer.getStatusLine().getStatusCode();

            // Only a 200 reply is read. Other statuses leave the result null.
            if(statusResp == 200){

                HttpEntity serverOpEntity = responsefromserer.getEntity();
                String serverOP = EntityUtils.toString(serverOpEntity);

                // The reply must be a JSON object. An array or plain text throws JSONException and
                // leaves null.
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
            // Closes the connection on every path, including a non-200 reply whose body is unread.
            client.getConnectionManager().shutdown();
        }

        return serverResponse;

    }
}
