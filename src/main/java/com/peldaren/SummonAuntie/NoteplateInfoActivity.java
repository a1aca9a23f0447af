/*
 * Info screen that renders the note-plate info string resource through Html.fromHtml, so its
 * markup shows as styled text. The back button closes the screen by finishing the activity.
 */
package com.peldaren.SummonAuntie;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class NoteplateInfoActivity extends SherlockActivity {
    private Button mButtonBack;
    private TextView mTextViewInfoMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noteplate_info);
        mButtonBack = (Button) findViewById(R.id.buttonBack);
        mTextViewInfoMessage = (TextView) findViewById(R.id.textViewInfoMessage);
        
        mTextViewInfoMessage.setText(Html.fromHtml(getString(R.string.noteplate_info_message)));
        
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
