/*
 * Keeps a running text trace of a download exchange in a TextView. logEvent turns each event code
 * and its number into a short text fragment and adds it to the accumulated string, and every
 * addition rewrites the whole view. LOG_START_DOWNLOAD first clears the log, so each download
 * starts a fresh trace.
 */
package com.pelvedex.globilab.deubg;

import android.widget.TextView;

public class logData {

    public static final int LOG_START_DOWNLOAD = 1 ;
    public static final int LOG_GOT_STATUS_START = 2 ;
    public static final int LOG_REQUEST_NEXT_PACKET = 3 ;
    public static final int LOG_GOT_PACKET = 4 ;
    public static final int LOG_GOT_TIMEOUT = 5;
    public final static int LOG_GOT_JUNK_BYTES                = 6;
    public final static int LOG_GOT_CATCH_BEFORE_CRSAH        = 7;

    public final int FORMAT_CLEAN = 1;
    public final int FORMAT_NEW_LINE_AFTER = 16;
    private TextView mText;
    /**
     * Mirrors the view's full contents; the first append after construction starts from an empty
     * string, so the welcome text is replaced.
     */
    private String logText="";

    public logData (TextView tv) {
        mText = tv;
        mText.setText("welcome to BT debugger");
    }
    private void clean(){
        logText = "";
        mText.setText(logText);

    }

    private void appendLine (String s) {
        logText += s + "\n";
        mText.setText(logText);
    }
    private void appendText (String s) {
        logText += s;
        mText.setText(logText);
    }

    /**
     * Example: start 3, request, packet 7, timeout, packet 8 gives "Request download exp# 3..
     * [NP->7] *NP->8] ". Codes with no case are ignored.
     */
    public void logEvent(int eventID , int data){
        switch (eventID) {
            case LOG_START_DOWNLOAD :
                clean();
                appendText("Request download exp# " + data + ".. ");
                break ;
            case LOG_REQUEST_NEXT_PACKET:
                appendText("[NP->");
                break;
            case LOG_GOT_TIMEOUT:
                appendText("*NP->");
                break;
            case LOG_GOT_PACKET:
                appendText( data + "] ");
                break;
            case LOG_GOT_JUNK_BYTES:
                // The leading newline plus appendLine's trailing one puts this report on its own
                // line within the inline packet trace.
                appendLine("\nJunk bytes [" + data + "]");
                break;
            case LOG_GOT_CATCH_BEFORE_CRSAH:
                appendLine("\nBTBuffer.read failed");
                break;
            case LOG_GOT_STATUS_START:
                appendLine("Logger sent status");
                break;

        }

    }
}
