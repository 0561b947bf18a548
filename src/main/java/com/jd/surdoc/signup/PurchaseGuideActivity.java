/*
 * Shows the purchase_guide layout with two buttons. One calls ActionUtil.invinte with this
 * activity and then closes the screen; the other only closes it.
 */
package com.jd.surdoc.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.util.ActionUtil;

/**
 * The purchase guide that the purchase notification opens: its title and text, and a way to the
 * purchase page.
 */
public class PurchaseGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_guide);

		Button purchase = (Button) findViewById(R.id.purchase_guide_button);
		purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionUtil.invinte(PurchaseGuideActivity.this);
				// The guide finishes right after ActionUtil.invinte returns, so going back does
				// not return to it.
				finish();
			}
		});

		Button close = (Button) findViewById(R.id.purchase_guide_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
