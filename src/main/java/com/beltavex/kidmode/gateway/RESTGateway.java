/*
 * Gives each server call a synchronous method: build the URL from a path through the session
 * handler, send it with HTTPRequestHelper, and turn the answer into models through
 * JSONDeserializer. Calls that return nothing useful pass their answer to expectSuccess, which
 * turns a false success flag into GatewayException. Kid writes switch between a form post and a
 * multipart upload depending on whether a photo is given. Only deleteKid hands its work to a
 * GatewayTask and reports through a listener instead of returning or throwing.
 */
package com.beltavex.kidmode.gateway;

import android.graphics.Bitmap;
import android.util.Pair;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.Book;
import com.beltavex.kidmode.model.content.BookReading;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.model.content.VideoMail;
import com.beltavex.kidmode.model.gateway.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's calls to its REST host: one synchronous method per call, each throwing
 * GatewayException (AuthFailedException when the session token is refused).
 */
public class RESTGateway
{
    private final App mApp;
    private final HTTPRequestHelper mHelper;

    public RESTGateway(App app)
    {
        mApp = app;
        // One helper is built here and reused for every call this gateway makes.
        mHelper = new HTTPRequestHelper(app.getSessionHandler(), app.deviceInfo());
    }

    /**
     * The account behind the session token: its email and whether it is premium.
     */
    public User getUser() throws GatewayException
    {
        return JSONDeserializer.userFromJson(mHelper.get(url("/api/user")));
    }

    public List<Kid> getKids() throws GatewayException
    {
        return JSONDeserializer.kidsFromJson(mHelper.get(url("/api/kids")));
    }

    public Kid getKid(int kidId) throws GatewayException
    {
        return JSONDeserializer.kidFromJson(mHelper.get(url("/api/kids/" + kidId)));
    }

    /**
     * Creates the kid on the server, with the photo when there is one (written as a JPEG in
     * cacheDir for the upload), and returns the kid as stored.
     */
    public Kid createKid(Kid kid, Bitmap photo, File cacheDir) throws GatewayException
    {
        // Posts to the collection path; updateKid posts the same fields to the kid's own path.
        return JSONDeserializer.kidFromJson(sendKid("/api/kids", kid, photo, cacheDir));
    }

    public Kid updateKid(Kid kid, Bitmap photo, File cacheDir) throws GatewayException
    {
        return JSONDeserializer.kidFromJson(sendKid("/api/kids/" + kid.getId(), kid, photo, cacheDir));
    }

    /**
     * Deletes the kid on a GatewayTask; the listener hears the outcome on the main thread.
     */
    public void deleteKid(final int kidId, GatewayListener listener)
    {
        new GatewayTask(listener).execute(new RESTMethodTemplate()
        {
            @Override
            protected void executeRESTMethod(Map<String, String> pathParams) throws GatewayException
            {
                // Runs inside the task; an answer without a true success flag throws
                // GatewayException there instead of to deleteKid's caller.
                expectSuccess(mHelper.delete(url("/api/kids/" + kidId)));
            }
        });
    }

    public List<Game> getGames(int kidId) throws GatewayException
    {
        // The kid id is passed on so each parsed game is tagged with it.
        return JSONDeserializer.gamesFromJson(mHelper.get(url("/api/kids/" + kidId + "/games")), kidId);
    }

    /**
     * The kid's books with their pages, and the kid's readings with their pages.
     */
    public Pair<List<Book>, List<BookReading>> getBooksAndReadings(int kidId) throws GatewayException
    {
        // Both lists come from one request to the kid's books path.
        return JSONDeserializer.booksAndReadingsFromJson(mHelper.get(url("/api/kids/" + kidId + "/books")));
    }

    /**
     * Asks the server to mail the PIN code to the account's address.
     */
    public void requestPinCode(int pinCode) throws GatewayException
    {
        Map<String, String> params = new HashMap<String, String>();
        // Zero-pads to four digits, so 42 is sent as "0042"; Locale.US keeps the digits ASCII
        // whatever the device locale is.
        params.put("pin", String.format(Locale.US, "%04d", pinCode));
        expectSuccess(mHelper.post(url("/api/pin"), params));
    }

    public List<SuggestedApp> getPromotedApps(int kidId) throws GatewayException
    {
        // The true flag marks the parsed apps as promoted; appRecommendations passes false for the
        // same parser.
        InputStream in = mHelper.get(url("/api/kids/" + kidId + "/apps/promoted"));
        return JSONDeserializer.suggestedAppsFromJson(in, kidId, true);
    }

    public List<SuggestedApp> appRecommendations(int kidId) throws GatewayException
    {
        InputStream in = mHelper.get(url("/api/kids/" + kidId + "/apps/recommended"));
        return JSONDeserializer.suggestedAppsFromJson(in, kidId, false);
    }

