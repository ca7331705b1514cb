/*
 * Performs one blocking HTTP exchange per call and turns every outcome into an HttpResponse
 * instead of an exception. The request can carry a UTF-8 JSON body, gzip-compressed when asked,
 * and the response body is read in full as UTF-8 text before the connection is disconnected.
 */
package com.tallano.location.toolkit.task;

import android.text.TextUtils;

import com.tallano.location.toolkit.device.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class HttpClient {

    public static HttpResponse request(String url, String method, int timeout, String body, boolean gzip) {
        return request(url, method, timeout, body, gzip, null);
    }

    /**
     * 同步发送请求，连接失败不抛异常，返回对应的错误码
     */
    public static HttpResponse request(String url, String method, int timeout, String body, boolean gzip, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            // The same timeout in milliseconds bounds both connecting and each read.
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (gzip) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                }
                OutputStream out = connection.getOutputStream();
                if (gzip) {
                    out = new GZIPOutputStream(out);
                }
                out.write(body.getBytes(StandardCharsets.UTF_8));
                // Closing before getResponseCode flushes the body and, with gzip, writes the
                // compressed stream's trailer.
                out.close();
            }
            int code = connection.getResponseCode();
            // A status of 400 or above carries its body on the error stream, which may be null; in
            // that case the body is empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(code, in == null ? "" : read(in));
        } catch (SocketTimeoutException e) {
            Logger.e("HTTP", url + " " + e);
            return new HttpResponse(1009, "");
        } catch (Exception e) {
            Logger.e("HTTP", url + " " + e);
            return new HttpResponse(2001, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, and the loop stops there.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decodes the body as UTF-8 regardless of the charset the server declares.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
