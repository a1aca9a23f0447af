/*
 * Shows the terms and conditions text from a string resource, with a back button that closes the
 * screen. The resource is parsed as HTML, so its tags give the formatting. A scrolling movement
 * method lets the TextView scroll long text on its own.
 */
package com.peldaren.SummonAuntie;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TermsAndConditionsActivity extends BaseNoteplateLoginActivity {

	private Button mButtonBack;
	private TextView mTextViewInfoMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.terms_and_conditions);

		mButtonBack = (Button)findViewById(R.id.buttonTermsAndConditionsBack);
		mTextViewInfoMessage = (TextView)findViewById(R.id.textViewTermsAndConditionsLong);
		
		mTextViewInfoMessage.setText(Html.fromHtml(getString(R.string.noteplate_terms_and_conditions_long)));
		mTextViewInfoMessage.setMovementMethod(new ScrollingMovementMethod());
		
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
