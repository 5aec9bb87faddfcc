/*
 * Covers saving, opening and appending experiment files, CSV export, checks on the storage
 * folders, and the help and activity PDFs. Activity tests launch GlobiLab through
 * GlobiLabHost.launch and work through its toolbar, menus and list dialogs. save and openUserFile
 * wrap the dialog steps. read loads whatever a content Uri serves, and nextViewIntent checks that
 * each viewed file is handed out through the app's FileProvider authority with read permission.
 * The myFiler tests only prepare the device and start no activity.
 */
package com.pelvedex.globilab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.filer.CSVHandler;
import com.pelvedex.globilab.filer.myFiler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @After
    public void pause() throws InterruptedException {
        GlobiLabHost.pauseLast();
    }

    private GlobiLab activity;

    private ExperimentData data() {
        // The experiment that is loaded now, as the table fragment holds it.
        return GlobiLabHost.fragment(activity, TableFragment.class).expData;
    }

    private void save(String name) {
        // The save button shows a dialog whose view is the name EditText. idle gives the save's
        // posted work time to finish.
        activity.findViewById(R.id.toolbar_save).performClick();
        AlertDialog dialog = GlobiLabHost.alert();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GlobiLabHost.idle(100);
    }

    private void openUserFile(String name) {
        // The positive button of the first dialog leads to a list of user files, from which the
        // name is picked.
        activity.findViewById(R.id.toolbar_open).performClick();
        GlobiLabHost.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GlobiLabHost.pick(name);
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // The "\\A" delimiter makes the whole stream a single token. ISO-8859-1 maps every
            // byte to one char, so any content decodes. An empty stream would make next() throw.
            return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        }
    }

    private Intent nextViewIntent(String type) {
        // Each call takes the next queued intent, so checks run in the order the activities were
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(type, intent.getType());
        assertEquals("com.pelvedex.globilab", intent.getData().getAuthority());
        // Without the read-grant flag, the viewing app could not open the content Uri.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return intent;
    }

    @Test
    public void galleryExperimentOpens() throws Exception {
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Light and sound");
        // "Light and sound" has two sensors of 50 samples, and sensor 0 reads 850 at its last
        // sample, 49.
        assertEquals(2, data().nSens);
        assertEquals(50, data().nSamp());
        assertEquals(850, data().getY(0, 49), 1e-3);
    }

    @Test
    public void savedExperimentOpensAgain() throws Exception {
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Light and sound");
        save("my run");
        // Another experiment is opened so that the values checked below can only come from reading
        // the saved file back.
        GlobiLabHost.openGallery(activity, "Cooling water");

        openUserFile("my run");

        assertEquals(2, data().nSens);
        // 78 is sensor 1's value at sample 49 in the saved "Light and sound" run, not anything
        // from "Cooling water".
        assertEquals(78, data().getY(1, 49), 1e-3);
    }

    @Test
    public void appendAddsTheFileSensors() throws Exception {
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Cooling water");
        save("cooling");

        // A long click on the open button shows a menu with the append entry. Appending the run
        // saved just before yields a second sensor equal to the first one.
        activity.findViewById(R.id.toolbar_open).performLongClick();
        GlobiLabHost.pick(activity.getString(R.string.append_file));
        GlobiLabHost.pick("cooling");

        assertEquals(2, data().nSens);
        assertEquals(data().getY(0, 10), data().getY(1, 10), 1e-6);
    }

    @Test
    public void appendAfterARemovedFitAddsOnlyTheFileSensors() throws Exception {
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Cooling water");
        save("cooling");
        LineGraphFragment line = GlobiLabHost.fragment(activity, LineGraphFragment.class);
        GlobiLabHost.drawn(line.plot);
        // The two x markers at samples 10 and 30 become markers 0 and 1. The linear fit adds a fit
        // curve and its formula marker as marker 2.
        line.addXMarker(0, 10);
        line.addXMarker(0, 30);
        shadowOf(activity).clickMenuItem(R.id.action_linear_fit);
        // Removing the formula marker removes its fit, so the append below must add only the
        // file's one sensor, leaving two sensors rather than three.
        line.removeMarker(2);

        activity.findViewById(R.id.toolbar_open).performLongClick();
        GlobiLabHost.pick(activity.getString(R.string.append_file));
        GlobiLabHost.pick("cooling");

        assertEquals(2, data().nSens);
        assertEquals(data().getY(0, 10), data().getY(1, 10), 1e-6);
    }

    @Test
    public void runSavedAfterFitAndDerivativeOpensAgain() throws Exception {
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Cooling water");
        LineGraphFragment line = GlobiLabHost.fragment(activity, LineGraphFragment.class);
        GlobiLabHost.drawn(line.plot);
        line.addXMarker(0, 10);
        line.addXMarker(0, 30);
        shadowOf(activity).clickMenuItem(R.id.action_linear_fit);
        activity.findViewById(R.id.toolbar_curevfit).performClick();
        GlobiLabHost.pick(activity.getString(R.string.derivative));
        // Sensor 2 is the derivative, with the fit at 1. After reopening, the derivative is sensor
        // 1, so the fit was not saved and the derivative was.
        double slope = data().getY(2, 5);
        save("fitted");

        openUserFile("fitted");

        assertEquals(2, data().nSens);
        assertEquals(slope, data().getY(1, 5), 1e-3);
    }

    private void addCsvViewer() {
        // Gives the package manager an activity for ACTION_VIEW of text/csv, so the exported CSV
        // has an app to be viewed with.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "csv.viewer";
        viewer.activityInfo.name = "csv.viewer.View";
        // The host has a spreadsheet app that views text/csv.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("text/csv"), viewer);
    }

    @Test
    @Config(qualifiers = "large")
    public void csvExportIsSharedThroughTheFileProvider() throws Exception {
        addCsvViewer();
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Light and sound");

        shadowOf(activity).clickMenuItem(R.id.action_export);

        String csv = read(nextViewIntent("text/csv").getData());
        // 51 lines: one more than the 50 samples.
        assertEquals(51, csv.split("\n").length);
    }

    @Test
    public void csvExportToDcimMakesItsFolderAndSharesThroughTheFileProvider() throws Exception {
        addCsvViewer();
        // As on a device, DCIM lies in the shared storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Light and sound");

        // Exports directly through CSVHandler, without the menu.
        new CSVHandler(activity).exportX(data());

        assertEquals(51, read(nextViewIntent("text/csv").getData()).split("\n").length);
    }

    private myFiler filer() throws Exception {
        // Only the device is prepared. The filer works on the application and starts no GlobiLab.
        GlobiLabHost.prepare();
        return new myFiler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userFileChecksWithoutTheirFoldersFindNone() throws Exception {
        myFiler filer = filer();
        // Nothing saved yet, so there is no User folder.
        assertFalse(filer.userExpExist());
        // A file takes the GlobiLab folder's name, so the folder cannot be made.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GlobiLab").createNewFile();
        assertFalse(filer.isExpNameUsed("my run"));
    }

    @Test
    public void experimentsFolderVersionIsReadFromItsVersionFile() throws Exception {
        myFiler filer = filer();
        // The folder's version is read from the number after "version." in the file name: here 3.
        new File(filer.getGlobiExpDir(false), "version.3").createNewFile();
        assertEquals(3, filer.getGlobiExpFolderVersion(false));
    }

    @Test
    public void cameraResultIsTakenWhenTheStorageRootCannotBeListed() throws Exception {
        myFiler filer = filer();
        // The new root "gone" is never created, so it cannot be listed. The test passes as long as
        // handling the camera result (code 1234, null data) throws nothing.
        ShadowEnvironment.setExternalStorageDirectory(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone").toPath());
        filer.getBitmapFromResult(1234, null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void helpAndActivityPdfsOpenInAViewer() throws Exception {
        activity = GlobiLabHost.launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The help PDF's text contains "GlobiLab help".
        assertTrue(read(nextViewIntent("application/pdf").getData()).contains("GlobiLab help"));

        activity.findViewById(R.id.toolbar_activities).performClick();
        GlobiLabHost.pick("Light and sound");
        // The PDF chosen from the activities list contains the experiment's name in parentheses.
        assertTrue(read(nextViewIntent("application/pdf").getData()).contains("(Light and sound)"));
    }
}
