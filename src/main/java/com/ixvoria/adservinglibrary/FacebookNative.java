/*
 * Activity that shows a native ad full screen: onCreate hides the action bar, inflates the ad
 * layout, makes the exit button finish the activity, and adds the view rendered from nativeAd to
 * the ad container.
 */
package com.ixvoria.adservinglibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdView;

public class FacebookNative extends Activity
{
	/**
	 * Must be assigned before this activity is launched, because onCreate renders it.
	 */
	static public NativeAd nativeAd;
	Button exitButton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R$layout.nativeAdLayout);
		NativeAdLayout nativeAdLayout = findViewById(R$id.adContainerId);
		exitButton = (Button)findViewById(R$id.exitButtonId);
		exitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
		nativeAdLayout.addView(NativeAdView.render(this, nativeAd));
	}
}
