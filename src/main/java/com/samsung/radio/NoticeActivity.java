/*
 * Shows one notice, passed as the Parcelable extra "notice_lists", in the inherited WebView. Type
 * "2" bodies are HTML: they are written to a file under the app's data directory and loaded by
 * file URL. Type "3" bodies are web addresses, loaded with the unique id appended. Any other type,
 * or a missing extra, closes the activity. The file path is kept so onDestroy can delete the file.
 */
package com.samsung.radio;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.samsung.radio.util.Logger;
import com.samsung.radio.model.Notice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class NoticeActivity extends MusicRadioWebViewActivity {
    private static final String LOG_TAG = NoticeActivity.class.getSimpleName();

    private String noticeFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Notice newNotice = getIntent().getParcelableExtra("notice_lists");
        if (newNotice != null) {
            // Only the id goes into the shared notice. The timestamp comes later from "donotshow"
            // links, and saveNoticeToFile builds the file name from this id, so it must be set
            // first.
            notice.setNoticeId(newNotice.getNoticeId());
            if ("2".equals(newNotice.getNoticeType())) {
                saveNoticeToFile(newNotice.getNoticeBody());
                webView.loadUrl("file:///" + noticeFilePath);
            } else if ("3".equals(newNotice.getNoticeType())) {
                // A body B is loaded as B followed by "?uid=" and the app's unique id.
                String webUrl = newNotice.getNoticeBody() + "?uid=" + MusicRadioApp.getUniqueId();
                webView.loadUrl(webUrl);
            }  else {
                Logger.error(LOG_TAG, "onCreate", "Notice type is unnormal");
                finish();
                return;
            }

            Logger.info(LOG_TAG, "onCreate", "Show notice" + newNotice.getNoticeId());
        } else {
            Logger.error(LOG_TAG, "onCreate", "Parcelable extra data of notice is null.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (noticeFilePath != null) {
                File file = new File(noticeFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            // Cancels any pending load timer so it cannot fire after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the files/notices directory if it is missing and writes the body to notice<id>.html
     * there. Any exception finishes the activity. The finally block closes the underlying stream.
     */
    private void saveNoticeToFile(String noticeBody) {

        FileOutputStream fileOutputStream = null;

        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            noticeFilePath = packageInfo.applicationInfo.dataDir + "/files/notices";

            File file = new File(noticeFilePath);
            if (!file.exists()) {
                file.mkdir();
            }
            // The final path depends on the notice id. For example, id 7 gives
            // notices/notice7.html.
            noticeFilePath = noticeFilePath + "/notice" + notice.getNoticeId() + ".html";
            file = new File(noticeFilePath);
            file.createNewFile();

            fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutputStream);
            myOutWriter.append(noticeBody);
            myOutWriter.close();

        } catch (PackageManager.NameNotFoundException e) {
            finish();
            e.printStackTrace();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        } finally {
            // quietly close stream
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
