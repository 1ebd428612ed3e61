/*
 * Turns each server answer into model objects: every public method reads the whole stream into a
 * UTF-8 string through read, parses it with org.json, and maps fields by name. Missing keys or
 * wrong types make the getX calls throw JSONException, which is wrapped as GatewayException, so a
 * half-built result is never returned. The kid and review helpers hold mappings shared by several
 * answers. The caller supplies ids the JSON lacks, such as kidId for games and suggested apps.
 */
package com.beltavex.kidmode.gateway;

import android.util.Pair;

import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.Book;
import com.beltavex.kidmode.model.content.BookPage;
import com.beltavex.kidmode.model.content.BookReading;
import com.beltavex.kidmode.model.content.BookReadingPage;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.model.content.VideoMail;
import com.beltavex.kidmode.model.content.enums.AdState;
import com.beltavex.kidmode.model.content.enums.Cost;
import com.beltavex.kidmode.model.content.enums.Subject;
import com.beltavex.kidmode.model.content.enums.Violence;
import com.beltavex.kidmode.model.gateway.ServerResponse;
import com.beltavex.kidmode.model.gateway.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds models from the server's JSON answers (the contract is at the top of the local server).
 * An unreadable answer throws GatewayException.
 */
public class JSONDeserializer
{
    public static ServerResponse serverResponseFromJson(InputStream in) throws GatewayException
    {
        try
        {
            ServerResponse response = new ServerResponse();
            // optBoolean gives false when "success" is absent or not a boolean, so an answer
            // without the flag counts as a failure.
            response.setSuccessful(new JSONObject(read(in)).optBoolean("success"));
            return response;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    public static Kid kidFromJson(InputStream in) throws GatewayException
    {
        try
        {
            // One object, mapped by the same kid helper that kidsFromJson uses for each array
            // element.
            return kid(new JSONObject(read(in)));
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    public static List<Kid> kidsFromJson(InputStream in) throws GatewayException
    {
        try
        {
            // The answer must be a top-level JSON array; an empty array yields an empty list.
            JSONArray array = new JSONArray(read(in));
            List<Kid> kids = new ArrayList<Kid>();
            for (int i = 0; i < array.length(); i++)
            {
                kids.add(kid(array.getJSONObject(i)));
            }
            return kids;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    public static List<Game> gamesFromJson(InputStream in, int kidId) throws GatewayException
    {
        try
        {
            // Each element must carry id, name and youtube_id; one bad element fails the whole
            // list.
            JSONArray array = new JSONArray(read(in));
            List<Game> games = new ArrayList<Game>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                Game game = new Game();
                game.setServerId(json.getInt("id"));
                // The kid id comes from the caller, not from the JSON, so every game is tagged
                // with the kid that was asked about.
                game.setKidId(kidId);
                game.setName(json.getString("name"));
                game.setYouTubeId(json.getString("youtube_id"));
                games.add(game);
            }
            return games;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    /**
     * The kid's books (with their pages) and the kid's readings (with their pages).
     */
    public static Pair<List<Book>, List<BookReading>> booksAndReadingsFromJson(InputStream in) throws GatewayException
    {
        try
        {
            // Expects one object holding two arrays, "books" and "readings"; both must be present
            // even when empty.
            JSONObject json = new JSONObject(read(in));
            JSONArray bookArray = json.getJSONArray("books");
            List<Book> books = new ArrayList<Book>();
            for (int i = 0; i < bookArray.length(); i++)
            {
                JSONObject item = bookArray.getJSONObject(i);
                Book book = new Book();
                book.setId(item.getInt("id"));
                book.setTitle(item.getString("title"));
                book.setAuthor(item.getString("author"));
                book.setIllustrator(item.getString("illustrator"));
                book.setCoverUrl(item.getString("cover_url"));
                book.setSKU(item.getString("sku"));
                book.setPrice(item.getString("price"));
                book.setIsOwned(item.getBoolean("owned"));
                book.setRequestCount(item.getInt("request_count"));
                book.setSortOrder(item.getInt("sort_order"));
                List<BookPage> pages = new ArrayList<BookPage>();
                JSONArray pageArray = item.getJSONArray("pages");
                for (int j = 0; j < pageArray.length(); j++)
                {
                    JSONObject pageItem = pageArray.getJSONObject(j);
                    BookPage page = new BookPage();
                    page.setId(pageItem.getInt("id"));
                    // Pages take their book id from the enclosing book rather than from the JSON,
                    // so they always point at the book they were listed under.
                    page.setBookId(book.getId());
                    page.setNumber(pageItem.getInt("number"));
                    page.setImageUrl(pageItem.getString("image_url"));
                    pages.add(page);
                }
                book.setPages(pages);
                books.add(book);
            }

            // Readings are parsed independently of the books above; a reading's book_id is copied
            // as given and not checked against the parsed books.
            JSONArray readingArray = json.getJSONArray("readings");
            List<BookReading> readings = new ArrayList<BookReading>();
            for (int i = 0; i < readingArray.length(); i++)
            {
                JSONObject item = readingArray.getJSONObject(i);
                BookReading reading = new BookReading();
                reading.setId(item.getInt("id"));
                reading.setKidId(item.getInt("kid_id"));
                reading.setBookId(item.getInt("book_id"));
                reading.setIsDefault(item.getBoolean("default"));
                reading.setSnapshotUrl(item.getString("snapshot_url"));
                List<BookReadingPage> pages = new ArrayList<BookReadingPage>();
                JSONArray pageArray = item.getJSONArray("pages");
                for (int j = 0; j < pageArray.length(); j++)
                {
                    JSONObject pageItem = pageArray.getJSONObject(j);
                    BookReadingPage page = new BookReadingPage();
                    page.setId(pageItem.getInt("id"));
                    // As with book pages, the reading id is taken from the enclosing reading.
                    page.setReadingId(reading.getId());
                    page.setSlug(pageItem.getString("slug"));
                    page.setPlaybackUrl(pageItem.getString("playback_url"));
                    pages.add(page);
                }
                reading.setPages(pages);
                readings.add(reading);
            }
            return new Pair<List<Book>, List<BookReading>>(books, readings);
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    /**
     * Apps the server suggests for the kid: promoted ones, or else recommended ones.
     */
    public static List<SuggestedApp> suggestedAppsFromJson(InputStream in, int kidId, boolean promoted)
            throws GatewayException
    {
        try
        {
            // Every element carries the review fields too, since review reads them from the same
            // object as name, package and icon.
            JSONArray array = new JSONArray(read(in));
            List<SuggestedApp> apps = new ArrayList<SuggestedApp>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                SuggestedApp app = new SuggestedApp();
                app.setName(json.getString("name"));
                app.setPackage(json.getString("package"));
                app.setIcon(json.getString("icon"));
                app.setKidId(kidId);
                // Promoted and recommended are set as opposites, so each app carries exactly one
                // of the two flags, chosen by which endpoint the caller read.
                app.setPromoted(promoted);
                app.setRecommended(!promoted);
                app.setReview(review(json));
                apps.add(app);
            }
            return apps;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    /**
     * The reviews the server has, by package.
     */
    public static Map<String, AppReview> appReviewsFromJson(InputStream in) throws GatewayException
    {
        try
        {
            // Each element holds a package plus the review fields; if the same package appears
            // twice, the later element replaces the earlier one in the map.
            JSONArray array = new JSONArray(read(in));
            Map<String, AppReview> reviews = new HashMap<String, AppReview>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                reviews.put(json.getString("package"), review(json));
            }
            return reviews;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    public static List<AllowedApp> allowedAppsFromJson(InputStream in) throws GatewayException
    {
        try
        {
            JSONArray array = new JSONArray(read(in));
            List<AllowedApp> apps = new ArrayList<AllowedApp>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                AllowedApp app = new AllowedApp();
                // Unlike suggested apps, the kid id is read from each element, so one answer can
                // cover several kids.
                app.setKidId(json.getInt("kid_id"));
                app.setName(json.getString("name"));
                app.setPackage(json.getString("package"));
                apps.add(app);
            }
            return apps;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    public static VideoMail videoMailFromJson(InputStream in) throws GatewayException
    {
        try
        {
            JSONObject json = new JSONObject(read(in));
            VideoMail mail = new VideoMail();
            // Only id and slug are read; other fields in the answer are ignored.
            mail.setId(json.getInt("id"));
            mail.setSlug(json.getString("slug"));
            return mail;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    public static User userFromJson(InputStream in) throws GatewayException
    {
        try
        {
            JSONObject json = new JSONObject(read(in));
            User user = new User();
            user.setEmail(json.getString("email"));
            user.setPremium(json.getBoolean("premium"));
            // latest_version must be an integer; a string value makes getInt try to parse it and
            // throw JSONException when it is not numeric.
            user.setLatestVersion(json.getInt("latest_version"));
            return user;
        }
        catch (JSONException e)
        {
            throw GatewayException.create(e);
        }
    }

    /**
     * Shared by kidFromJson and kidsFromJson; all four keys are required.
     */
    private static Kid kid(JSONObject json) throws JSONException
    {
        Kid kid = new Kid();
        kid.setId(json.getInt("id"));
        kid.setName(json.getString("name"));
        kid.setBirthday(json.getString("birthday"));
        String photo = json.getString("photo_url");
        // An empty photo_url is stored as null, so later code can test for no photo with a null
        // check; "x.jpg" stays as given.
        kid.setPhoto(photo.length() > 0 ? photo : null);
        return kid;
    }

    /**
     * Shared by suggestedAppsFromJson and appReviewsFromJson; reads the review fields from the
     * same object as the app fields.
     */
    private static AppReview review(JSONObject json) throws JSONException
    {
        AppReview review = new AppReview();
        review.setName(json.getString("name"));
        review.setDeveloper(json.getString("developer"));
        review.setDescription(json.getString("description"));
        // The double from JSON is narrowed to float, so for example 4.35 keeps about seven
        // significant digits.
        review.setRating((float) json.getDouble("rating"));
        review.setMinAge(json.getInt("min_age"));
        review.setMaxAge(json.getInt("max_age"));
        // Enum.valueOf needs the exact constant name; an unknown name throws
        // IllegalArgumentException, which is not a JSONException and so passes the callers' catch
        // blocks unwrapped.
        review.setCost(Cost.valueOf(json.getString("cost")));
        review.setViolence(Violence.valueOf(json.getString("violence")));
        review.setAdState(AdState.valueOf(json.getString("ads")));
        // Each key of the "weights" object names a Subject constant and maps to an integer weight,
        // for example {"MATH": 3} gives weight 3 for MATH; an empty object sets no weights.
        JSONObject weights = json.getJSONObject("weights");
        Iterator<String> subjects = weights.keys();
        while (subjects.hasNext())
        {
            String subject = subjects.next();
            review.setWeight(Subject.valueOf(subject), weights.getInt(subject));
        }
        return review;
    }

    /**
     * Drains the stream into memory; copy closes the input, so the response body is released once
     * it is read.
     */
    private static String read(InputStream in) throws GatewayException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HTTPRequestHelper.copy(in, out);
            // Decodes the bytes as UTF-8; UnsupportedEncodingException is an IOException and is
            // wrapped like a read failure.
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            throw GatewayException.create(e);
        }
    }
}
