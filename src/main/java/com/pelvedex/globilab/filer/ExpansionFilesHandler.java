package com.pelvedex.globilab.filer;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pelvedex.globilab.dialogs.MyListFrag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Lists and opens experiment (.xml) and activity (.pdf) assets, preferring folders suffixed with
 * the device language, such as "activities-fr". Until checkExtensionFile runs, all flags are false
 * and only the English folders are used.
 */
public class ExpansionFilesHandler {

    private boolean expFileExists = false;
    private boolean xmlEnExists = false;
    private boolean xmlLocaleExists = false;  // get maybe based on list
    private boolean xmlLocaleByList = false;
    private boolean pdfEnExists = false;
    private boolean pdfLocaleExists = false; // get maybe based on list
    private boolean pdfLocaleByList = false;
    private String languageCode = "";
    private ArrayList<String> lastFileList = null;

    private Context _context;

    /**
     * ctor
     * @param context
     */
    public ExpansionFilesHandler(Context context) {
        _context = context;
    }

    /**
     * Precedence makes this (ACTIVITIES && pdfLocaleByList) || (EXPERIMENTS_GLOBI &&
     * xmlLocaleByList). It is true when the localized folder has a names.txt that supplies display
     * names.
     */
    public boolean useList(int type) {
        return type == MyListFrag.ACTIVITIES && pdfLocaleByList ||
                type == MyListFrag.EXPERIMENTS_GLOBI && xmlLocaleByList;
    }

    /**
     * Check that both the experiments and the activities asset folders have content
     * @return true if both exist
     */
    public boolean extensionFileExists() {

        boolean ok = true;
        AssetManager am =  _context.getAssets();

        try {
            // AssetManager.list returns an empty array for a missing folder, so a missing folder
            // gives false rather than an exception.
            ok = am.list("experiments").length > 0;
            ok = ok && am.list("activities").length > 0;

        } catch (IOException e) {
            ok = false;
            Log.d("expansion-file-handler","could not find expansion file");
        }
        return ok;
    }

    /**
     * Detect which asset folders exist (English and localized) and whether
     * the localized lists are defined by a names.txt file
     */
    public void checkExtensionFile() {

        expFileExists = extensionFileExists();
        if (!expFileExists) return;

        languageCode = Locale.getDefault().getLanguage();

        AssetManager am =  _context.getAssets();

        Log.d("AppTrace", String.format("languageCode=%s (%s)", languageCode, "experiments-"+languageCode));

        // Go for english first
        xmlEnExists = getFileList("experiments", ".xml", false).length > 0;

        // Check for localized xml
        xmlLocaleExists = getFileList("experiments-"+languageCode, ".xml", false).length > 0;

        // pdf
        pdfEnExists = getFileList("activities", ".pdf", false).length > 0;

        // pdf
        pdfLocaleExists = getFileList("activities-"+languageCode, ".pdf", false).length > 0;

        InputStream namesFile = null;

        try {
            // getFolder already sees xmlLocaleExists and pdfLocaleExists here, so it opens the
            // localized folder. A missing names.txt throws, and that leaves the flag false.
            // Each open has its own try, so a failure on the experiments file does not skip the
            // activities check.
            if (xmlLocaleExists) {
                namesFile = am.open(getFolder(MyListFrag.EXPERIMENTS_GLOBI) + "/names.txt");
                if (namesFile != null) {
                    xmlLocaleByList = true;
                    namesFile.close();
                }
            }
        } catch (IOException eio) {
            eio.printStackTrace();
        }

        try {
            if (pdfLocaleExists) {
                namesFile = am.open(getFolder(MyListFrag.ACTIVITIES) + "/names.txt");
                if (namesFile != null) {
                    pdfLocaleByList = true;
                    namesFile.close();
                }
            }
        } catch (IOException eio) {
            eio.printStackTrace();
        }

        Log.d("AppTrace", String.format("obb=%b xmlEn=%b xmlLoc=%b xmlLocList=%b pdfEn=%b pdfLoc=%b pdfLocList=%b",
                expFileExists,
                xmlEnExists,
                xmlLocaleExists,
                xmlLocaleByList,
                pdfEnExists,
                pdfLocaleExists,
                pdfLocaleByList ));
    }

