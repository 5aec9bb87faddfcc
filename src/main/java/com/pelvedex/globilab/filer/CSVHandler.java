package com.pelvedex.globilab.filer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelvedex.globilab.R;
import com.pelvedex.globilab.data.ExperimentData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * csv file handler
 * export csv and open
 */
public class CSVHandler {

    private Context context;

    /**
     * ctor
     *
     * @param context
     */
    public CSVHandler(Context context) {
        this.context = context;
    }


    /**
     * export csv and open it
     *
     * @param expdata
     */
    public void exportX(ExperimentData expdata) {

        // Writes into a public DCIM subfolder and opens it through the FileProvider. FileWriter
        // does not create the GlobiLab folder, so it is made first.
        String csvFullFileSpec = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GlobiLab/expdata.csv";
        new File(csvFullFileSpec).getParentFile().mkdirs();
        write(expdata, csvFullFileSpec);

        if (isCSVAppAvailable()) {
            File file = new File(csvFullFileSpec);
            openIt(file);
        } else {
            showCSVWarning();
        }

    }

    /**
     * export csv and open it
     *
     * @param expdata
     */
    public void export(ExperimentData expdata) {

        // Writes into app-private storage, so the viewer can reach the file only through the
        // FileProvider URI. The authority must match a FileProvider the app declares, and its
        // paths must cover getFilesDir().
        String csvFullFileSpec = context.getFilesDir() + "/expdata.csv";
        Log.d("AppTrace", "filename=" + csvFullFileSpec);

        write(expdata, csvFullFileSpec);
        Log.d("AppTrace", "after write");

        if (isCSVAppAvailable()) {
            File file = new File(csvFullFileSpec);
            Uri uri = FileProvider.getUriForFile(context, "com.pelvedex.globilab", file);
            openIt(uri);
        } else {
            showCSVWarning();
        }
    }

    /**
     * write experiment data to a file
     * using the current locale to choose the separator
     *
     * @param expdata
     * @param csvFullFileSpec full file path for the exported csv
     */
    public void write(ExperimentData expdata, String csvFullFileSpec) {

        // The separator comes from a string resource, so it can differ per locale.
        final String csvSeparator = context.getString(R.string.csv_separator); // separator for all values
        try (FileWriter out = new FileWriter(csvFullFileSpec)) {
            String[] sensorList = expdata.sensorList();

            // Header row: "Time [s]" and then one name per sensor. Every line has nSens+1 fields.
            // With nSens 0, no line break is ever written.
            out.append("Time [s]" + csvSeparator);

            for (int s = 0; s < expdata.nSens; s++) {
                out.append(sensorList[s]);
                // A separator goes between values and a newline after the last sensor, so no line
                // ends with a separator.
                if (s < expdata.nSens - 1) {
                    out.append(csvSeparator);
                } else {
                    out.append('\n');
                }
            }

            // One line per sample: the time, then each sensor's value at that sample index.
            // sensorList must hold at least nSens names.
            for (int i = 0; i < expdata.nSamp(); i++) {
                out.append(expdata.getFormattedT(i) + csvSeparator);
                for (int s = 0; s < expdata.nSens; s++) {
                    out.append(expdata.getFormattedY(s, i));
                    if (s < expdata.nSens - 1) {
                        out.append(csvSeparator);
                    } else {
                        out.append('\n');
                    }
                }
            }

            // IOException is only printed, so callers go on to open the file whether or not the
            // write succeeded.
            out.flush();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Check whether any installed app can view csv files
     *
     * @return true if such an app exists
     */
    private boolean isCSVAppAvailable() {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("text/csv");
        // MATCH_DEFAULT_ONLY counts only activities in the default category, which are the ones an
        // implicit startActivity can reach.
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Open a CSV and VIEW it using any app that support this type of file
     *
     * @param file
     */
    private void openIt(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI passed to another app throws, so the file goes out as a content URI that
        // the viewer may read.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.pelvedex.globilab", file), "text/csv");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Open a CSV and VIEW it using any app that support this type of file
     *
     * @param uri
     */
    private void openIt(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/csv");
        // Grants the viewer temporary access to the content URI. Without it, the other app cannot
        // read the FileProvider file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Ask the user to install a spreadsheet app.
     */
    private void showCSVWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so only the two buttons close it.
        builder.setMessage(R.string.please_install_a_spreadsheet_app)
                .setCancelable(false)
                .setPositiveButton(R.string.install, getButtonListener())
                .setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.spreadsheet);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Define a listener that installs a spreadsheet app
     *
     * @return
     */
    private DialogInterface.OnClickListener getButtonListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                goToGooglePlayStoreEntry();
            }
        };
    }

    /**
     * Takes user to the Play Store of an app
     */
    private void goToGooglePlayStoreEntry() {
        context.startActivity(getAppListingIntent());
    }

    /**
     * returns an Intent that takes the user to Play Store
     *
     * @return
     */
    private Intent getAppListingIntent() {
        // The market scheme opens the store app. NEW_TASK lets startActivity run from a
        // non-Activity context.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=jp.ne.shira.csv.viewer"));
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return goToMarket;
    }

}
