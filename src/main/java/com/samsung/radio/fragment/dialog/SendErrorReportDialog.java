/*
 * Shows a yes/no dialog. Yes dumps the log to a file under the app's private files folder, reads
 * it back and offers its text through a send chooser, then dismisses the dialog; No only dismisses
 * it. The report is built and sent on the calling thread, inside the click handler.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Asks whether to send an error report; on yes the app's log is dumped and handed to a send
 * (mail) application chosen by the user.
 */
public class SendErrorReportDialog extends YesNoDialog {

    private static final String LOG_TAG = SendErrorReportDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog ret = super.onCreateDialog(savedInstanceState);
        getTitle().setText(R.string.mr_send_error_report_title);
        getMessage().setText(R.string.mr_send_error_report_message);

        Button posBtn = getPositiveButton();
        posBtn.setText(R.string.mr_yes_positive_button);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(mCtx);
                ret.dismiss();
            }
        });

        Button negBtn = getNegativeButton();
        negBtn.setText(R.string.mr_negative_button);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });
        return ret;
    }

    /**
     * Writes the dump as error_report in files/logs/, then reads error_report.log from the same
     * folder as the mail body; the subject and the chooser title share one string.
     */
    private static void sendReport(Context context) {
        String folder = context.getFilesDir().getAbsolutePath() + "/logs/";
        FileUtils.dumpLogcat(context, folder, "error_report", false);
        File file = new File(folder + "error_report.log");
        // Starts empty, so a failed read still sends a report, just with no body; the read error
        // is only logged.
        String log = "";
        try {
            log = new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            Logger.error(LOG_TAG, "sendReport", "cannot read the log: " + e.getMessage());
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mr_send_error_report_title));
        send.putExtra(Intent.EXTRA_TEXT, log);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.mr_send_error_report_title));
        // Starting an activity from a context that is not an activity needs the new task flag,
        // otherwise startActivity throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
