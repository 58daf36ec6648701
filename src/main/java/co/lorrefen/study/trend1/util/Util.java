/*
 * Static helpers that keep no state between calls: one reads the system's active network, one
 * builds and shows the app's alert dialog, and one formats numbers for display.
 */
package co.lorrefen.study.trend1.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.lorrefen.study.trend1.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Connectivity, the app's alert dialog, and number display.
 */
public class Util {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which counts as not connected.
        // A network that exists but is not yet connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows dialog_alert with the title and message; OK closes it. The dialog is returned so a
     * caller can give OK more to do.
     */
    public static Dialog alertDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        // The title feature must be dropped before setContentView. The transparent background
        // leaves the frame to the dialog_alert layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        ((TextView) dialog.findViewById(R.id.titleTextView)).setText(title);
        ((TextView) dialog.findViewById(R.id.messageTextView)).setText(message);
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * At most two decimals, no trailing zeros: 75.0 shows "75", 66.666 shows "66.67".
     */
    public static String getDisplayValue(double value) {
        // Locale.US fixes the decimal separator as "." whatever the device locale. The "#" digits
        // drop trailing zeros.
        DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 0.125 shows "0.13" rather than
        // "0.12".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }
}
