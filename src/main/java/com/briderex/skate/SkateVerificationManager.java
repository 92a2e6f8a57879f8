/*
 * Checks an in-app purchase against a remote server on whatever thread runs it. run posts the
 * signed purchase data and its signature, expects a JSON reply whose "response" equals the MD5 hex
 * of the product id, and posts either the success or the error runnable through the given view.
 * The serverVerify flag can turn verification off, and test purchases skip it.
 */
package com.briderex.skate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.security.MessageDigest;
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

public class SkateVerificationManager implements Runnable {
	private static final String iabServer = "http://203.0.113.10:8080/iab/verify";

	/**
	 * Static switch shared by all instances; false makes every run report success without a
	 * network call.
	 */
	public static boolean serverVerify = true;
	private String	mSignedData;
	private String	mSignature;
	private Runnable mSuccessRunnable = null;
	private Runnable mErrorRunnable = null;
	private SkateView mView = null;
	private String	mProductId;
	
	public SkateVerificationManager(String signedData, String signature, String productId, SkateView view, Runnable successRunnable, Runnable errorRunnable) {
		mView = view;
		mSuccessRunnable = successRunnable;
		mErrorRunnable = errorRunnable;
		mSignedData = signedData;
		mSignature = signature;
		mProductId = productId;
	}
	
    /**
     * Lowercase hex of the MD5 digest of the UTF-8 product id, two digits per byte, so always 32
     * characters; e.g. byte 0x0a gives "a", which %2s pads to " a" and the replace turns into
     * "0a".
     */
    static String calculateSignature(String productId) throws Exception{
    	byte[] dataBytes = productId.getBytes("UTF-8");
    	
    	byte[] digest = MessageDigest.getInstance("MD5").digest(dataBytes);
    	
    	StringBuffer buffer = new StringBuffer();
    	for (int i = 0; i != digest.length; i++)
    	{
    		int	value = digest[i] & 0xff;
    		String s = String.format("%2s", Integer.toHexString(value)).replace(' ', '0');

    		buffer.append(s);
    	}

    	return buffer.toString();
    }
    
	public void run(){
		try{
			// "android.test.purchased" is Google Play's reserved test product id, so ids
			// containing it succeed without asking the server.
			if(serverVerify == false || mProductId.contains("android.test.purchased")){
				if(mSuccessRunnable != null){
					mView.post(mSuccessRunnable);
				}
				return;
			}
			
			System.out.println("IAB verification started (productId: " + mProductId + ")");
			
			HttpParams		httpParameters = new BasicHttpParams();
			// Both connecting and waiting for data give up after 15000 ms; the resulting exception
			// leads to the error runnable.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		    String url = getIABServer();
		    HttpPost request = new HttpPost(url);
		    
			List<NameValuePair> nvp = new ArrayList<NameValuePair>(4);
			// Only the signature and the signed data are sent; the product id stays local and is
			// used to check the reply.
			nvp.add(new BasicNameValuePair("signature", mSignature));
			nvp.add(new BasicNameValuePair("signedData", mSignedData));

		    request.setEntity(new UrlEncodedFormEntity(nvp));
			
			HttpResponse result = client.execute(request);
		    HttpEntity entity = result.getEntity();
		    
		    InputStreamReader reader = new InputStreamReader(entity.getContent());
		    JsonObject obj = new JsonParser().parse(reader).getAsJsonObject();
		    
		    // A reply without "error" must carry "response"; if it is missing the call throws and,
		    // like any other failure, ends at the error runnable.
		    if(obj.get("error") == null){
		    	String response = obj.get("response").getAsString();
		    	String checkSignature = calculateSignature(mProductId);

			    if(response.equals(checkSignature)){
					if(mSuccessRunnable != null){
						mView.post(mSuccessRunnable);
					}
					// The early return keeps the error runnable from also being posted.
					return;
				} else {
					System.out.println("IAB verification failed from server: " + response + ", expected: " + checkSignature);
				}
		    }
		    else {
		    	System.out.println("IAB verification error from server");
		    }
		}
		catch(Exception e){
			System.out.println("SkateVerificationManager exception " + e);
			e.printStackTrace();
		}
		
		// Reached on a server error, a mismatch or an exception; with a null error runnable,
		// failures are silent.
		if(mErrorRunnable != null){
			mView.post(mErrorRunnable);
		}
	}
	
	private String getIABServer(){
        return configuredServer(iabServer);
	}

	// The game's server: the given address, unless the "skate.iabServer" setting (a base URL) points elsewhere.
	static String configuredServer(String url){
		String base = System.getProperty("skate.iabServer");
		// Only the path of the given address is kept and appended to the base, so its host and
		// port are replaced.
		return base == null ? url : base + java.net.URI.create(url).getPath();
	}
}
