/*
 * Finds and lists the app's data files: bundled asset folders of activities (.pdf) and experiments
 * (.xml), user-saved experiments under the app's own external files directory, entries served by
 * an ExpansionFilesHandler, and a GlobiLab folder under the public DCIM directory. getFileList
 * sends each type either to the user listing or to the asset listing, and getFilename indexes into
 * that list unless the expansion handler keeps its own. The ext, assetFolder and assetFolderLocale
 * fields are shared between listing calls, so results depend on call order. It also turns camera
 * or gallery results into 100x100 thumbnails.
 */
package com.pelvedex.globilab.filer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.dialogs.MyListFrag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class myFiler{
    /**
     * Used for the public DCIM/GlobiLab folder and again under the app-specific external files
     * directory.
     */
    private final String mainDir="GlobiLab";
    public final static String globiAct="activities";
    public final static String globiExp="experiments";
    private final String savedExp="User";
    private String languageCode="";

    private Context context=null;
    private String assetFolder=null;
    private String assetFolderLocale=null;
    private String ext=null;
    /**
     * Stays null until setExpansionHandler runs; getFileListExpansion, getInputStream and the
     * expansion branch of getFilename dereference it, so it must be set first.
     */
    private ExpansionFilesHandler expH=null;


    public myFiler(Context context) {
        this.context=context;

    }

    public void setExpansionHandler(ExpansionFilesHandler expH){
        this.expH=expH;
    }

    /**
     * Only EXPERIMENTS_USER reads the user folder; every other type, including unknown ones, goes
     * to the asset listing.
     */
    public String[] getFileList(int type, boolean fullpath) {
        if(type==MyListFrag.EXPERIMENTS_USER)
            return getFileListUser(fullpath);
        return getFileListAssets(type, fullpath);
    }

    public boolean isExpNameUsed(String expName){
        // A name "test" maps to ".../GlobiLab/User/test.xml". Passing false may create the
        // folders; without them no name is used.
        File dir=getUserFilesDir(false);
        if(dir==null)
            return false;
        String fpath=dir.getAbsolutePath()+"/"+expName+".xml";
        Log.d("Filer", String.format("check fname: %s --> %s", expName, fpath));
        File f=new File(fpath);
        return f.exists();
    }

    public boolean userExpExist(){
        // Passing false needs the folders to exist already, so a missing folder gives null here
        // and the result is false.
        String[] files=getFileListUser(false);
        return files!=null && files.length>0;
    }


    public String[] getFileListUser(boolean fullpath) {
        ext=".xml";


        File folder = getUserFilesDir(true);

        if(folder!=null){
            ArrayList<String> result=new ArrayList<String>();
            for (File file:folder.listFiles()){
                if(file.isFile()){
                    String fname=file.getName();
                    String fpath=file.getAbsolutePath();

                    // Matches by contains, not by suffix; "test.xml" becomes "test", and
                    // "a.xml.bak" keeps its first five characters, "a.xml".
                    if(fname.contains(ext)){
                        if(fullpath)
                            result.add(fpath);
                        else
                            result.add(fname.substring(0, fname.length()-ext.length()));
                    }
                }
            }
            return result.toArray(new String[result.size()]);
        }

        return null;
    }

    public String[] getFileListExpansion(int type, boolean fullpath){
        // Types other than ACTIVITIES and EXPERIMENTS_GLOBI pass an empty extension to the handler.
        String ext="";
        switch(type){
            case MyListFrag.ACTIVITIES:
                ext=".pdf"; break;
            case MyListFrag.EXPERIMENTS_GLOBI:
                ext=".xml"; break;
        }
        return expH.getFileList(type, ext ,fullpath);
    }


    /**
     * Folder, locale folder and extension are stored in fields, so a type other than ACTIVITIES or
     * EXPERIMENTS_GLOBI reuses whatever an earlier call left, including the ".xml" set by
     * getFileListUser.
     */
    public String[] getFileListAssets(int type, boolean fullpath) {
        String[] listFiles = null;

        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        switch (type) {
            case MyListFrag.ACTIVITIES:
                assetFolder = globiAct;
                // Uses the country code, so a default locale with country "DE" looks in
                // "activities-DE" first.
                assetFolderLocale = assetFolder + "-" + country;
                ext=".pdf";
                break;
            case MyListFrag.EXPERIMENTS_GLOBI:
                assetFolder = globiExp;
                assetFolderLocale = assetFolder + "-" + country;
                ext=".xml";
                break;
        }

        try {
            listFiles = context.getAssets().list(assetFolderLocale);
            // An empty locale folder falls back to the plain folder, e.g. "experiments" when
            // "experiments-DE" lists nothing.
            if(listFiles.length==0){
                listFiles = context.getAssets().list(assetFolder);
            }

            ArrayList<String> files=new ArrayList<String>();
            for(int i=0;i<listFiles.length;i++){
                if(listFiles[i].contains(ext)){
                    if(fullpath)
                        files.add(listFiles[i]);
                    else {
                        // Strips the extension by length, so "exp1.pdf" becomes "exp1".
                        files.add(listFiles[i].substring(0, listFiles[i].length() - ext.length()));
                    }

                }
            }
            listFiles=files.toArray(new String[files.size()]);

        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return listFiles;
    }

    public InputStream getInputStream(String filename, int type){
        return expH.openFile(filename, type);
    }

    /**
     * Position indexes a freshly built list, so it must come from a list built the same way and in
     * the same order; an index past its end throws.
     */
    public String getFilename(int type, int position, boolean fullPath, boolean isExpansion){
        if(isExpansion && expH.useList(type)){
            return expH.getFilename(type, position);
        }
        return getFileList(type, fullPath)[position];
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * With mustExist true, storage must be readable and writable and DCIM/GlobiLab must already be
     * a directory; with false it tries mkdir, which creates only that last level.
     */
    public boolean isGlobilabDirExist(boolean mustExist){
        if(mustExist){
            if(!isExternalStorageReadable())
                return false;
            if(!isExternalStorageWritable())
                return false;

        }

        File f=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),mainDir);
        if(!f.isDirectory()){
            if(mustExist)
                return false;
            else
                if(!f.mkdir())
                    return false;
        }
        return true;
    }

    /**
     * Returns -1 when storage or the GlobiLab folder is unavailable, and 0 for an empty folder or
     * when no file name contains "version". The first matching file in listing order wins, and the
     * part after its first dot is parsed, so "version.3" and "version.3.txt" both give 3.
     */
    public int getGlobiExpFolderVersion(boolean openOpenSource){
        if(!isGlobilabDirExist(true))
            return -1;

        File expFolder = getGlobiExpDir(openOpenSource);


        File[] files = expFolder.listFiles();
        if (files.length == 0)
            return 0;

        for (File file : files) {
            if (file.isFile()) {
                String fname = file.getName();
                if (fname.contains("version")) {
                    String[] ver = fname.split("\\.");
                    return Integer.parseInt(ver[1]);
                }
            }
        }
        return 0;
    }

    public File getGlobiExpDir(boolean openOpenSource) {

        if(!isGlobilabDirExist(false))
            return null;

        Locale defaultLocale = Locale.getDefault();
        // Uses the language code, unlike the asset listing which uses the country, so an English
        // default locale gives "experiments-en".
        String dire = defaultLocale.getLanguage();
        dire = myFiler.globiExp + "-" + dire;

        if (openOpenSource) {
            // The open-source flag replaces the locale folder with the plain "experiments" folder.
            dire = myFiler.globiExp;
        }


        File f=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),mainDir+"/"+dire);
        if(!f.isDirectory()){
            // A single-level mkdir is enough because isGlobilabDirExist(false) above has already
            // created the GlobiLab parent.
            if(!f.mkdir())
                return null;
        }

        return f;
    }

    /**
     * The public DCIM/GlobiLab check decides whether to go on, but the folder returned is
     * GlobiLab/User inside the app's external files directory. With mustExist true, null is
     * returned unless both already exist; with false, mkdirs creates the whole chain.
     */
    public File getUserFilesDir(boolean mustExist){
        if (!isGlobilabDirExist(mustExist))
            return null;
        File f=context.getExternalFilesDir(null);
        File dir = new File(f,mainDir+"/"+savedExp);
        if (!dir.isDirectory()) {
            if(mustExist)
                return null;
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }

    public boolean checkExternalStoragePermission(){
        // Always reports permission as granted.
        return true;
    }

    public File getTempCSVFile(){
        // Only builds the path; the file itself is neither created nor checked.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),mainDir+"/expdata.csv");
    }

    /**
     * Request codes other than the four camera and file-select codes leave bitmap null. A 400x300
     * image is cropped from x=(400-300)/2=50 to 300x300, and a 300x500 one from y=100 to 300x300;
     * both are then scaled to 100x100.
     */
    public Bitmap getBitmapFromResult(int requestCode, Intent data, Context activity){
        Bitmap bitmap = null;
        switch(requestCode) {
            case GlobiLab.REQUEST_CAMERA_LINE:case GlobiLab.REQUEST_CAMERA_BAR:
                // If temp.jpg is absent or the root cannot be listed, f stays the storage root.
                // Decoding then yields null, getWidth throws, and the result is null.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                // Searches only the top level of the external storage root for a file named
                // exactly "temp.jpg".
                File[] files = f.listFiles();
                for (File temp : files != null ? files : new File[0]) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);

                    int wmax=bitmap.getWidth();
                    int hmax=bitmap.getHeight();

                    // crop to a centred square
                    if(wmax>hmax){
                        bitmap=Bitmap.createBitmap(bitmap,(wmax-hmax)/2,0,hmax,hmax);
                    }else{
                        bitmap=Bitmap.createBitmap(bitmap,0,(hmax-wmax)/2,wmax,wmax);
                    }

                    bitmap=Bitmap.createScaledBitmap(bitmap,100,100,true);

                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                break;
            case GlobiLab.SELECT_FILE_LINE:case GlobiLab.SELECT_FILE_BAR:
                // The gallery branch needs a non-null Intent whose data is the chosen image's Uri.
                Uri tempUri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), tempUri);

                    int wmax = bitmap.getWidth();
                    int hmax = bitmap.getHeight();

                    // crop to a centred square
                    if (wmax > hmax) {
                        bitmap = Bitmap.createBitmap(bitmap, (wmax - hmax) / 2, 0, hmax, hmax);
                    } else {
                        bitmap = Bitmap.createBitmap(bitmap, 0, (hmax - wmax) / 2, wmax, wmax);
                    }

                    bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
        }

        return bitmap;
    }

}
