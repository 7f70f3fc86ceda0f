/*
 * Shows a dialog, built from the offline layout, that lets the user either end the process or open
 * MainActivity. The constructor inflates the view and wires both buttons. show and dismiss post
 * their work to the main looper, so callers on any thread can use them, and dismiss only closes
 * the dialog while it is showing.
 */
package com.oblatix.odiatoodiadictionary.alertdialogue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.oblatix.odiatoodiadictionary.MainActivity;
import com.oblatix.odiatoodiadictionary.R;

public class OfflineAlertDialogue {

    private final AlertDialog alertDialog;

    public OfflineAlertDialogue(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alertdialog_offline, null, false);

        // Not cancelable, so back presses and outside taps leave it open and the two buttons are
        // the only way out.
        alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();

        alertDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background));

        View btnExit = view.findViewById(R.id.button_exit);
        View btnGoOffline = view.findViewById(R.id.button_goOffline);

        // Ends the whole process with status 0 rather than finishing a single activity.
        btnExit.setOnClickListener(v -> System.exit(0));

        btnGoOffline.setOnClickListener(v -> {
            context.startActivity(new Intent(context, MainActivity.class));
            dismiss();
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (alertDialog != null) {
                alertDialog.show();
            }
        });
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isShowing()) {
                alertDialog.dismiss();
            }
        });
    }
}
