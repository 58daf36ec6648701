/*
 * Adds two opt-in header controls to the NoMenuActivity screen: a back arrow that closes the
 * screen and a search box that reports its text. Both look up header views, so a subclass calls
 * them after super.onCreate has set the content view.
 */
package co.lorrefen.study.trend1;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

/**
 * A list screen: the header of {@link NoMenuActivity} with a back arrow and a search box.
 */
public class MenuActivity extends NoMenuActivity {

    public void showBackButton() {
        View backImageView = findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Passes the whole current text on every change, not just the typed characters, so clearing
     * the box passes an empty text.
     */
    public void enableSearchView(final HeaderSearchCallback headerSearchCallback) {
        EditText searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                headerSearchCallback.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
