// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: its payment
// web page. A plain screen built in code that shows its "title" (android.R.id.title) and "url"
// (android.R.id.text1) extras and loads nothing.
package com.zsxf.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayWebBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(20);
        root.addView(title);

        TextView url = new TextView(this);
        url.setId(android.R.id.text1);
        url.setText(getIntent().getStringExtra("url"));
        root.addView(url);

        setContentView(root);
    }
}
