/*
 * Activity that asks the IAP plugin whether an item was bought, then closes itself. onCreate gets
 * the application object, and initPlugin creates the plugin and sends the check. The answer
 * arrives in callback: a product with nonzero validity turns ads off and clears
 * AppStickerService.purchaseNeeded. An error, a result code other than 0000, or no such product
 * turns ads on and sets that flag. onDestroy exits the plugin and copies the app's ads flag back
 * into purchaseNeeded.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.pdu.Response;

import java.util.Iterator;

public class inappchk extends Activity {
	private com.skplanet.dev.guide.a.a_2 requestBuilder = new com.skplanet.dev.guide.a.a_2();
	private IapPlugin plugin;
	private startprogram app;
	Intent intent;
	private static String itemCode = "ITEM_CODE_PLACEHOLDER";
	private static String clientCode = "CLIENT_CODE_PLACEHOLDER";
	private int validity=0;

	private void initPlugin() {
		plugin = IapPlugin.getPlugin(this.getApplicationContext(), "release");
		requestPurchaseCheck();
	}

	// 구매 상품 확인을 요청한다.
	public boolean requestPurchaseCheck() {
		final String command = requestBuilder.c(itemCode, clientCode);
		plugin.sendCommandRequest(command, callback);
		return true;
	}

	// 구매 상품 확인 요청에 대한 응답 callback.
	private IapPlugin.AbsRequestCallback callback = new IapPlugin.AbsRequestCallback() {
		@Override
		public void onError(final String cmd, final String msg, final String arg) {
			app.setAdsEnabled(true);
			AppStickerService.purchaseNeeded=true;
			validity=0;
			finish();	
			}

		@Override
		protected void onResponse(final Response response) {
			// Products are scanned only for result code 0000, and the first one with nonzero
			// validity ends the scan.
			if ("0000".equals(response.result.code)) {
				final Iterator<Response.Product> iterator = response.result.product.iterator();
				while (iterator.hasNext()) {
					final Response.Product product = iterator.next();
					validity=product.validity;
					if(validity!=0){
						app.setAdsEnabled(false);
						AppStickerService.purchaseNeeded=false;
						finish();	
						return;	
					}
				}
			} 

			app.setAdsEnabled(true);
			AppStickerService.purchaseNeeded=true;
			validity=0;
			finish();	
		}
	};
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app must be set before initPlugin runs, because the callback calls setAdsEnabled on it.
		app = (startprogram) getApplicationContext();
		initPlugin();
		setContentView(R.layout.main);
	}
	@Override
	protected void onDestroy() {
		plugin.exit();
		AppStickerService.purchaseNeeded=app.isAdsEnabled();
		super.onDestroy();
	}
	@Override
	public void onStart (){
		
		super.onStart();

	}


}
