/*
 * Shows a title and a long text, passed as the "title" and "text" intent extras, on a read-only
 * screen; the scrolling movement method lets the TextView scroll its own content without an
 * enclosing ScrollView.
 */
package com.zenmeza.cn.activity.common;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;

public class LargeTextViewActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_text);
        initBackButton();
        TextView content = (TextView) findViewById(R.id.content);
        setTitleText(getIntent().getStringExtra("title"));
        content.setText(getIntent().getStringExtra("text"));
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
