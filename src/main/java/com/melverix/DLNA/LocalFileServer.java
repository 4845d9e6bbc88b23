/*
 * Runs an HTTP server on port 38520 of every interface that answers "/filename=" plus a
 * URL-encoded path with that file's bytes. getURL builds the address a peer should fetch, using
 * the Wi-Fi address from HomeMediaUtils. start must succeed before such URLs answer, and stop
 * releases the port. Each request goes through httpRequestRecieved, which decodes the path, checks
 * for a regular file, picks a content type and streams the file.
 */
package com.melverix.DLNA;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPRequestListener;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPServer;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.util.HomeMediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Serves this device's files over HTTP, so a renderer or a viewer app can fetch the local files
 * the DLNA screens hand to it: http://address:38520/filename=URL-encoded path.
 */
public class LocalFileServer implements HTTPRequestListener {
    public static final int PORT = 38520;
    private static final String PREFIX = "/filename=";
    private final HTTPServer server = new HTTPServer();

    /** The URL the file at path is served under. */
    public static String getURL(String path) {
        // URLEncoder turns "/sdcard/a b.mp4" into "%2Fsdcard%2Fa+b.mp4", so the whole path sits
        // after the prefix, and httpRequestRecieved decodes it back.
        return "http://" + new HomeMediaUtils().wifiAddress() + ":" + PORT + PREFIX + URLEncoder.encode(path);
    }

    public boolean start() {
        // If the port cannot be opened, no listener is registered and false comes back.
        if (!server.open("0.0.0.0", PORT))
            return false;
        server.addRequestListener(this);
        return server.start();
    }

    public void stop() {
        server.stop();
        server.close();
    }

    @Override
    public void httpRequestRecieved(HTTPRequest request) {
        String uri = request.getURI();
        // A URI without the prefix gives null; a folder or a missing path fails isFile, so all
        // three get 404.
        File file = uri.startsWith(PREFIX) ? new File(URLDecoder.decode(uri.substring(PREFIX.length()))) : null;
        if (file == null || !file.isFile()) {
            request.returnResponse(HTTPStatus.NOT_FOUND);
            return;
        }
        // The stream is closed when this block ends, after post has returned.
        try (InputStream in = new FileInputStream(file)) {
            HTTPResponse response = new HTTPResponse();
            response.setStatusCode(HTTPStatus.OK);
            response.setContentType(new DefaultFormat().createObject(file).getMimeType());
            response.setContentLength(file.length());
            response.setContentInputStream(in);
            request.post(response);
        } catch (IOException e) {
            // A failure opening or sending the file is answered with 500.
            request.returnResponse(HTTPStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
