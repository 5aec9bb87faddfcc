/*
 * Reads and writes experiment recordings as XML, together with JPEG files for marker images. Both
 * readExp overloads that take a file name or a stream parse a Document and hand it to the Document
 * overload. That overload fills the public count, time and sensor fields, returns the samples as a
 * sensor-by-sample matrix and rebuilds the markers list as Bundles. saveExp works the other way:
 * it serializes an ExperimentData and the markers list, and writes one JPEG for each marker that
 * has an image, taking bitmaps from images in order. Each successful read overwrites the public
 * fields, and markers and images must be set before saveExp is called.
 */
package com.pelvedex.globilab.filer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.data.OneSensorExpData;
import com.pelvedex.globilab.dialogs.MyListFrag;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

//
// Manage XML files
//

public class myXML {
    private Context context;
    /**
     * Index in images of the next bitmap to write. saveExp resets it to zero before the marker
     * passes and each marker with an image advances it by one, so images must list bitmaps in the
     * order the markers are written: line markers first, then bar markers.
     */
    private int imageCounter = 0;

    /**
     * One Bundle per marker. readExp(Document) replaces it after the samples are read, and saveExp
     * iterates it, so it must be non-null before saving.
     */
    public ArrayList<Bundle> markers;
    /**
     * Bitmaps for markers whose Bundle has hasImage set, used by position while saving.
     */
    public ArrayList<Bitmap> images;

    public myXML(Context c) {
        context = c;
    }

