package com.pelvedex.globilab.filer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens PDFs of the assets (help and activities) in a PDF viewer. A viewer cannot read the
 * assets, so the PDF is copied to the app's files folder and passed as a content URI of the
 * FileProvider that CSVHandler also uses.
 */
public class PdfHandler {

    private static final String HELP_FILE = "help.pdf";

    private Context context;

    /**
     * ctor
     *
     * @param context
     */
    public PdfHandler(Context context) {
        this.context = context;
    }

    /**
     * Open the help PDF (assets/help.pdf)
     */
    public void openHelp() {
        try {
            openPdf(context.getAssets().open(HELP_FILE), HELP_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy a PDF into the files folder and VIEW it using any app that supports PDF
     *
     * @param pdf  the PDF's content, closed here
     * @param name file name of the copy; ".pdf" is added when missing
     */
    public void openPdf(InputStream pdf, String name) {
        if (!name.endsWith(".pdf")) {
            name += ".pdf";
        }
        File file = new File(context.getFilesDir(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = pdf.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            pdf.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Uri uri = FileProvider.getUriForFile(context, "com.pelvedex.globilab", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The viewer gets read access to this one content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
