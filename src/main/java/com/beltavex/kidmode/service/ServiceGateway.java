/*
 * Uploads a local video file to the video host under a path built from a URL prefix and a slug,
 * and attaches the session token when there is one. It reports whether the server's JSON response
 * says the upload succeeded. Mail bodies and reading pages share this path and differ only in the
 * prefix.
 */
package com.beltavex.kidmode.service;

import com.beltavex.kidmode.SessionHandler;
import com.beltavex.kidmode.features.DeviceInfo;
import com.beltavex.kidmode.gateway.HTTPRequestHelper;
import com.beltavex.kidmode.gateway.JSONDeserializer;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.gateway.ServerResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ServiceGateway
{
    private final SessionHandler mSessionHandler;
    private final DeviceInfo mDeviceInfo;

    public ServiceGateway(SessionHandler sessionHandler, DeviceInfo deviceInfo)
    {
        mSessionHandler = sessionHandler;
        mDeviceInfo = deviceInfo;
    }

    public boolean uploadVideoMailBody(String slug, String videoMessagePath) throws GatewayException, IOException
    {
        return uploadVideo(slug, videoMessagePath, "/video/videos");
    }

    public boolean uploadReadingVideo(String slug, String videoFilePath) throws GatewayException, IOException
    {
        return uploadVideo(slug, videoFilePath, "/video/story");
    }

    private boolean uploadVideo(String slug, String videoFilePath, String urlPath) throws GatewayException, IOException
    {
        HTTPRequestHelper helper = new HTTPRequestHelper(mSessionHandler, mDeviceInfo);

        File file = new File(videoFilePath);

        Map<String, String> params = new HashMap<String, String>();
        // Without a token the request carries no token parameter at all.
        if (mSessionHandler.hasToken())
        {
            params.put("token", mSessionHandler.getToken().getSecret());
        }

        // Example: slug abc with prefix /video/story gives /video/story/abc.json, resolved against
        // the session's video host.
        String relativeUrl = urlPath + "/" + slug + ".json";
        String url = mSessionHandler.urlFor(mSessionHandler.getVidsyncHost(), relativeUrl, false);

        // The file is sent as video/mp4 whatever it holds. A GatewayException or IOException from
        // the request or the parsing passes on to the caller.
        InputStream response = helper.uploadFile("video/mp4", url, videoFilePath, file, params);
        ServerResponse responseObj = JSONDeserializer.serverResponseFromJson(response);
        responseObj.isSuccessful();
        return responseObj.isSuccessful();
    }
}
