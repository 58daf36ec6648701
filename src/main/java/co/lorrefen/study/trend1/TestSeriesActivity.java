/*
 * Menu screen with three buttons that open test lists, each passing a title in "label" and a
 * request kind in "fetchType". The free-test button goes straight to the test list with fetchType
 * "freeTest", the value that screen checks for; the "My" and "All" buttons open the series list
 * with "myTest" or "allTest".
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import co.lorrefen.study.trend1.util.Util;

public class TestSeriesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_test_series);

        setTitle("Test Series");

        showBackButton();

        RelativeLayout freeTestSeriesButton = findViewById(R.id.freeTestSeriesButton);
        RelativeLayout myTestSeriesButton = findViewById(R.id.myTestSeriesButton);
        RelativeLayout allTestSeriesButton = findViewById(R.id.allTestSeriesButton);

        freeTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSeriesActivity.this, TestDetailListActivity.class);
                intent.putExtra("label", "Free Test Series");
                intent.putExtra("fetchType", "freeTest");
                // The screen opens only when Util.isInternetConnected returns true; otherwise the
                // tap ends here without starting anything.
                if(Util.isInternetConnected(TestSeriesActivity.this))
                    startActivity(intent);
            }
        });

        myTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSeriesActivity.this, TestSeriesListActivity.class);
                // The series list uses this value both for its request and for its adapter.
                intent.putExtra("fetchType", "myTest");
                intent.putExtra("label", "My Test Series");
                if(Util.isInternetConnected(context))
                    startActivity(intent);
            }
        });

        allTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSeriesActivity.this, TestSeriesListActivity.class);
                intent.putExtra("fetchType", "allTest");
                intent.putExtra("label", "All Test Series");
                if(Util.isInternetConnected(context))
                    startActivity(intent);
            }
        });
    }

}