    /**
     * fileType EXPERIMENTS_GLOBI opens a file from the app assets; any other value opens a
     * filesystem path.
     * Returns null if either open or parse fails, and closes the stream in every case.
     */
    private Document openFile(String fileName, int fileType) {
        Document doc = null;
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations so no external entities are resolved
        try {
            // If the parser does not support this feature, the exception is only printed and the
            // builder is still created with its default configuration.
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder builder = null;
        try {
            builder = domFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        InputStream inputStream = null;
        // step records whether the previous stage succeeded. It gates parsing and decides whether
        // doc or null is returned.
        boolean step = false;
        // open file*******************
        try {
            if (fileType == MyListFrag.EXPERIMENTS_GLOBI) {
                inputStream = context.getResources().getAssets().open(fileName);
                step = true;
            } else {
                File file = new File(fileName);
                try {
                    // Any failure to open a filesystem path is swallowed without a log line,
                    // leaving step false so the method returns null.
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                    step = true;
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ExpXml", "xml open failed");
        }
        if (step) Log.d("ExpXml", "xml open OK");
        //parse*******************
        if (step) {
            try {
                doc = builder.parse(new InputSource(inputStream));
            } catch (SAXException e) {
                e.printStackTrace();
                Log.d("ExpXml", "(1) xml parse failed (SAX)");
                step = false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ExpXml", "xml parse failed (IO)");
                step = false;
            }
            if (step) Log.d("ExpXml", "xml parse OK");
        }
        //close*******************
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ExpXml", "xml close failed (IO)");
            }
        }
        if (step) return doc;
        else return null;
    }

    //read from input stream
    public float[][] readExp(InputStream inputStream, String fileName, int fileType) {
        // fileType is not used on this path. The method closes the caller's stream before
        // returning, so the caller must not reuse it.
        if (inputStream == null) {
            Log.d("ExpXml", "In readExp special. inputStream=null");
            return null;
        }
        Log.d("ExpXml", String.format("In readExp special. inputStream = %s", inputStream.toString()));
        Document doc = null;
        boolean step = false;
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations so no external entities are resolved
        try {
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder builder = null;
        try {
            builder = domFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        //parse*******************
        try {
            doc = builder.parse(new InputSource(inputStream));
            step = true;
        } catch (SAXException e) {
            e.printStackTrace();
            Log.d("ExpXml", "(1) xml parse failed (SAX)");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ExpXml", "xml parse failed (IO)");
        }
        if (step) Log.d("ExpXml", "xml parse OK");
        //close*******************
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ExpXml", "xml close failed (IO)");
        }
        // A parse failure leaves doc null, so the public fields and markers are left untouched.
        if (doc == null) return null;
        //call to main routine
        return readExp(doc, fileName);
    }

    //read experiment from file
    public float[][] readExp(String fileName, int fileType) {

        // Built-in experiments live under the assets folder experiments/, so run.xml becomes
        // experiments/run.xml. That prefixed name is also the base for marker image paths.
        if (fileType == MyListFrag.EXPERIMENTS_GLOBI) {
            fileName = String.format("experiments/%s", fileName);
        }
        Document doc = openFile(fileName, fileType);
        if (doc == null) return null;
        //call to main routine
        return readExp(doc, fileName);
    }

    //read data and markers from xml doc
    public float[][] readExp(Document doc, String fileName) {
        // Rate, numSamples, numSensors and activeSens must be numeric. getAttribute returns an
        // empty string when an attribute is missing, and parsing that throws NumberFormatException
        // out of this method, because none of these parses is caught.
        Element rootElement = doc.getDocumentElement();
        // read times
        String attr;
        attr = rootElement.getAttribute("Rate");
        dt = Float.parseFloat(attr);
        attr = rootElement.getAttribute("numSamples");
        nSamp = Integer.parseInt(attr);
        attr = rootElement.getAttribute("numSensors");
        nSens = Integer.parseInt(attr);
        // nSensNet starts at nSens and drops by one for each regression sensor, giving the number
        // of sensors that actually carry V samples.
        nSensNet = nSens;
        attr = rootElement.getAttribute("activeSens");
        activeSens = Integer.parseInt(attr);
        // read viewType
        attr = rootElement.getAttribute("view");
        // Any view value other than Bar or Map, compared case-insensitively and including an empty
        // attribute, maps to 1.
        viewType = 1;
        if (attr.compareToIgnoreCase("Bar") == 0)
            viewType = 2;
        if (attr.compareToIgnoreCase("Map") == 0)
            viewType = 5;
        Log.d("ExpXml", String.format("Rate=%f nSens=%d nSamp=%d", dt, nSens, nSamp));
        //read start time
        NodeList runList = rootElement.getElementsByTagName("T");
        Element eRun = (Element) runList.item(0);
        // Only the first T element is read, and it supplies the start time. The number of T
        // elements is used below only to bound nSamp.
        t0 = Float.parseFloat(eRun.getAttribute("t"));
        //get gsIDs
        NodeList sensItems = rootElement.getElementsByTagName("Sensor");
        // Rejects counts the document cannot back. For example, numSensors=3 with two Sensor
        // elements, or numSamples=100 with 80 T elements, returns null. By this point the scalar
        // fields above are already overwritten.
        if (nSens < 0 || nSens > sensItems.getLength() || nSamp < 0 || nSamp > runList.getLength()) {
            return null; //error reading file
        }
        sensID = new ArrayList<Integer>();
        for (int i = 0; i < nSens; i++) {
            Element sens = (Element) sensItems.item(i);
            attr = sens.getAttribute("isRegression");
            // A missing isRegression attribute reads as an empty string, so a file without it
            // treats every sensor as sampled.
            if ((attr.length() > 0) && (Integer.parseInt(attr) == 1)) {
                nSensNet--;
                continue;
            }
            // sensID holds only non-regression sensors, so index j here lines up with matrix row j
            // rather than with the Sensor element position.
            sensID.add(Integer.parseInt(sens.getAttribute("SensorID")));
            Log.d("ExpXml", String.format("Sensor %d=%d", i, sensID.get(sensID.size() - 1)));
        }
        //read sensor values
        NodeList sensList = rootElement.getElementsByTagName("V");
        //save to m
        float[][] m;
        // The matrix has nSens rows, but only the first nSensNet rows are filled. The remaining
        // rows stay zero.
        m = new float[nSens][nSamp];
        for (int i = 0; i < nSamp; i++) {
            for (int j = 0; j < nSensNet; j++) {
                // V elements are stored sensor after sensor in blocks of nSamp, so sample i of
                // sampled sensor j is item j*nSamp+i. With nSamp=3, sensor 1 sample 2 is item 5. A
                // missing item aborts the read with null.
                Element sens = (Element) sensList.item(j * nSamp + i);
                if (sens == null) {
                    return null; //error reading file
                }
                m[j][i] = Float.parseFloat(sens.getAttribute("v"));
            }
        }
        Log.d("ExpXml", "read samples. before markers");
        //read markers
        markers = new ArrayList<Bundle>();
        NodeList markerItems = rootElement.getElementsByTagName("LineMarker");
        for (int i = 0; i < markerItems.getLength(); i++) {
            Bundle b = MarkerItem2Bundle((Element) markerItems.item(i), true, fileName);
            markers.add(b);
        }
        markerItems = rootElement.getElementsByTagName("BarMarker");
        for (int i = 0; i < markerItems.getLength(); i++) {
            Bundle b = MarkerItem2Bundle((Element) markerItems.item(i), false, fileName);
            markers.add(b);
        }
        Log.d("ExpXml", "read markers");
        return m;
    }

    /**
     * Converts one marker element into its in-memory Bundle and stores the markerType attribute
     * under the key type. iSens is read only for line markers. Both offsets are negated, which
     * undoes the negation applied on save, so a Bundle offset of 4 is stored as -4 and comes back
     * as 4.
     */
    private Bundle MarkerItem2Bundle(Element markerItem, boolean lineMarker, String fileName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLine", lineMarker);
        bundle.putInt("type", Integer.parseInt(markerItem.getAttribute("markerType")));
        if (lineMarker) {
            bundle.putInt("iSens", Integer.parseInt(markerItem.getAttribute("iSens")));
        }
        bundle.putFloat("X", Float.parseFloat(markerItem.getAttribute("X")));
        bundle.putFloat("Y", Float.parseFloat(markerItem.getAttribute("Y")));
        bundle.putFloat("xOffset", -Float.parseFloat(markerItem.getAttribute("xOffset")));
        bundle.putFloat("yOffset", -Float.parseFloat(markerItem.getAttribute("yOffset")));
        bundle.putString("text", markerItem.getAttribute("Text"));
        //read image
        String imageIndex = markerItem.getAttribute("imageIndex");
        // An imageIndex points to a JPEG beside the experiment file. A trailing .xml or .jpeg is
        // cut off the name and .index.jpeg is appended, so experiments/run.xml with index 2 gives
        // experiments/run.2.jpeg. Any other extension is kept whole.
        if (imageIndex.length() > 0) {
            Log.d("ExpXml", String.format("marker2bundle=%s", fileName));
            int extLen = 0;
            if (fileName.endsWith(".jpeg"))
                extLen = 5;
            if (fileName.endsWith(".xml"))
                extLen = 4;
            fileName = fileName.substring(0, fileName.length() - extLen);
            bundle.putString("imageFile", String.format("%s.%s.jpeg", fileName, imageIndex));
            Log.d("ExpXml", String.format("marker2bundle=%s->%s", fileName, bundle.getString("imageFile")));
        }
        return bundle;
    }

    /**
     * These hold the results of the latest successful readExp(Document): the counts, the IDs of
     * sampled sensors, the start time, activeSens, the Rate value in dt and the view code.
     */
    public int nSamp;
    public int nSens;
    public int nSensNet;
    public ArrayList<Integer> sensID;
    public float t0;
    public int activeSens;
    public float dt;
    public int viewType;

    /**
     * Writes the bitmap as a quality-100 JPEG named prefix plus index plus .jpeg, for example
     * /dir/run.3.jpeg. A failure is only printed, and the marker's imageIndex has already been
     * written by then.
     */
    private void createImageFile(Bitmap bi, String fileNamePrefix, int index) {
        //compress bitmap into file named "fileNamePrefix""index".jpeg
        String fileName = fileNamePrefix + String.format("%d", index) + ".jpeg";
        File file = new File(fileName);

        try {
            file.createNewFile();

            FileOutputStream ofstream = new FileOutputStream(file);
            bi.compress(Bitmap.CompressFormat.JPEG, 100, ofstream);
            ofstream.flush();
            ofstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //save experiment
    public void saveExp(File directory, String fileName, ExperimentData expData, Bundle prop) {
        // Produces directory/fileName.xml, plus directory/fileName.N.jpeg for each image marker,
        // with N counting from 1. The document is built in a StringWriter and written in one call
        // at the end, so an exception before that leaves the XML file created but empty.
        String xmlFileName = fileName + ".xml";
        String imageFileNamePrefix = directory.getAbsolutePath() + "/" + fileName + ".";
        Log.d("ExpXml", String.format("In myXML save. name=%s ", fileName));
        //open file xmlFileName for write
        File xmlfile = new File(directory, xmlFileName);
        // try-with-resources closes the stream even when serialization throws.
        try (FileOutputStream ofstream = new FileOutputStream(xmlfile)) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "ExpDataRoot");
            //write attributes
            String s = String.format(Locale.US, "%f", (float) expData.getDt());
            Log.d("ExpXml", String.format("rate string is: %s", s));
            serializer.attribute(null, "Rate", s);
            // numSamples comes from nSamp(), while each sensor's V count comes from nSamp(j). The
            // reader assumes every sampled sensor has exactly numSamples values.
            serializer.attribute(null, "numSamples", String.format("%d", expData.nSamp()));
            serializer.attribute(null, "numSensors", String.format("%d", expData.nSens));
            // The reader compares view case-insensitively: Bar and Map get their own codes, and
            // any other string becomes 1.
            serializer.attribute(null, "view", prop.getString("view"));
            serializer.attribute(null, "activeSens", String.format("%d", prop.getInt("activeSens")));
            serializer.startTag(null, "Times");
            //write time series
            for (int i = 0; i < expData.nSamp(); i++) {
                serializer.startTag(null, "T");
                serializer.attribute(null, "t", String.format(Locale.US, "%f", (float) expData.getT(i)));
                serializer.endTag(null, "T");
            }
            serializer.endTag(null, "Times");
            //write sensors data
            for (int j = 0; j < expData.nSens; j++) {
                OneSensorExpData oneSens = expData.getSensData(j);
                serializer.startTag(null, "Sensor");
                serializer.attribute(null, "DataIndex", String.format("%d", j));
                serializer.attribute(null, "Name", oneSens.name);
                serializer.attribute(null, "SensorID", String.format("%d", oneSens.sensID));
                // Only FIT_NONE sensors write V samples. Every other type writes isRegression "1"
                // and coefficients, and the reader skips those sensors.
                if (oneSens.regType == ExperimentData.FIT_NONE) {
                    serializer.attribute(null, "isRegression", "0");
                    serializer.startTag(null, "Samples");
                    for (int i = 0; i < expData.nSamp(j); i++) {
                        serializer.startTag(null, "V");
                        serializer.attribute(null, "v", String.format(Locale.US, "%f", (float) expData.getY(j, i)));
                        serializer.endTag(null, "V");
                    }
                    serializer.endTag(null, "Samples");
                } else {
                    //write regression data
                    serializer.attribute(null, "isRegression", "1");
                    serializer.attribute(null, "regA", String.format(Locale.US, "%f", (float) oneSens.regA));
                    serializer.attribute(null, "regB", String.format(Locale.US, "%f", (float) oneSens.regB));
                    serializer.attribute(null, "regC", String.format(Locale.US, "%f", (float) oneSens.regC));
                    serializer.attribute(null, "regFrom", String.format(Locale.US, "%f", (float) oneSens.regX1));
                    serializer.attribute(null, "regTo", String.format(Locale.US, "%f", (float) oneSens.regX2));
                }
                serializer.endTag(null, "Sensor");
            }
            // Reset so that image numbering and the images index both start again for this file.
            imageCounter = 0;
            //markers
            serializer.startTag(null, "LineMarkers");
            // Two passes over markers split them into a LineMarkers group and a BarMarkers group.
            // Image numbers follow this output order, not the list order.
            for (int i = 0; i < markers.size(); i++) {
                Bundle b = markers.get(i);
                if (b.getBoolean("isLine"))
                    MarkerBundleToXML(b, serializer, "LineMarker", imageFileNamePrefix);
            }
            serializer.endTag(null, "LineMarkers");
            serializer.startTag(null, "BarMarkers");
            for (int i = 0; i < markers.size(); i++) {
                Bundle b = markers.get(i);
                if (!b.getBoolean("isLine"))
                    MarkerBundleToXML(b, serializer, "BarMarker", imageFileNamePrefix);
            }
            serializer.endTag(null, "BarMarkers");

            serializer.endTag(null, "ExpDataRoot");
            serializer.endDocument();
            serializer.flush();
            //flush data into file and close
            // getBytes uses the platform charset, which is UTF-8 on Android and matches the
            // declared encoding.
            ofstream.write(writer.toString().getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("ExpXml", "FNFE");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d("ExpXml", "IAE");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d("ExpXml", "ISE");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ExpXml", "IOE");
        }
    }

    /**
     * Writes one marker element and, when hasImage is set, its JPEG. It takes images[imageCounter]
     * and numbers it imageCounter+1, so indices in the file start at 1. iSens is written for bar
     * markers too and is 0 when the Bundle lacks it.
     */
    private void MarkerBundleToXML(Bundle b, XmlSerializer s, String tag, String imageFileNamePrefix) {
        try {
            // write marker data
            s.startTag(null, tag);
            s.attribute(null, "markerType", String.format("%d", b.getInt("markerType")));
            s.attribute(null, "iSens", String.format("%d", b.getInt("iSens")));
            // offsets are stored inverted
            s.attribute(null, "xOffset", String.format(Locale.US, "%f", -b.getFloat("xOffset")));
            s.attribute(null, "yOffset", String.format(Locale.US, "%f", -b.getFloat("yOffset")));
            s.attribute(null, "X", String.format(Locale.US, "%f", b.getFloat("X")));
            s.attribute(null, "Y", String.format(Locale.US, "%f", b.getFloat("Y")));
            s.attribute(null, "Text", b.getString("text"));
            //write image
            if (b.getBoolean("hasImage")) {
                // This index is what MarkerItem2Bundle turns back into the image path when the
                // file is read.
                s.attribute(null, "imageIndex", String.format("%d", imageCounter + 1));
                createImageFile(images.get(imageCounter), imageFileNamePrefix, imageCounter + 1);
                imageCounter++;
            }
            s.endTag(null, tag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
