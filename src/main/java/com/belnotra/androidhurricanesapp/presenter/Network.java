/*
 * Fetches text from a URL and checks whether the device has a working connection. The widget fetch
 * sets timeouts and follows at most one redirect by hand before reading the body line by line. The
 * other fetch works only with HTTPS and reads the body character by character. Neither fetch
 * throws: on failure they return null, so error text never passes for content.
 */
package com.belnotra.androidhurricanesapp.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Network {

    /**
     * Timeout in milliseconds, used for both the connect and the read limits of each fetch.
     */
    private static final int TIMEOUT = 5000;

    public static String getResponseAsStringForWidgets(String urlString) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setInstanceFollowRedirects(true);

            // This static setter changes the default for every HttpURLConnection created later in
            // the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            // Asking for the response code sends the request, so a connect or read timeout
            // surfaces here as an exception.
            int status = urlConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only 301, 302 and 303 are followed, and only one hop; any other non-200 status
                // falls through and the body of the first connection is read.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    // get redirect url from "location" header field
                    urlString = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();

                    // open the new connection again, with the same limits
                    urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
                    urlConnection.setConnectTimeout(TIMEOUT);
                    urlConnection.setReadTimeout(TIMEOUT);
                }
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine strips line terminators, so lines are joined with no separator: a body of
            // "a\nb" becomes "ab".
            while( (line = reader.readLine()) != null ) {
                result.append(line);
            }
            in.close();
            reader.close();
            return result.toString();
        } catch (Exception e) {
            // Any failure returns null.
            return null;
        } finally {
            // Releases the connection, and its stream, on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, such as in airplane mode, yields false rather than throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getResponseAsString(String urlStr, int type) {
        HttpsURLConnection urlConnection = null;

        StringBuilder sb = new StringBuilder();
        try {

            // Only spaces are percent-encoded: "a b" becomes "a%20b"; other reserved characters
            // pass through unchanged.
            urlStr = urlStr.replaceAll(" ", "%20");
            URL url = new URL(urlStr);

            // The cast needs an https URL; an http URL throws ClassCastException, which the catch
            // below turns into null.
            urlConnection = (HttpsURLConnection) url
                    .openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);

            urlConnection.setReadTimeout(TIMEOUT);
            InputStream in = urlConnection.getInputStream();
            urlConnection.getResponseCode();

            InputStreamReader isr = new InputStreamReader(in);
            // Reads one character ahead and appends each one until read returns -1; the reader
            // decodes with the platform default charset.
            int data = isr.read();
            while (data != -1) {
                int next = isr.read();
                char current = (char) data;
                sb.append(current);
                data = next;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any text already read is dropped with the failure.
            return null;
        } finally {
            // Runs on both success and failure, so the connection is released on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return String.valueOf(sb);
    }
}