    /**
     * fix back file names
     * @param filename
     * @return fixed filename
     */
    private String fixToUnicode(String filename) {

        // Decodes "#U" plus four hex digits into one char, so "Caf#U00e9" becomes "Café". A '#'
        // with fewer than five characters after it throws StringIndexOutOfBoundsException, and
        // non-hex digits throw NumberFormatException.
        int i = 0;
        String unicode = "";

        // Loop on letters
        while (i < filename.length()) {

            if (filename.charAt(i) != '#') {
                unicode +=  filename.charAt(i++);  // single out of unicode embedded
            } else {  // unicode
                String val = filename.substring(i+2, i+6);   // i,i+1,i+2,i+3,i+4,i+5: #U1234
                char act = (char)Integer.parseInt(val, 16);
                unicode += act ;
                i += 6;
            }

        }

        return unicode;
    }


    /**
     * encode non-simple characters of a filename as #Uxxxx
     * @param filename original filename
     * @return fixed
     */
    private String unfixUnicode(String filename) {
        String unifixed = "";
        for (int i =0; i < filename.length(); ++i) {
            char ch = filename.charAt(i);
            if (isSimpleChar(ch)) {
                unifixed += ch;
            } else {
                // Inverse of fixToUnicode: 'é' becomes "#U00e9". '#' is not simple, so it is
                // encoded too ("#U0023"), which keeps the round trip exact. Characters above
                // 0xFFFF are encoded as two surrogates.
                unifixed += String.format("#U%04x", (int)ch);
            }
        }
        Log.d("AppTrace", String.format("from: %s to %s", filename, unifixed));
        return unifixed;
    }

    /**
     * get file list for activity/experiment
     * @param lfIndex MyListFrag.ACTIVITY/EXPERIMENT
     * @param ext file extension
     * @param addExt true: show with extension
     * @return list of activities/experiments
     */
    public String[] getFileList(int lfIndex, String ext, boolean addExt) {

        // Both paths replace lastFileList, which getFilename indexes. Call getFilename only after
        // listing the same type.
        if (useList(lfIndex)) {
            return readTextList(lfIndex);
        } else {
            return getFileList(getFolder(lfIndex), ext, addExt);
        }
    }

    /**
     * getFileList : read all files from folder
     * @param folder asset folder to list
     * @param ext   extension of file to list
     * @param addExt the extension should be added
     * @return selected folder file list
     */
    public String[] getFileList(String folder, String ext, boolean addExt) {
        String fname;
        lastFileList = new ArrayList<>();

        Log.d("AppTrace", String.format("expFh.getFileList(%s,%s,..)", folder, ext));

        try {

            AssetManager am =  _context.getAssets();
            Log.d("expantion-file-handler", String.format("prefix is %s", folder));

            String [] fl = am.list(folder);

            if (fl != null) {
                for (String item : fl) {
                    // An empty ext matches every entry.
                    if (item.endsWith(ext)) // extension of file
                    {
                        if (addExt) {
                            fname = item;
                        } else {
                            fname = item.substring(0, item.length()-ext.length());
                        }

                        // Convert in case of languages file names
                        lastFileList.add(fixToUnicode(fname));
                    }
                }
            }
        } catch (IOException eio) {
            eio.printStackTrace();
        }
        // Sorted after decoding, so list positions follow the displayed names and match
        // lastFileList indices.
        Collections.sort(lastFileList);
        Log.d("AppTrace", String.format(".... count=%d", lastFileList.size()));

        return lastFileList.toArray(new String[lastFileList.size()]);

    }

