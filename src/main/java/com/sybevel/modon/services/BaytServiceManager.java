/*
 * Sends one GET or POST to the job-site API on a worker thread, keeps the status code and body,
 * then on the UI thread turns that status into success or failure. On success it updates the
 * shared AppModel state according to the request code and calls back the activity that started the
 * task. Every task uses one static HTTP client, so session cookies carry over from one request to
 * the next. doInBackground fills the request fields from its arguments, and onPostExecute relies
 * on them. On a 401, this task is parked in AppModel.redirectServiceRequest so that a later
 * successful login (request code 0) can send it again.
 */
package com.sybevel.modon.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.employer.AlertBox;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVItems;
import com.sybevel.modon.model.CVs;
import com.sybevel.modon.model.Countries;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.model.Regions;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.Login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments are positional: a URL path, an Integer request code, an Activity that also
 * implements IHttpRequester, the method string, and a HashMap of form fields or null. The Boolean
 * result from doInBackground is only a first guess, and onPostExecute overrides it for the status
 * codes it knows.
 */
public class BaytServiceManager extends AsyncTask<Object, Void, Boolean>{
   
	private static final String TAG = "BayServiceManager";
	/**
	 * Built once when the class loads and shared by every task, so the cookie store holds one
	 * session for the whole app.
	 */
	private static final DefaultHttpClient httpclient = getNewHttpClient();
	public DefaultHttpClient getClient() {
		return httpclient;
	}
	
	/**
	 * Builds a client that speaks HTTP/1.1 with a UTF-8 content charset and sends http on port 80
	 * and https on port 443 through BaytSSLSocketFactory. Any exception while building it falls
	 * back to a stock DefaultHttpClient with its default setup.
	 */
	private static DefaultHttpClient getNewHttpClient() {
		DefaultHttpClient client;
		
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) sets up an empty store. A store that was never loaded throws when
			// used.
			trustStore.load(null, null);
			
