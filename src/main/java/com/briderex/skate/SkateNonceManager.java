/*
 * Fetches or clears a shared nonce, working as a Runnable. GET_NONCE posts a form to the
 * verification server, reads a JSON reply, stores its "nonce" in the static sNonce, then posts the
 * success or error runnable to mView. When SkateVerificationManager.serverVerify is off, it skips
 * the network and reports success at once. REMOVE_NONCE only resets sNonce to 0 and posts nothing.
 * getNonce blocks on the network, so run must not be called on the UI thread.
 */
package com.briderex.skate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class SkateNonceManager implements Runnable
{
    private final static String iabServer =
            "http://203.0.113.10:8080/iab/iab/IAB_Skate";

	// The actions this manager can perform.
    public static enum Action { GET_NONCE, REMOVE_NONCE };
    
    /**
     * Shared by all instances; it is 0 until a nonce is received and again after removeNonce.
     */
    public static Long sNonce = new Long(0);

    private Action mAction = Action.GET_NONCE;
    private Runnable mSuccessRunnable = null;
    private Runnable mErrorRunnable = null;
    private SkateView mView = null;
    
	
    SkateNonceManager(Action anAction, SkateView aView,
                      Runnable successRunnable, Runnable errorRunnable)
    {
        mView = aView;
        mSuccessRunnable = successRunnable;
        mErrorRunnable = errorRunnable;
        mAction = anAction;
    }

    private void getNonce()
    {
    	try
    	{
            System.out.println("getNonce request started");

            HttpParams httpParameters = new BasicHttpParams();
            // The connect and read timeouts are both 15 000 ms; a stalled server ends in an
            // exception and takes the error path.
            int timeoutMilliseconds = 15*1000;
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMilliseconds);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutMilliseconds);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(getIABServer());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair(
                    "getnonce",
                    "1"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            InputStreamReader inputStreamReader =
                    new InputStreamReader(entity.getContent());
            JsonObject json =
                    new JsonParser().parse(inputStreamReader).getAsJsonObject();

            // A reply with an "error" key goes to the error runnable. So does one without "nonce",
            // because getAsLong on the null element throws and the catch takes over.
            if (json.get("error") == null)
            {
                JsonElement nonce = json.get("nonce");
                sNonce = nonce.getAsLong();
                System.out.println("Received nonce: " + sNonce.toString());

                if (mSuccessRunnable != null) {
                    // Runnables are posted to the view so they run on its UI thread, not on the
                    // thread running this code.
                    mView.post(mSuccessRunnable);
                }
                // Returning here skips the error post below; every other exit posts the error
                // runnable once, if one was given.
                return;
            }
            else {
                System.out.println("Nonce error from server");
            }
    	}
    	catch(Exception e)
    	{    		
    		System.out.println("SkateNonceManager exception " + e);
    		e.printStackTrace();
    	}
        if (mErrorRunnable != null) {
            mView.post(mErrorRunnable);
        }
    }
    
    public static void removeNonce()
    {
    	sNonce = new Long(0);
    }
    
    public void run()
    {
    	if (mAction == Action.GET_NONCE)
		{
    		// Without server verification, no request is made and success is posted as if a nonce
    		// had arrived; sNonce is left unchanged.
    		if (SkateVerificationManager.serverVerify)
    		{
            	getNonce();
    		}
    		else
    		{
    			if (mSuccessRunnable != null)
    			{
    				mView.post(mSuccessRunnable);
    			}
    		}
		}
		else if (mAction == Action.REMOVE_NONCE)
		{
			removeNonce();
		}
    }
	
    private String     getIABServer()
    {
        // The fixed address goes through SkateVerificationManager.configuredServer, whose result
        // is the URL actually posted to.
        return SkateVerificationManager.configuredServer(iabServer);
    }	
}
