/*
 * Sends one request per call over HttpURLConnection and returns the open response body. get,
 * delete, post and uploadFile all go through send, differing only in method, content type and body
 * pieces. A body is written as a head, then optionally a file's bytes and a tail. The caller owns
 * the returned stream and must read it to the end; JSONDeserializer.read does this and closes it.
 */
package com.beltavex.kidmode.gateway;

import com.beltavex.kidmode.SessionHandler;
import com.beltavex.kidmode.features.DeviceInfo;
import com.beltavex.kidmode.gateway.exception.AuthFailedException;
import com.beltavex.kidmode.gateway.exception.GatewayException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one HTTP request and hands back the body of a successful answer. A 401 answer throws
 * AuthFailedException; any other error status or a transport error throws GatewayException.
 */
public class HTTPRequestHelper
{
    /**
     * Separates the multipart parts; the server splits the body wherever this sequence appears, so
     * it must not occur inside a parameter value or the file's bytes.
     */
    private static final String BOUNDARY = "----beltavex-part-boundary";

    /**
     * Neither argument is needed for a request: callers put the session token in the URL or the
     * parameters themselves.
     */
    public HTTPRequestHelper(SessionHandler sessionHandler, DeviceInfo deviceInfo)
    {
    }

    /**
     * Copies in to out, then closes in.
     */
    static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Closing in from finally releases the input even when a read or write throws; out stays
        // open because send still writes the tail after the file.
        try
        {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
        }
        finally
        {
            in.close();
        }
    }

    public InputStream get(String url) throws GatewayException
    {
        return send(url, "GET", null, null, null, null);
    }

    public InputStream delete(String url) throws GatewayException
    {
        return send(url, "DELETE", null, null, null, null);
    }

    /**
     * Posts the parameters form-encoded.
     */
    public InputStream post(String url, Map<String, String> params) throws GatewayException
    {
        try
        {
            // Joins key=value pairs with '&', each side URL-encoded as UTF-8, so a value "a b"
            // goes out as a+b; an empty map gives an empty body. UnsupportedEncodingException is
            // an IOException, hence the catch.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet())
            {
                if (body.length() > 0)
                {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return send(url, "POST", "application/x-www-form-urlencoded", body.toString(), null, null);
        }
        catch (IOException e)
        {
            throw GatewayException.create(e);
        }
    }

    /**
     * Posts the parameters and the file as multipart form data; the file goes in the part "file",
     * named after the last segment of filePath.
     */
    public InputStream uploadFile(String contentType, String url, String filePath, File file,
                                  Map<String, String> params) throws GatewayException
    {
        // Each parameter becomes its own part: a boundary line, a Content-Disposition header
        // naming it, a blank line, then the value and CRLF; for {a=1} that is --boundary, the
        // header, CRLF CRLF, 1, CRLF.
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"");
            head.append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
        }
        // The file part's headers end with a blank line, so the file's bytes written by send
        // follow them directly.
        head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"");
        head.append(new File(filePath).getName()).append("\"\r\nContent-Type: ").append(contentType).append("\r\n\r\n");

        // The tail ends the file part with CRLF, then writes the closing delimiter, the boundary
        // followed by "--".
        return send(url, "POST", "multipart/form-data; boundary=" + BOUNDARY, head.toString(), file,
                    "\r\n--" + BOUNDARY + "--\r\n");
    }

    private InputStream send(String url, String method, String contentType, String head, File file, String tail)
            throws GatewayException
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (head != null)
            {
                // Chunk length 0 lets HttpURLConnection choose the chunk size, so the body streams
                // out without first being buffered whole to learn its length.
                connection.setDoOutput(true);
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(head.getBytes("UTF-8"));
                // The tail only goes out together with a file; form posts pass neither.
                if (file != null)
                {
                    copy(new FileInputStream(file), out);
                    out.write(tail.getBytes("UTF-8"));
                }
                out.close();
            }

            // getResponseCode finishes sending the request if needed and blocks until the status
            // line arrives.
            int status = connection.getResponseCode();
            URL target = connection.getURL();
            // Only method, host, path and status go into the message, leaving the query string
            // out; for example "GET host/api/kids: HTTP 500".
            String what = method + " " + target.getHost() + target.getPath() + ": HTTP " + status;
            // Tested before the general >= 300 check so a 401 surfaces as the AuthFailedException
            // subtype rather than a plain GatewayException.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                throw new AuthFailedException(what);
            }
            // Any other 3xx, 4xx or 5xx status ends here; statuses below 300 fall through to the
            // body.
            if (status >= 300)
            {
                throw new GatewayException(what);
            }
            return connection.getInputStream();
        }
        catch (IOException e)
        {
            // Transport failures become GatewayException with the cause kept;
            // MalformedURLException is an IOException, so a bad URL lands here too.
            throw GatewayException.create(e);
        }
    }
}