    /**
     * Asset folder for the list type (localized if available)
     * @return folder name
     */
    private String getFolder(int lfIndex) {
        // OPEN_TYPE and EXPERIMENTS_IMAGES use the experiments folder. Every other type,
        // EXPERIMENTS_USER included, falls to activities.
        if (lfIndex == MyListFrag.EXPERIMENTS_GLOBI || lfIndex == MyListFrag.OPEN_TYPE ) {
            if (xmlLocaleExists)
                return "experiments-" + languageCode;
            else
                return "experiments";
        } else {
            if (pdfLocaleExists) {
                return "activities-" + languageCode;
            } else {
                return "activities";
            }
        }
    }

    /**
     * lfIndex to extension
     * @param lfIndex
     * @return
     */
    public String getExt(int lfIndex) {

        if (lfIndex == MyListFrag.EXPERIMENTS_GLOBI)
            return ".xml";
        else if (lfIndex == MyListFrag.ACTIVITIES)
            return ".pdf";
        else if (lfIndex == MyListFrag.EXPERIMENTS_IMAGES)
            return ".jpeg";
        else
            return "";
    }

    /**
     * Each line of names.txt is a display name. Line n maps to the stored name "Fnn", so the third
     * line maps to "F03". Past 99 lines the number has three digits.
     */
    public String [] readTextList(int lfIndex) {

        String line;
        ArrayList<String> displayNames = new ArrayList<String>();
        lastFileList = new ArrayList<String>();

        int lineNumber = 0;

        try {
            // Read with the platform default charset.
            InputStream namesFile = _context.getAssets().open(getFolder(lfIndex) + "/names.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(namesFile));
            if (namesFile != null) {
                while ((line = reader.readLine()) != null) {
                    displayNames.add(line);
                    lineNumber++;
                    lastFileList.add(String.format("F%02d", lineNumber));
                    Log.d("AppTrace", String.format("line=%s", line));
                }
            }
            namesFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return displayNames.toArray(new String[displayNames.size()]);
    }

    /**
     * Open an asset file of the given list type
     *
     * @param filename
     * @param lfIndex Experiment or Activity
     * @return
     */
    public InputStream openFile(String filename, int lfIndex) {

        InputStream asset = null;
        try {
            AssetManager am = _context.getAssets();

            // Appends the type's extension unless the name already ends with it. For example,
            // "Lab1" for ACTIVITIES opens "activities/Lab1.pdf" or the localized folder. Returns
            // null if the asset cannot be opened.
            String fpath = getFolder(lfIndex) + "/" + filename + getExt(lfIndex);
            if (filename.endsWith(getExt(lfIndex))) {
                fpath = getFolder(lfIndex) + "/" + filename;
            }
            Log.d("AppTrace", String.format("Try to open: %s", fpath));
            asset = am.open(fpath);

        } catch (IOException e) {

            asset = null;
            e.printStackTrace();
        }
        return asset;
    }

    /**
     *
     * stored file name of the selected entry, non-simple characters encoded as #Uxxxx
     *
     * @param lfIndex
     * @param indx
     * @return
     */
    public String getFilename(int lfIndex, int indx) {
        // List mode returns "Fnn" as stored. Folder mode re-encodes the decoded name back to its
        // asset form. indx must lie within the last list.
        if (useList(lfIndex)) {
            return lastFileList.get(indx);
        } else {
            return unfixUnicode(lastFileList.get(indx));
        }
    }

    /**
     * Check if character is displayable directly
     * @param ch
     * @return
     */
    private boolean isSimpleChar(char ch) {

        return  (ch >= 'A' && ch <= 'Z') ||
                (ch >= 'a' && ch <= 'z') ||
                (ch >= '0' && ch <= '9') ||
                (ch == ' ') ||
                (ch == '\'') ||
                (ch == '-') ||
                (ch == '?');
    }
}
