/*
 * Runs on a worker thread. It posts the user id, token and SKU as a form to the verification
 * server with 15-second connect and read timeouts and parses the JSON reply. It accepts only when
 * the reply has no error field and its response equals SkateVerificationManager's signature for
 * the SKU. Exactly one of the two callbacks is then posted to the main looper.
 */
package com.briderex.skate;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// Verifies an Amazon receipt with the game's server: the server confirms with the MD5 hex of the SKU,
// as it does for Google Play purchases (see SkateVerificationManager).
public class SkateAmazonVerificationManager implements Runnable {
	private static final String iabServer = "http://203.0.113.10:8080/iab/amazon/verify";

	private String	mUserId;
	private String	mPurchaseToken;
	private String	mSku;
	private Runnable mVerifiedRunnable;
	private Runnable mFailedRunnable;

	// userId and purchaseToken come URL-encoded.
	public SkateAmazonVerificationManager(String userId, String purchaseToken, String sku, Runnable verifiedRunnable, Runnable failedRunnable) {
		mUserId = userId;
		mPurchaseToken = purchaseToken;
		mSku = sku;
		mVerifiedRunnable = verifiedRunnable;
		mFailedRunnable = failedRunnable;
	}

	public void run() {
		// Starts as failure, so every path that does not reach acceptance, exceptions included,
		// posts the failed runnable.
		Runnable result = mFailedRunnable;
		try {
			System.out.println("Amazon verification started (sku: " + mSku + ")");

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost request = new HttpPost(getIABServer());

			// The id and token are inserted as given, already encoded; only the SKU is encoded
			// here, as UTF-8.
			StringEntity form = new StringEntity("userId=" + mUserId + "&purchaseToken=" + mPurchaseToken
					+ "&sku=" + URLEncoder.encode(mSku, "UTF-8"));
			form.setContentType("application/x-www-form-urlencoded");
			request.setEntity(form);

			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			JsonObject obj = new JsonParser().parse(new InputStreamReader(entity.getContent())).getAsJsonObject();

			// A reply with no response field makes get return null, and the resulting exception is
			// caught as a failure.
			if (obj.get("error") == null && obj.get("response").getAsString().equals(SkateVerificationManager.calculateSignature(mSku))) {
				result = mVerifiedRunnable;
			} else {
				System.out.println("Amazon verification refused by server: " + obj);
			}
		}
		catch (Exception e) {
			System.out.println("SkateAmazonVerificationManager exception " + e);
		}
		// Posting after the try gives one callback on the main thread, whatever happened above.
		new Handler(Looper.getMainLooper()).post(result);
	}

	private String getIABServer() {
		// Hands the built-in address to SkateVerificationManager.configuredServer and uses the
		// address it returns.
		return SkateVerificationManager.configuredServer(iabServer);
	}
}
