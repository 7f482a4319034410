/*
 * Sends blocking GET and POST requests with HttpURLConnection and returns the response body as a
 * string. Both methods use 60-second connect and read timeouts and accept only status 200. Any
 * other status or error is printed and ends in null, and the connection is disconnected in finally
 * on every path. Callers must run these methods off the main thread, since they block until the
 * server answers or a timeout hits.
 */
package org.zalronia.fangewords.Tools.Data;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpRequest {
	
	/**
	 * The body is postString encoded with the platform default charset; this method sets no
	 * Content-Type header.
	 */
	public static String post(String postUrl, String postString) {
		HttpURLConnection con = null;
        try {
            URL url = new URL(postUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            con.setDoOutput(true);
            OutputStream outputStream = con.getOutputStream();
            outputStream.write(postString.getBytes());
            outputStream.flush();
            outputStream.close();
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int resCode = con.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                return getStringFromInputStream(con.getInputStream());
            } else {
                // Thrown only to reach the catch below, so a non-200 reply ends as null, just like
                // a network failure.
                throw new NetworkErrorException("response status is " + resCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(con!=null) {
                con.disconnect();
            }
        }
        return null;
	}
	
	public static String get(String urlString) {
		HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            int resCode = con.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                return getStringFromInputStream(con.getInputStream());
            } else {
                throw new NetworkErrorException("response status is " + resCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(con!=null) {
                con.disconnect();
            }
        }
        return null;
	}
	
	/**
	 * Collects every byte before decoding, so a multibyte character split across two 1024-byte
	 * reads stays intact; toString decodes with the platform default charset.
	 */
	private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        is.close();
        String text = os.toString();
        os.close();
        return text;
	}
}
