/*
 * Holds settings shared by the app's screens and a few request helpers: the API base URL, fixed
 * user-facing messages and one Volley queue for the whole process. The instance methods form a
 * small request flow. setContext and setUrl come first; sendRequest then builds a
 * JsonObjectRequest, queues it and stores the reply through setResponse once it arrives.
 * FormRequest posts a prepared form body, and redirectActivity opens an activity by class name.
 */
package u.primecabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class CarsApi {
    //  Base URL
    protected String baseurl = System.getProperty("api.url", "http://api.example/api/");

    protected RequestQueue queue;
    protected Context context;
    protected JsonObjectRequest jsonObjectRequest;
    protected JSONObject response;
    protected String url;
    protected String domain_name = "Prime_Rides";
    protected String phone_no = "0000000000";
    protected String err_msg = "Please contact us for any problem. Thank you.";
    protected String voucher_error = "You can not use this voucher because order amount is less than discount amount.";
    protected String package_name;
    /**
     * Created once by requestQueue and then reused by every caller.
     */
    private static RequestQueue shared_queue;

    CarsApi(){

    }
    protected String getBaseUrl(){
        return baseurl;
    }

    protected void setUrl(String url_){
        url = url_;
    }

    protected String getUrl(){
        return url;
    }

    protected String getDomainName(){
        return domain_name;
    }

    protected String getErr_msg(){
        return err_msg;
    }

    public String getPackageName(){
        return package_name;
    }

    public String getVoucherError(){
        return voucher_error;
    }

    public String getPhoneNo(){
        return phone_no;
    }

    protected void setResponse(JSONObject obj){
        response = obj;
    }

    protected JSONObject getResponse(){
        return response;
    }

    protected void setContext(Context con){
        context = con;
    }

    protected Context getContext(){
        return context;
    }

    // One queue for the whole app: a queue made per request would leave its threads running
    static RequestQueue requestQueue(Context context){
        if(shared_queue == null){
            // Building it from the application context keeps the queue from holding on to
            // whichever activity asked first.
            shared_queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return shared_queue;
    }

    /**
     * getContext must already return a context, as setContext supplies, whenever the shared queue
     * has not been created yet.
     */
    protected void setRequestQueue(){
        queue = requestQueue(getContext());
    }

    protected void setRequestObject(JsonObjectRequest jsonObjReq){
        jsonObjectRequest = jsonObjReq;
    }

    protected JsonObjectRequest getRequestObject(){
        return jsonObjectRequest;
    }

    /**
     * Only the exact strings "POST" and "GET" send anything; any other value does nothing. The
     * reply is stored asynchronously, so getResponse called right after this returns the previous
     * response or null. A POST ignores a null reply, while a GET stores it. Failures show a toast
     * with the error text through getContext.
     */
    protected void sendRequest(String method){

        if(method.equals("POST")){
            JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response_) {

                    if(response_ != null){
                        setResponse(response_);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),error.toString(), Toast.LENGTH_LONG).show();
                }
            });

            setRequestObject(r);

            setRequestQueue();
            queue.add(r);
        }

        if(method.equals("GET")){
            JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response_) {
                    setResponse(response_);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),error.toString(), Toast.LENGTH_LONG).show();
                }
            });

            setRequestObject(r);

            setRequestQueue();
            queue.add(r);
        }
    }

    // A POST whose form values travel in its body, so that no log of URLs records them
    static class FormRequest extends JsonObjectRequest {
        private final String body;

        FormRequest(String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, null, listener, errorListener);
            this.body = body;
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }

        @Override
        public byte[] getBody() {
            // The body is sent exactly as given, so it must already be form-encoded; getBytes uses
            // the platform default charset, which is UTF-8 on Android and matches the content
            // type.
            return body.getBytes();
        }
    }

    /**
     * The target class name is package_name followed by activity_name; if no such class exists,
     * the exception is printed and nothing starts. FLAG_ACTIVITY_CLEAR_TOP brings back an existing
     * instance of the target in the task and clears the activities above it. The extra is added
     * only for a non-empty key. The context must be an Activity, since it is cast in order to
     * finish it.
     */
    protected void redirectActivity(Context activity,String activity_name,String key,String value){
        Class c;
        try {
            c = Class.forName(package_name+activity_name);
            Intent i = new Intent(activity, c);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(key != null && key.length() > 0){
                i.putExtra(key, value);
            }
            activity.startActivity(i);
            ((Activity)activity).finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