    /**
     * The server's reviews of the apps, by package; apps it has no review of are left out.
     */
    public Map<String, AppReview> appReview(List<? extends NativeApp> apps) throws GatewayException
    {
        // Sends the packages as one comma-joined form field; the answer is keyed by package.
        return JSONDeserializer.appReviewsFromJson(mHelper.post(url("/api/apps/reviews"), packages(apps)));
    }

    /**
     * For newly installed apps: which of the account's kids may use each one.
     */
    public List<AllowedApp> getAllowedApps(List<InstalledApp> apps) throws GatewayException
    {
        // Same request shape as appReview, but the answer maps kids to packages.
        return JSONDeserializer.allowedAppsFromJson(mHelper.post(url("/api/apps/allowed"), packages(apps)));
    }

    public void appsApproved(Kid kid, List<InstalledApp> apps) throws GatewayException
    {
        // The kid id goes in the path and the package list in the body; a false success flag
        // throws.
        expectSuccess(mHelper.post(url("/api/kids/" + kid.getId() + "/apps/approved"), packages(apps)));
    }

    public boolean uploadBookReadingSnapshot(int readingId, String snapshotPath) throws GatewayException
    {
        // An empty parameter map makes the body hold only the file part; the part's filename is
        // the snapshot path's last segment.
        InputStream in = mHelper.uploadFile("image/jpeg", url("/api/readings/" + readingId + "/snapshot"),
                                             snapshotPath, new File(snapshotPath), new HashMap<String, String>());
        // Returns the success flag instead of throwing on a false one, unlike the calls that use
        // expectSuccess.
        return JSONDeserializer.serverResponseFromJson(in).isSuccessful();
    }

    public void deleteReading(int readingId) throws GatewayException
    {
        expectSuccess(mHelper.delete(url("/api/readings/" + readingId)));
    }

    /**
     * Opens a video mail from the kid to the relative; the receipt's slug names the body upload.
     */
    public VideoMail startVideoMailUpload(int kidId, int relativeId) throws GatewayException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("relative_id", Integer.toString(relativeId));
        // The returned VideoMail carries the server's id and slug; finishVideoMailUpload later
        // needs that id.
        return JSONDeserializer.videoMailFromJson(mHelper.post(url("/api/kids/" + kidId + "/mails"), params));
    }

    public void finishVideoMailUpload(int kidId, int mailId, int duration) throws GatewayException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("duration", Integer.toString(duration));
        // Duration goes as a decimal string in a form field; its unit is whatever the caller
        // measured.
        expectSuccess(mHelper.post(url("/api/kids/" + kidId + "/mails/" + mailId + "/finish"), params));
    }

    public void logExperimentGoal(String experimentName, String goalName) throws GatewayException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("experiment", experimentName);
        params.put("goal", goalName);
        // Both names are sent as form fields and URL-encoded by post.
        expectSuccess(mHelper.post(url("/api/goals"), params));
    }

    /**
     * Shared by createKid and updateKid, which differ only in the path.
     */
    private InputStream sendKid(String path, Kid kid, Bitmap photo, File cacheDir) throws GatewayException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", kid.getName());
        params.put("birthday", kid.getBirthday());
        // Without a photo a plain form post is enough, and no file is written.
        if (photo == null)
        {
            return mHelper.post(url(path), params);
        }

        // The photo goes to a fixed name in cacheDir, so each call overwrites the previous file.
        File file = new File(cacheDir, "kid_photo.jpg");
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; the stream is closed before the upload so all bytes are on disk
            // when uploadFile reads the file.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return mHelper.uploadFile("image/jpeg", url(path), file.getPath(), file, params);
        }
        catch (IOException e)
        {
            throw GatewayException.create(e);
        }
        finally
        {
            // The file is deleted on success and on failure; by then send has already written the
            // whole body and received the status, so the returned stream does not need it.
            file.delete();
        }
    }

    /**
     * Joins package names with commas, for example [a.b, c.d] gives "a.b,c.d"; an empty list sends
     * an empty value. post then URL-encodes the commas.
     */
    private Map<String, String> packages(List<? extends NativeApp> apps)
    {
        StringBuilder packages = new StringBuilder();
        for (NativeApp app : apps)
        {
            if (packages.length() > 0)
            {
                packages.append(',');
            }
            packages.append(app.getPackage());
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("packages", packages.toString());
        return params;
    }

    /**
     * Reads the whole answer and throws GatewayException when its success flag is false or
     * missing.
     */
    private void expectSuccess(InputStream in) throws GatewayException
    {
        if (!JSONDeserializer.serverResponseFromJson(in).isSuccessful())
        {
            throw new GatewayException("the server reported a failure");
        }
    }

    /**
     * Every path passes through the session handler, so all calls share one way of building full
     * URLs.
     */
    private String url(String path)
    {
        return mApp.getSessionHandler().urlFor(path, true);
    }
}
