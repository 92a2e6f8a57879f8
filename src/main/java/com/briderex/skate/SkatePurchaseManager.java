/*
 * Purchase contract the game talks to. Lifecycle hooks and activity results are forwarded to it,
 * buy and restore clicks start store work, and the sku getters supply the price, title,
 * description and currency amount for the shop UI.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public interface SkatePurchaseManager
{
	public void initializeBilling(Activity activity);
    public void onStart();
	public void onStop();
	public void onDestroy();
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public void onClickRestore();

    public Dialog createIAPDialog(Context ctx);
    public void prepareIAPDialog(Context ctx, Dialog dlg);

	public void onClickBuy(String product_id);
	public void onClickConfirm();
	public int getSkuCount();
	public String getVirtualCurrencyQuantity(String sku);
	public String getSkuPrice(String sku);
	public String getSkuTitle(String sku);
	public String getSkuDescription(String sku);
}
