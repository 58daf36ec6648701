/*
 * Shows the activity_vtest layout as the full content view and does nothing else.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

public class VTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vtest);

    }

}
