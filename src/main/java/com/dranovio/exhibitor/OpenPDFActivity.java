/*
 * Downloads a PDF from the URI in the launching intent into the app cache and displays it with the
 * PDFView viewer. onCreate starts a DownloadPdfTask, whose constructor builds the shared
 * progressDialog; the dialog is shown before the background download and dismissed when the viewer
 * finishes loading, on an error, or in finish(). The background step returns the saved file's
 * path, or an empty path on failure, cancellation or a non-PDF response, and handleResult then
 * either shows the file or reports the error and closes. The cached file is deleted when the
 * activity pauses.
 */
package com.dranovio.exhibitor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpenPDFActivity extends AppCompatActivity {

    PDFView pdfView;
    File pdfFile;
    ProgressDialog progressDialog;

    /**
     * Dismisses the dialog only once the viewer has loaded the document, so the dialog covers both
     * download and rendering.
     */
    OnLoadCompleteListener loadCompleteListener = new OnLoadCompleteListener() {

        @Override
        public void loadComplete(int numberOfPages) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(Throwable t) {
            showErrorAndFinish(getString(R.string.pdf_download_page_error_text));
        }
    };

    OnPageErrorListener pageErrorListener = new OnPageErrorListener() {

        @Override
        public void onPageError(int page, Throwable t) {
            showErrorAndFinish(getString(R.string.pdf_download_page_error_text));
        }
    };

    /**
     * Shared failure path for viewer errors: shows the message, dismisses the dialog if it is
     * still showing and closes the activity.
     */
    public void showErrorAndFinish(String error) {

        Toast toast = Toast.makeText(ExhibitorApp.getContext(), error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * Raw AsyncTask: parameters and results travel as Object and are cast, the input to String[]
     * and the result to String.
     */
    class DownloadPdfTask extends AsyncTask {

        protected void handleCancelled(String result) {

            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        public DownloadPdfTask(Context context) {
            // Constructing a task replaces the activity's progressDialog, so the task must exist
            // before onPreExecute shows the dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.pdf_downloading_text));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            // Cancelling the dialog, for example with the back key, interrupts the download and
            // closes the activity; a cancelled task goes to onCancelled instead of onPostExecute,
            // so handleResult is not reached.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Log.e("Pdf", "Cancel***********onCancel");
                    if (!isCancelled()) {
                        DownloadPdfTask.this.cancel(true);
                        Log.e("Pdf", "Cancel***********Cancel");
                    }
                    finish();
                }
            });

        }

        /**
         * Only urls[0] is used. The response body is written to one fixed cache file, overwriting
         * any earlier download, and its first five bytes are checked before the path is returned.
         */
        protected String downloadPdf(String... urls) {
            String fullPath = "";

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection;

                try {
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.connect();

                    File cacheDirectory = ExhibitorApp.getContext().getCacheDir();
                    File f = new File(cacheDirectory, "cache.pdf");
                    Log.d("URLDOWNLOAD", f.getAbsolutePath());
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream((new File(cacheDirectory, f.getName())));
                    InputStream is = connection.getInputStream();
                    byte data[] = new byte[1024];
                    int bytesRead = 0;
                    // Cancellation is checked between 1024-byte chunks, so a cancelled download
                    // stops within one chunk and returns an empty path.
                    while ((bytesRead = is.read(data)) != -1) {
                        if (isCancelled()) {
                            return "";
                        }
                        fos.write(data, 0, bytesRead);
                    }
                    fos.close();
                    is.close();

                    byte[] buffer = new byte[5];
                    boolean status = true;

                    FileInputStream fis = new FileInputStream(f);
                    int lenght = (fis.read(buffer, 0, 5));
                    fis.close();

                    // A response shorter than five bytes cannot carry the header; read returns -1
                    // for an empty file, which also falls here.
                    if (lenght < 5) {
                        return "";
                    }

                    // A PDF file starts with "%PDF-"
                    if (buffer[0] == 37 && buffer[1] == 80 && buffer[2] == 68 && buffer[3] == 70 && buffer[4] == 45) {
                        status = true;
                    } else {
                        status = false;
                    }
                    if (status == false) {
                        return "";
                    }


                    fullPath = f.getAbsolutePath();
                }
                catch (Exception e) {
                    // Any failure from connecting through checking the header yields an empty
                    // path, which handleResult treats as a download error.
                    return "";
                }


            } catch (IOException e) {
                // Reached when the URL string itself is malformed, since MalformedURLException is
                // an IOException; fullPath is still empty, so the caller gets the same failure
                // signal.
                Log.d("log_tag", "Error: " + e);
            }

            Log.d("log_tag", "full path : " + fullPath);
            return fullPath;
        }

        protected void handleResult(String fullPath) {

            super.onPostExecute(fullPath);

            // Empty path means the download failed or the data was not a PDF: show an error toast
            // and close.
            if (TextUtils.isEmpty(fullPath)) {
                Log.e("Pdf", "Cancel***********onPostExecute---empty");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        Toast toast = Toast.makeText(ExhibitorApp.getContext(), getString(R.string.pdf_download_error_text), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        finish();
                    }
                });

            } else {
                pdfFile = new File(fullPath);
                // An unreadable file only dismisses the dialog; the activity stays open with
                // nothing shown.
                if (!pdfFile.canRead()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
                }
                // Loading is asynchronous: loadCompleteListener dismisses the dialog, and the
                // error listeners close the activity.
                showPdf(pdfFile);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();

        }


        @Override
        protected void onPostExecute(Object fullPath) {
            handleResult((String) fullPath);

        }

        @Override
        protected void onCancelled(Object s) {
            handleCancelled((String) s);
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadPdf((String[]) objects);
        }

    }


    public void showPdf(File file) {
        Log.e("Pdf", "showPDF***********URI--");
        // Pages are laid out with a spacing of 10, a draggable scroll handle, and swipe and
        // double-tap enabled; load() starts rendering.
        pdfView.fromFile(file).onLoad(loadCompleteListener).enableDoubletap(true).enableDoubletap(true)
                .spacing(10).scrollHandle(new DefaultScrollHandle(this))
                .onError(errorListener)
                .onPageError(pageErrorListener)
                .enableSwipe(true)
                .load();
    }

    @Override
    public void finish() {

        // progressDialog is nulled after dismissal, which is why every other dismissal checks for
        // null first.
        super.finish();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_layout);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        Intent intent = getIntent();
        // The intent must carry data: its string form is the download URL used below.
        Uri data = intent.getData();

        String title = intent.getStringExtra("CONTENT_TITLE");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar becomes the action bar only when a non-empty title is supplied; the title
        // may contain HTML markup.
        if (toolbar != null && !TextUtils.isEmpty(title)) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(Html.fromHtml(title));
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Devices from one specific manufacturer are locked to landscape; all others to portrait.
        if (Build.MANUFACTURER.equals("Zebra Technologies Corporation")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String Url = data.toString() ;
        Log.e("Pdf", "Url***********"+Url);
        DownloadPdfTask downloadPdfTask = new DownloadPdfTask(this);

        downloadPdfTask.execute(new String[]{Url});


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returning true marks the home press as handled here.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Removes the downloaded copy whenever the activity leaves the foreground; pdfFile is set
        // only after a download returned a non-empty path.
        if (pdfFile != null) {
            pdfFile.delete();
            pdfFile = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
