/*
 * Downloads a PDF from a URL held in a string resource into the app cache and shows it in an
 * embedded PDFView. Building the view starts a PdfDownloadTask. The task shows a progress dialog
 * and streams the response to cache.pdf on a background thread, then checks that the file starts
 * with the PDF signature. Its result is a file path, or an empty string on any failure or
 * cancellation. The UI-thread callback turns an empty result into an error toast and hands a path
 * to showPdf. The shared progressDialog is dismissed when loading completes, the download fails or
 * the file is unreadable.
 */
package com.dranovio.exhibitor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfViewerFragment extends BaseFragment {
    PDFView pdfView;
    String helpUrl;
    /**
     * Shared by the fragment, the task and the listeners; the task's constructor replaces whatever
     * onCreateView stored here, so the dialog shown is the task's.
     */
    ProgressDialog progressDialog;
    File pdfFile;
    /**
     * Dismisses the download dialog once the document has loaded; the page count argument is
     * unused.
     */
    OnLoadCompleteListener loadCompleteListener=new OnLoadCompleteListener() {
        @Override
        public void loadComplete(int i) {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

        }
    };
    OnErrorListener errorListener=new OnErrorListener(){
        @Override
        public void onError(Throwable t) {
            Toast toast= Toast.makeText(ExhibitorApp.getContext(), getString(R.string.pdf_download_page_error_text), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();

        }
    };
    /**
     * Shows the same bottom toast as errorListener, once for each page that fails to render.
     */
    OnPageErrorListener pageErrorListener=new OnPageErrorListener() {
        @Override
        public void onPageError(int i, Throwable t) {
            Toast toast= Toast.makeText(ExhibitorApp.getContext(), getString(R.string.pdf_download_page_error_text), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment creation; onCreateView passes it as the only URL to the download
        // task.
        this.helpUrl = getString(R.string.helpViewURL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pdf_layout, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.pdf_downloading_text));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        pdfView=(PDFView)rootView.findViewById(R.id.pdfView);
        rootView.findViewById(R.id.pdf_appbar).setVisibility(View.GONE);

        // Finishes the host activity on cancel, but this listener belongs to the dialog built
        // here, which the PdfDownloadTask constructor below swaps out of progressDialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();

            }
        });




        Log.e("Maps", "path---------:" + this.helpUrl);
        // Each onCreateView starts a new download; execute runs doInBackground on a background
        // thread.
        new PdfDownloadTask(requireContext()).execute(new String[]{this.helpUrl});

        return rootView;
    }






    /**
     * Loads the file with swipe, double tap, 10-unit page spacing and a scroll handle, so
     * completion dismisses the dialog and errors raise toasts.
     */
    public void showPdf(File uri){

        Log.e("Pdf","showPDF***********URI--");
        if(pdfView!=null) {
            pdfView.fromFile(uri).onLoad(loadCompleteListener).enableDoubletap(true).enableDoubletap(true).spacing(10).scrollHandle(new DefaultScrollHandle(requireContext())).onError(errorListener).onPageError(pageErrorListener).enableSwipe(true).load();
        }else{
            Log.e("PDF","------------- view null-----");
        }

    }

    /**
     * Used in the download's finally block; an IOException from close is dropped so it cannot
     * replace the method's return value.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Raw AsyncTask, so parameters and results are Object: the input is cast to String[] and the
     * result to String.
     */
    class PdfDownloadTask extends AsyncTask{

        public PdfDownloadTask(Context context) {
            PdfViewerFragment.this.progressDialog=new ProgressDialog(context);
            PdfViewerFragment.this.progressDialog.setMessage(PdfViewerFragment.this.getString(R.string.pdf_downloading_text));
            PdfViewerFragment.this.progressDialog.setIndeterminate(false);
            PdfViewerFragment.this.progressDialog.setCancelable(true);
            PdfViewerFragment.this.progressDialog.setCanceledOnTouchOutside(false);
            // Touching outside is disabled, so only the back key cancels the dialog, and that
            // cancels the task.
            PdfViewerFragment.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public void onCancel(DialogInterface dialog) {
                    Log.e("Pdf", "Cancel***********onCancel");
                    // cancel(true) also interrupts the worker thread; the read loop polls
                    // isCancelled after each chunk.
                    if (!PdfDownloadTask.this.isCancelled()) {
                        PdfDownloadTask.this.cancel(true);
                        Log.e("Pdf", "Cancel***********Cancel");
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PdfViewerFragment.this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadPdf((String[])params);
        }

        /**
         * Returns the saved file's absolute path, or an empty string for a malformed URL, an I/O
         * failure, cancellation or non-PDF content.
         */
        protected String downloadPdf(String... params) {
            String Filepath = "";
            URL url = null;
            try {
                // Only the first parameter is used; MalformedURLException is an IOException, so a
                // bad URL leaves url null.
                url = new URL(params[0]);
            } catch (IOException e2) {
                Log.d("log_tag", "Error: " + e2);
            }
            if (url != null) {
                HttpURLConnection urlConnection = null;
                FileOutputStream fileOutput = null;
                InputStream inputStream = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    fileOutput = null;
                    File directory = ExhibitorApp.getContext().getCacheDir();
                    // The name is fixed and FileOutputStream truncates the file, so each download
                    // overwrites the previous one.
                    File file = new File(directory, "cache.pdf");
                    String str = "URLDOWNLOAD";
                    Log.d(str, file.getAbsolutePath());
                    file.createNewFile();
                    fileOutput = new FileOutputStream(file);
                    inputStream = urlConnection.getInputStream();
                    // Copies in chunks of up to 1024 bytes; a 2500-byte body needs at least three
                    // data reads, then a read returning -1.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int bufferLength = inputStream.read(buffer);
                        if (bufferLength == -1) {
                            break;
                        } else if (isCancelled()) {
                            return "";
                        } else {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    }
                    // Both streams are closed before the file is reopened, so the header check
                    // sees every written byte.
                    fileOutput.close();
                    inputStream.close();
                    // Only accept files starting with the PDF signature "%PDF-"
                    byte[] header = new byte[5];
                    FileInputStream isr = new FileInputStream(file);
                    int headerLength = isr.read(header, 0, header.length);
                    isr.close();
                    // A file shorter than five bytes, including an empty response, cannot hold the
                    // signature and is rejected.
                    if (headerLength < header.length) {
                        return "";
                    }
                    if (!(header[0] == '%' && header[1] == 'P' && header[2] == 'D' && header[3] == 'F' && header[4] == '-')) {
                        return "";
                    }
                    Filepath = file.getAbsolutePath();
                } catch (Exception e) {
                    return "";
                } finally {
                    closeQuietly(fileOutput);
                    closeQuietly(inputStream);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            Log.d("log_tag", "full path : " + Filepath);
            return Filepath;
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask calls this on the UI thread only when the task was not cancelled.
            handleDownloadResult((String)result);
        }

        protected void handleDownloadResult(final String result) {
            super.onPostExecute(result);
            // result is never null, since every return in downloadPdf yields either the empty
            // string or a path.
            if(result.equals("")) {
                Log.e("Pdf", "Cancel***********onPostExecute---empty");
                // A detached fragment has no activity, so the failure is dropped without a toast.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast toast = Toast.makeText(ExhibitorApp.getContext(), getString(R.string.pdf_download_error_text), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        if(progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();


                    }
                });




                return;
            }else {
                pdfFile = new File(result);
                Log.e("Pdf", "Cancel***********onPostExecute--" + result);
                // An unreadable file closes the dialog without a message; otherwise
                // loadCompleteListener dismisses it later.
                if (!pdfFile.canRead()) {
                    if(progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();


                } else {
                    showPdf(pdfFile);
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs instead of onPostExecute after cancel, so a cancelled download never reaches
         * handleDownloadResult.
         */
        @Override
        protected void onCancelled(Object result) {

            finishCancelled((String)result);
        }

        protected void finishCancelled(String result) {
            // AsyncTask's default forwards to the no-argument onCancelled above, which adds
            // nothing.
            super.onCancelled(result);
        }
    }


}