			SSLSocketFactory sf = new BaytSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			HttpParams params = new BasicHttpParams();
			
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			
			// A thread-safe manager is needed because several AsyncTasks can run requests on this
			// one client at the same time.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			
			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		
		return client;
	}
	
	/**
	 * Created on the UI thread from inside doInBackground and dismissed in onPostExecute. It stays
	 * null if showProgress is false or the activity was finishing.
	 */
	private ProgressDialog progressDialog;
	
	public final String GET = "GET";
	public final String POST = "POST";
	public String progressMsg = "";
	public final int CONTENT_TYPE_URL_ENCODED = 0;
	public final int CONTENT_TYPE_TEXT_XML = 1;
	public int RESPONSE_BYTES = 0;
	public int RESPONSE_INPUT_STREAM = 1;
	
	private String requestUrl;
	private int requestCode;
	/**
	 * Starts empty and is only filled when the status is 200, 201 or 400, so other outcomes log
	 * and pass "".
	 */
	private String responseString = "";
	Activity instance;
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};
	
	private String requestMethod;
	/**
	 * When true, every request gets the partner cookie and no request gets the X-Forwarded-Proto
	 * header.
	 */
	public boolean is_development = false;
	private HashMap<String,String> postValues;
	/**
	 * Set from the same argument as instance, so the activity passed in must implement
	 * IHttpRequester, or the cast throws.
	 */
	IHttpRequester iRequester = null;
	/**
	 * Stays 0 when no response arrived, for example when offline or when execute throws.
	 * onPostExecute reads 0 as "no response".
	 */
	private int responseCode;
	/**
	 * Controls both the progress dialog and the connection toasts shown in onPostExecute.
	 */
	public boolean showProgress = true;
	   
  
  
    /*
     * Tasks to perform in the background of server requests
     * */
    @Override protected Boolean doInBackground(Object... argList) {
        // An UnknownHostException leaves this true, but responseCode is then still 0, and
        // onPostExecute forces the result to false.
        boolean returnflag = true;
        String domain = "";
        if(is_development) {
        	domain = ".bayt.com";
        } else {
        	domain = ".bayt.com";
        }
        // A wrong type at any position throws ClassCastException before any request is made.
        String url = (String)argList[0];
        int request_code = (Integer)argList[1];
        instance = (Activity)argList[2];
        iRequester = (IHttpRequester)argList[2];
        requestMethod = (String)argList[3];
        HashMap<String,String> values = (HashMap<String,String>)argList[4];
        // Kept in fields so that onPostExecute, and a later replay through redirectServiceRequest,
        // can rebuild the same request.
        postValues = values;
        requestCode = request_code;
        requestUrl = url;
        
        DefaultHttpClient client = this.getClient();
        
        // The dialog has to be created on the UI thread. The posted runnable may run after the
        // request has started, or not before onPostExecute at all.
        instance.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	 if(!instance.isFinishing()){
	        		if( showProgress) {
	        			progressDialog = ProgressDialog.show(instance, "", "", false, true);
	        		}
	        	 }
	        }
        });
        // Returns before any network call, so responseCode stays 0. The dialog already posted is
        // still dismissed in onPostExecute.
        if(!isNetworkAvailable()){
        	return false;
        }

        url = prepareURL(url);
        
        System.out.println("doInBackground called url " + url);
        try{
        	System.out.println("Initial set of cookies:");
        	String userLocale = "";
        	// Reads the locale cookie the server set earlier, so it can be echoed in the
        	// user-prefs cookie. If there are several, the last match wins.
        	List<Cookie> cookies = client.getCookieStore().getCookies();
        	for(int i=0; i< cookies.size(); i++) {
        		if(cookies.get(i).getName().equalsIgnoreCase("user-prefs-locale")) {
        			userLocale = cookies.get(i).getValue();
        		}
        	}
        	// The leading-dot domain sends these cookies to subdomains too. Adding a cookie with
        	// the same name, domain and path replaces the stored one, so repeated requests do not
        	// pile up copies.
        	BasicClientCookie langCookie = new BasicClientCookie("user-prefs-lang", AppModel.getAppModel().preferredLanguage);
        	langCookie.setVersion(0);
			langCookie.setDomain(domain);
			langCookie.setPath("/");
			
			client.getCookieStore().addCookie(langCookie);
        	
        	BasicClientCookie TestCookie = new BasicClientCookie("test_debug", "kcompute");
        	TestCookie.setVersion(0);
			TestCookie.setDomain(domain);
			TestCookie.setPath("/");
			
			client.getCookieStore().addCookie(TestCookie);
			
			// For example, a stored locale of "ae" and preferred language "en" give "locale ae
			// lang {} en". With no locale cookie, the value becomes "locale  lang {} en".
			BasicClientCookie localeCookie = new BasicClientCookie("user-prefs", "locale " + userLocale + " lang {} " + AppModel.getAppModel().preferredLanguage);
			localeCookie.setVersion(0);
			localeCookie.setDomain(domain);
			localeCookie.setPath("/");
			
			client.getCookieStore().addCookie(localeCookie);
			
			//flag requests with codes 0 and 2 as 'modon' partner
			if( (requestCode == 0) || (requestCode == 2) ) {
				BasicClientCookie bccCookie = new BasicClientCookie("site_partner_codename_override", "modon");
				bccCookie.setVersion(0);
				bccCookie.setDomain(domain);
				bccCookie.setPath("/");
				
				client.getCookieStore().addCookie(bccCookie);
			}
			
			// for developments enable partner tag
			if(is_development) {
				BasicClientCookie bccCookie = new BasicClientCookie("site_partner_codename_override", "modon");
				bccCookie.setVersion(0);
				bccCookie.setDomain(domain);
				bccCookie.setPath("/");
				
				client.getCookieStore().addCookie(bccCookie);
			}
			
			// Re-reads the store so the log shows the cookies that will actually be sent. Only the
			// names are logged.
			cookies = client.getCookieStore().getCookies();

			if (cookies.isEmpty())
			{
				Log.v("Cookies", "None");
			} else {
				for (int i = 0; i < cookies.size(); i++) {
					Log.v("Cookies", "- " + cookies.get(i).getName());
				}
			}
        	
        	HttpResponse response;
            // The comparison is case-sensitive, so any method string other than exactly "GET" is
            // sent as a POST.
            if(requestMethod.equals(GET)){
            	HttpGet httpGet=new HttpGet(url); //Create the get request with the url/host
            	
            	if(!is_development){
            		httpGet.addHeader("X-Forwarded-Proto", "https");
            	}
            	
            	response=client.execute(httpGet);
            }else{
            	HttpPost httpPost=new HttpPost(url);
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            
	            // With null values the POST is sent with no body at all.
	            if(values != null){
		            for(Map.Entry<String,String> e : values.entrySet())
		            {
		                nameValuePairs.add(new BasicNameValuePair(e.getKey(),e.getValue()));
		            }
		            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	            }
	            if(!is_development){
            		httpPost.addHeader("X-Forwarded-Proto", "https");
            	}
	            response=client.execute(httpPost);
            }
            
            // Saved before the body is read, so an IOException while reading still leaves the real
            // status for onPostExecute.
            responseCode = response.getStatusLine().getStatusCode();
            
            System.out.println("----------------------------------------");
            System.out.println(response.getStatusLine());
            System.out.println(response.getStatusLine().getStatusCode());
            
            Header[] headers = response.getAllHeaders();
            for (int i = 0; i < headers.length; i++) {
                System.out.println(headers[i].getName());
            }
            
            // A 400 counts as readable so its error JSON reaches onPostExecute. For 204, 401, 404
            // and every other status the body is discarded.
            if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 201 ){
                returnflag = true;
            }
            else{
                returnflag = false;
            }
            
            StringBuilder str = new StringBuilder();
            if(returnflag){
                // Lines are joined with no separator, so line breaks never reach the parser. If a
                // 200 response has no entity, getEntity() is null, and the NullPointerException
                // catch below makes the result false.
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
            
                String line;
                while ((line = rd.readLine()) != null) { 
                	str.append(line);
                } 
            } else if(response.getEntity() != null) {
            	// an unread answer keeps its pooled connection, and the pool holds only two
            	response.getEntity().consumeContent();
            }
            // Becomes "" whenever the body was not read.
            responseString =  str.toString();
        }catch(UnknownHostException ex)
        {
        	
        	System.out.println("BayServiceManager UnknownHostException ");
            ex.printStackTrace();
        }catch(IOException e)
        {
        	System.out.println("BayServiceManager responseCode " + responseCode);
            e.printStackTrace();
            // responseCode keeps whatever status was saved before the failure, possibly 0.
            returnflag=false;
        }
        catch(NullPointerException npe){
        	returnflag=false;
        	
        }
        catch(IndexOutOfBoundsException e)
        {
            returnflag=false;
        }
        
        return returnflag;
    }
    
	/**
	 * Patches near-JSON text before parsing. For example, [{"a":1},] becomes [{"a":1}], and
	 * {"a":1} {"b":2} becomes {"a":1} , {"b":2}. Newlines and tabs are stripped everywhere,
	 * including inside string values.
	 */
	public String fixJsonResult(String json)
	{
		json = json.replace("} {","} , {");
		json = json.replace("\n","");
		json = json.replace("\r","");
		json = json.replace("\t","");
		json = json.replace("},]","}]");
		json = json.replace(",}","}");
		json = json.replace(", }","}");
		json = json.replace("],]","]]");
		json = json.replace("\\/", "/");
		return json;
	}
    
    // check the network availability
    private boolean isNetworkAvailable() {
		// Uses instance, so it can only run after doInBackground has set that field. onPostExecute
		// calls it again, so connectivity is checked a second time when the task finishes.
		ConnectivityManager cm = (ConnectivityManager)instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		//Set the network type to listen to: ConnectivityManager.TYPE_MOBILE or ConnectivityManager.TYPE_WIFI
		cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

		//Getting the current network
		NetworkInfo networkInfo =
				cm.getActiveNetworkInfo();

		// Reports true only for an active network that is connected. No active network gives null,
		// which counts as offline.
		if (networkInfo != null && networkInfo.isConnected()){
			return true;
		}else{
			return false;
		}
	}
    
    @Override
	protected void onPostExecute(Boolean result) {
    	// Runs on the UI thread after doInBackground, so it can touch views and start activities.
    	Log.d("json response", responseString);
    	if( showProgress ) {
    		try
    		{	
    			// Any exception, such as progressDialog still being null because the posted
    			// runnable never ran, is ignored.
    			if (progressDialog.isShowing())
    				progressDialog.dismiss();
    		}catch(Exception ex)
    		{}
    	}
		
    	// If the device is offline now, this reports failure with the current responseCode, often
    	// 0, and skips all parsing.
    	if(showProgress && !isNetworkAvailable()) {
    		Toast.makeText(instance.getBaseContext(), "Connection Failure!!", Toast.LENGTH_LONG).show();
    		//invoke request failure
    		iRequester.onRequestFailure(responseCode, requestCode);
    	} else {
    		// Known codes replace the background result. Any other code, such as 500, keeps the
    		// background value, which is false because only 200, 201 and 400 return true there.
    		switch( responseCode ) {
    		case 0: // no response received
    			result = false;
    			if( showProgress ) {
    				Toast.makeText(instance.getBaseContext(), "Unable to get response from server.  Please try again.", Toast.LENGTH_LONG).show();
    			}
    			break;
    		case 200: //HTTP_OK
    		case 201: //HTTP_CREATED
    			result = true;
    			break;
    		case 204: //HTTP_NO_CONTENT
    			result = true;
    			// Request code 17 treats 204 as a failure instead of a success.
    			if(requestCode == 17) {
    				// apply to a job unsuccessful
    				result = false;
    				Toast.makeText(instance.getBaseContext(), "Unable to apply for this job.  Please try again later!", Toast.LENGTH_LONG).show();
    			}
    			break;
    		case 400:
    			result = false;
    			// no alert box on the login screen, nor on a screen that was left
    			if( !(instance instanceof Login) && !instance.isFinishing() ) {
    				String response_message;
    				JSONObject msgObj;
    				try 
    				{
    					// The body is expected to look like {"errorMessage": "..."}. If it is not
    					// JSON, the raw body text is shown instead.
    					msgObj  = new JSONObject(responseString);
    					response_message = msgObj.getString("errorMessage");
    				} 
    				catch (JSONException e) 
    				{
    					Log.d("mydebug", "Error Parsing 400 Bad Request");
    					e.printStackTrace();
    					response_message = responseString;
    				}
    				
    				AlertBox ab = new AlertBox(instance);
    				ab.showAlertBox(response_message);
    			}
    			break;
    		case 401:
    			result = false;
    			// only show the "unable to login" if the error came from the login request itself
    			// otherwise, try relogging in with the stored credentials
    			
                int loginRetryCount= AppModel.getAppModel().loginRetryCount;
    			// Code 0 is the login request itself, so a 401 there means bad credentials and no
    			// retry is made.
    			if(requestCode == 0) {
    				Toast.makeText(instance.getBaseContext(), "Unable to login.  Please check your user name and password and try again.", 
        					   Toast.LENGTH_LONG).show();
    			}else{
    				// Parks this task so that the next successful code 0 response replays it
    				// through BaytRequestManager.redirectRequest.
    				AppModel.getAppModel().redirectServiceRequest = this;
	    	        // When the count is 0 or lower, it tries the stored username and password
	    	        // first, then a stored Facebook token, then the Login screen. Above that, it
	    	        // goes straight to the Login screen.
	    	        if(loginRetryCount < 1) {
	    	        	// first, try to sign in again with the stored credentials
	    	        	// only prompt for user login credentials if that is not possible
	    		       	 
	    		       	SharedPreferences prefs = new ObscuredSharedPreferences(instance, 
	    		       	        instance.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
	    		       	// The empty defaults make the check below fail when nothing was stored.
	    		       	String username = prefs.getString("username", "");
	    		       	String password = prefs.getString("password", "");
	    		       	
	    		       	// The token and expiry are restored first so that isSessionValid checks
	    		       	// the stored session. The expiry is 0 when it was never saved.
	    		       	AppModel.getAppModel().facebook.setAccessToken(prefs.getString("FBAccessTokenKey", null));
	    		       	AppModel.getAppModel().facebook.setAccessExpires(prefs.getLong("FBExpirationDateKey", 0));
	    		       	
	    		       	if((username != null) && !username.isEmpty() && (password != null) && !password.isEmpty()) {
	    		       		// sign in with previously entered credentials
	    		       		BaytRequestManager.signInWithUserCredentials(iRequester, 
		    		       		     username, 
		    		       		     password, false);
	       		       	} else {
	       		       		if(AppModel.getAppModel().facebook.isSessionValid()) {
	       		       			//sign in with the facebook information
	       		       			BaytRequestManager.signInWithFacebook(iRequester, false);
			    		       	
	       		       		} else {
	       		       			//sign in fails, then prompt for user to enter credentials
	       		       			Intent i=new Intent(instance, Login.class);
	       		       			instance.startActivity(i);
	       		       		}
	       		    	}
	    	        } else {
	    	        	//retry limit reached
	       		       	Intent i=new Intent(instance, Login.class);
	       		       	instance.startActivity(i);
	       		    }
    			}
    			
    			break;
    		case 404:
    			result = false;
    			break;
    		default:
    			break;

    		}
    		// don't process any of the subsequent requests if it failed
    		if(result){
    			// load all json objects
        		responseString = fixJsonResult(responseString);	      
        		
        		try 		{	
        			// The body must be a JSON object. A JSONException only ends the switch early,
        			// and onRequestSuccess still runs. For example, a 204 with an empty body
        			// parses "", fails, and still reports success with "".
        			final JSONObject jsonObj  = new JSONObject(responseString);
        			
        			// Each case writes to the AppModel singleton or to static screen state before
        			// the callback sees the response.
        			switch(requestCode){
        			case 0: {
	        				Home.setUserLoggedIn(true);
	        				//redirect the current service request to the original destination
	        				BaytServiceManager redirectRequest = AppModel.getAppModel().redirectServiceRequest;
	        				// Replays the request that failed with 401, using the URL, code,
	        				// activity, method and values stored on it.
	        				if( redirectRequest != null ) {
	        					BaytRequestManager.redirectRequest(redirectRequest.requestUrl, redirectRequest.requestCode,
	        						redirectRequest.instance, redirectRequest.requestMethod, redirectRequest.postValues);
	        				}
	        				
	        				AppModel.getAppModel().redirectServiceRequest = null;
	        				AppModel.getAppModel().loginRetryCount = 0;
	        				
		        			// getJSONObject throws if loginInfo is missing. That skips the rest of
		        			// this case, but not the callback.
		        			JSONObject loginInfo = jsonObj.getJSONObject("loginInfo");
		        			if( loginInfo.has("previousLoginTime") )
		        				Login.previousLoginTime = loginInfo.getString("previousLoginTime");
		        			
		        			/* public profile status */
		        			if( !jsonObj.isNull("publicProfileStatus") ) {
		        				// The value must equal 1 as an int. A value of 2 gives false here,
		        				// but true in case 26.
		        				AppModel.getAppModel().publicProfileStatus = (jsonObj.getInt("publicProfileStatus")==1);	        			
		        			} else {
		        				AppModel.getAppModel().publicProfileStatus = false;
		        			}
		        			
		        			/* populate the user identity data */
		        			if( !jsonObj.isNull("userInfo") ) {
		        				JSONObject status_data = jsonObj.getJSONObject("userInfo");
		        				HashMap<String,String> userIdentity = new HashMap<String,String>();
		        				// Copies only the keys that the userInfo object actually has.
		        				if(status_data.optString("publicProfileStatus", null)!= null) {
		        					userIdentity.put("publicProfileStatus", status_data.getString("publicProfileStatus"));
		        				}
		        				if(status_data.optString("userType", null)!= null) {
		        					userIdentity.put("userType", status_data.getString("userType"));
		        				}
		        				if(status_data.optString("approvalStatus", null)!= null) {
		        					userIdentity.put("approvalStatus", status_data.getString("approvalStatus"));
		        				}
		        				AppModel.getAppModel().userIdentity = userIdentity;
		        				
		        				//Set Employee type
		        				Home.setEmployeeType("emp".equals(status_data.optString("userType", null)));
		        			}
		        			
	        				break;
	        			}
	        			case 26:
	        				if( !jsonObj.isNull("publicProfileStatus") ) {
	        					// Any value other than the string "0" counts as public. For
	        					// example, "2" gives true.
	        					AppModel.getAppModel().publicProfileStatus = !(jsonObj.getString("publicProfileStatus").equals("0"));
	        				} else {
	        					AppModel.getAppModel().publicProfileStatus = false;
	        				}
	        				break;
	        			
	        			case 5:
	        				JSONArray myCVs = jsonObj.getJSONArray("CVs");
	        				// The list is replaced, not merged. Entries with cvID 0 are dropped,
	        				// so three entries with one zero ID leave two CVs.
	        				AppModel.getAppModel().myCVs = new ArrayList<CVs>();
	        				for(int i=0; i<myCVs.length(); i++){
	   
	        					CVs cv = new CVs(myCVs.getJSONObject(i));
	        					if(cv.cvID!=0) AppModel.getAppModel().myCVs.add(cv);
	        				}
	        				break;
	        			
	        			case 3:
	        				ArrayList<Regions> newRegions = new ArrayList<Regions>();
	        				// getJSONArray throws instead of returning null, so a missing
	        				// "regions" key ends the case through JSONException.
	        				if(jsonObj.getJSONArray("regions") != null)  {
		        				JSONArray regions = jsonObj.getJSONArray("regions");
		        				
		        				// now populate the regions array
		        				for(int i=0; i<regions.length(); i++){
		        					newRegions.add(new Regions(regions.getJSONObject(i)));
		        				}
	        				}
	        				// An empty array keeps the old regions and leaves the cache untouched.
	        				if(newRegions.size() > 0){
	        					AppModel.getAppModel().regions = newRegions;
	        					// Caches under request code 3, after the regions field has been
	        					// replaced.
	        					AppModel.getAppModel().setCacheObject(instance, requestCode);
	        				}
	        				break;
	        			case 4:
	            			if(jsonObj.getJSONArray("jobs") != null)  {
		        				JSONArray jobDetailArr = jsonObj.getJSONArray("jobs");
		        				// The first element of "jobs" is itself an array. Only its first
		        				// non-null entry is cached, keyed by jobID, and the rest are
		        				// ignored.
		        				jobDetailArr = jobDetailArr.getJSONArray(0);
		        				// cache the first non-null job
		        				for(int i=0; i<jobDetailArr.length(); i++)
		        				{
		        					if(!jobDetailArr.isNull(i))
		        					{
		        						Jobs jobDetail = new Jobs(jobDetailArr.getJSONObject(i));
		        						jobDetail.jobDescription = fixDescriptionText(jobDetail.jobDescription);
		        						AppModel.getAppModel().jobsCache.put(jobDetail.jobID, jobDetail);
		        						break;
		        					}
		        				}
	            			}
	        				break;
	        			case 27:
	            			AppModel.getAppModel().countries = new Countries(jsonObj);
	        				break;
	        			case 43:
	        				CVItems cvi = CVItems.getInstance();
	        				// CVItems gets the patched response text rather than the parsed
	        				// object.
	        				cvi.Load(responseString);
	        				break;
	        				
	        			// Works like code 0 but does not replay a parked request; it only clears
	        			// it. The employee type is only ever set to true here, never reset.
	        			case 100: {
	        				Home.setUserLoggedIn(true);

	        				AppModel.getAppModel().redirectServiceRequest = null;
	        				AppModel.getAppModel().loginRetryCount = 0;
	        				
		        			JSONObject EmploginInfo = jsonObj.getJSONObject("loginInfo");
		        			if( EmploginInfo.has("previousLoginTime") )
		        				Login.previousLoginTime = EmploginInfo.getString("previousLoginTime");
		        			
		        			/* public profile status */
		        			if( !jsonObj.isNull("publicProfileStatus") ) {
		        				AppModel.getAppModel().publicProfileStatus = (jsonObj.getInt("publicProfileStatus")==1);	        			
		        			} else {
		        				AppModel.getAppModel().publicProfileStatus = false;
		        			}
		        			
		        			/* populate the user identity data */
		        			if( !jsonObj.isNull("userInfo") ) {
		        				JSONObject status_data = jsonObj.getJSONObject("userInfo");
		        				HashMap<String,String> userIdentity = new HashMap<String,String>();
		        				if(status_data.optString("publicProfileStatus", null)!= null) {
		        					userIdentity.put("publicProfileStatus", status_data.getString("publicProfileStatus"));
		        				}
		        				if(status_data.optString("userType", null)!= null) {
		        					userIdentity.put("userType", status_data.getString("userType"));
		        				}
		        				if(status_data.optString("approvalStatus", null)!= null) {
		        					userIdentity.put("approvalStatus", status_data.getString("approvalStatus"));
		        				}
		        				AppModel.getAppModel().userIdentity = userIdentity;
		        				
		        				//Set Employee type
		        				if("emp".equals(status_data.optString("userType", null))) {
		        					Home.setEmployeeType(true);
		        				}
		        			}
		        			
	        				break;
	        			}
	        				
	        			default:
	        				break;
	        			}
        			}catch (JSONException e){
        				e.printStackTrace();
        				
        			}
        		
        		// invoke the process response on the registered class
        		iRequester.onRequestSuccess(responseString, requestCode);
    		} else {
    			// Failures pass the HTTP status, or 0 when no response arrived, along with the
    			// request code.
    			iRequester.onRequestFailure(responseCode, requestCode);
    		}
    		
    	}
	}
    

    public String prepareURL(String url)
    {
    	// The base comes from the modon.api system property, or the default shown here. The path
    	// is appended with no separator, so "/jobs" yields the base followed by /jobs.
    	return System.getProperty("modon.api", "https://api.bayt.com/m")+url;
    }
        

    /**
     * Undoes escaped sequences and turns line breaks into <br> for HTML display. For example, the
     * characters a\nb become a<br>b. The \r\n forms are replaced before the lone \n forms, so a
     * Windows line break yields one <br> and no stray \r.
     */
    public String fixDescriptionText(String obj)
	{
		obj = obj.replace("\\\"","\"");
		obj = obj.replace("\\\\","\\");
		obj = obj.replace("\\/","/");
		obj = obj.replace("\\r\\n","<br>");
		obj = obj.replace("\r\n","<br>");
		obj = obj.replace("\\n","<br>");
		obj = obj.replace("\n","<br>");
		obj = obj.replace("\\t","\t");
		obj = obj.replace("\t","\t");
		return obj;
	}
}
