package co.lorrefen.study.trend1.callback;

/**
 * Receives each change of the header search box's text.
 */
public interface HeaderSearchCallback {
    void onTextChanged(String searchString);
}
