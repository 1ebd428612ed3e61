package com.beltavex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own servers (the REST host and the vidsync upload host) and for the
 * YouTube GData feed and HTML player page. The app reaches it as an HTTP proxy (http.proxyHost /
 * http.proxyPort), so it sees absolute URLs and answers for every host. State lives in memory.
 *
 * Contract. Calls under /api/ (but /api/html/) and /video/ carry the session token as parameter
 * "token" (query, form or multipart field); none or an unknown one answers 401. Request bodies are
 * form-encoded, or multipart with the file in part "file". Answers are JSON; a call with no data
 * answers {"success":true}. An unknown kid, reading or slug answers 404.
 *   GET    /api/user                            {"email","premium","latest_version"}: the app's newest version code
 *   GET    /api/kids                            [kid]  kid = {"id","name","birthday":"yyyy-MM-dd","photo_url"}
 *   POST   /api/kids         name,birthday[,file]  the new kid ("photo_url" "" without a photo)
 *   GET    /api/kids/K                          kid
 *   POST   /api/kids/K       name,birthday[,file]  the stored kid
 *   DELETE /api/kids/K                          success
 *   GET    /api/kids/K/games                    [{"id","name","youtube_id"}] for the kid's age
 *   GET    /api/kids/K/books                    {"books":[book],"readings":[reading]}, books for the kid's age:
 *            book = {"id","title","author","illustrator","cover_url","sku","price","owned","request_count",
 *                    "sort_order","pages":[{"id","number","image_url"}]}
 *            reading = {"id","book_id","kid_id","default","snapshot_url","pages":[{"id","slug","playback_url"}]}
 *   GET    /api/kids/K/apps/promoted            [app] promoted apps for the kid's age
 *   GET    /api/kids/K/apps/recommended         [app] apps for the kid's age not approved for it
 *   POST   /api/kids/K/apps/approved  packages (comma list)   success, approvals recorded
 *   POST   /api/apps/reviews          packages  [app] catalogue apps among them
 *            app = {"package","name","developer","description","min_age","max_age","cost","violence",
 *                   "ads","weights":{subject:weight},"rating","icon"}
 *   POST   /api/apps/allowed          packages  [{"kid_id","package","name"}] each kid whose age fits
 *   POST   /api/pin                   pin       success, a mail with the PIN to the account's email
 *   POST   /api/readings/R/snapshot   file      success, stored at the reading's snapshot_url
 *   DELETE /api/readings/R                      success
 *   POST   /api/kids/K/mails          relative_id          {"id","slug"}
 *   POST   /api/kids/K/mails/M/finish duration  success (409 before the body is uploaded)
 *   POST   /api/goals                 experiment,goal      success
 *   POST   /video/videos/SLUG.json    file      success, the video mail body stored
 *   POST   /video/story/SLUG.json     file      success, stored at the reading page's playback_url
 *   GET    /media/...                           a stored photo or upload (no token)
 *   GET    /icons/NAME.png                      a catalogue app's icon, from icons/ beside this file (no token)
 *   GET    /feeds/api/videos/Y                  {"entry":{"media$group":{"media$content":[{"url","yt$format"}]}}}
 *                                                (no token)
 *   GET    /api/html/youtube/Y/default/W/H      the player page; it calls viewerActivity.onPlaybackComplete()
 *                                                or onPlaybackError(code): 100 unknown video, 150 not embeddable
 * Data files beside this one: apps.json (catalogue), content.json (games, books, readings and the
 * latest_version shipped), videos.json.
 */
public class LocalServer
{
    /** One account: its records are public for tests to read. */
    public static class Account
    {
        public final String email;
        public boolean premium;
        /** Raises the shipped latest_version for this account when higher. */
        public int latestVersion;
        public final Map<Integer, JSONObject> kids = new LinkedHashMap<Integer, JSONObject>();
        public final Map<Integer, JSONObject> readings = new LinkedHashMap<Integer, JSONObject>();
        public final Map<Integer, Set<String>> approved = new HashMap<Integer, Set<String>>();
        public final Map<Integer, JSONObject> videoMails = new LinkedHashMap<Integer, JSONObject>();
        public final List<String> mails = new ArrayList<String>();
        public final List<String> goals = new ArrayList<String>();

        Account(String email)
        {
            this.email = email;
        }
    }

    private static final String DATA_DIR = "stubs/com/beltavex/stub/";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
    private static HttpServer sServer;
    private static int sNextId = 1000;
    private static JSONArray sApps;
    private static JSONObject sContent;
    private static JSONArray sVideos;

    /** Starts the server once, on a free loopback port, and returns that port. */
    public static synchronized int start() throws IOException
    {
        if (sServer == null)
        {
            try
            {
                sApps = new JSONArray(read("apps.json"));
                sContent = new JSONObject(read("content.json"));
                sVideos = new JSONArray(read("videos.json"));
            }
            catch (JSONException e)
            {
                throw new IOException(e);
            }
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", LocalServer::handle);
            sServer.start();
        }
        return sServer.getAddress().getPort();
    }

    /** Creates an account with the email, not premium, and returns its session token. */
    public static synchronized String createAccount(String email)
    {
        String token = UUID.randomUUID().toString();
        ACCOUNTS.put(token, new Account(email));
        return token;
    }

    public static synchronized void setPremium(String token, boolean premium)
    {
        ACCOUNTS.get(token).premium = premium;
    }

    public static synchronized void setLatestVersion(String token, int latestVersion)
    {
        ACCOUNTS.get(token).latestVersion = latestVersion;
    }

    public static synchronized Account account(String token)
    {
        return ACCOUNTS.get(token);
    }

    /** A stored photo or upload by its URL path (/media/...), or null. */
    public static synchronized byte[] file(String path)
    {
        return FILES.get(path);
    }

    private static String read(String name) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8);
    }

    private static class Answer extends Exception
    {
        final int status;

        Answer(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String type = "application/json";
        byte[] body;
        try
        {
            Object answer;
            synchronized (LocalServer.class)
            {
                answer = route(exchange);
            }
            if (answer instanceof byte[])
            {
                type = "application/octet-stream";
                body = (byte[]) answer;
            }
            else
            {
                if (answer instanceof String)
                {
                    type = "text/html";
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        catch (Answer a)
        {
            status = a.status;
            type = "text/plain";
            body = a.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Object route(HttpExchange exchange) throws Exception
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] file = readBody(exchange, params);
        String[] p = path.substring(1).split("/");

        if (path.startsWith("/media/") && FILES.containsKey(path))
        {
            return FILES.get(path);
        }
        if (path.startsWith("/icons/"))
        {
            return Files.readAllBytes(Paths.get(DATA_DIR + path.substring(1)));
        }
        if (path.startsWith("/feeds/api/videos/"))
        {
            return feed(p[3]);
        }
        if (path.startsWith("/api/html/youtube/") && p.length == 7)
        {
            return playerPage(p[3], p[5], p[6]);
        }
        if (!path.startsWith("/api/") && !path.startsWith("/video/"))
        {
            throw new Answer(404, "no such path " + path);
        }
        Account account = ACCOUNTS.get(params.get("token"));
        if (account == null)
        {
            throw new Answer(401, "unknown session token");
        }
        String call = method + " " + path.replaceAll("/\\d+", "/#");

        if (call.equals("GET /api/user"))
        {
            return new JSONObject().put("email", account.email).put("premium", account.premium)
                .put("latest_version", Math.max(account.latestVersion, sContent.getInt("latest_version")));
        }
        if (call.equals("GET /api/kids"))
        {
            return new JSONArray(account.kids.values());
        }
        if (call.equals("POST /api/kids"))
        {
            JSONObject kid = new JSONObject().put("id", sNextId++).put("photo_url", "");
            storeKid(kid, params, file, host);
            account.kids.put(kid.getInt("id"), kid);
            addReadings(account, kid);
            return kid;
        }
        if (call.equals("POST /api/apps/reviews"))
        {
            JSONArray reviews = new JSONArray();
            for (String pkg : packages(params))
            {
                JSONObject app = find(sApps, "package", pkg);
                if (app != null)
                {
                    reviews.put(app);
                }
            }
            return reviews;
        }
        if (call.equals("POST /api/apps/allowed"))
        {
            JSONArray allowed = new JSONArray();
            for (String pkg : packages(params))
            {
                JSONObject app = find(sApps, "package", pkg);
                for (JSONObject kid : account.kids.values())
                {
                    if (app != null && fitsAge(app, kid))
                    {
                        allowed.put(new JSONObject().put("kid_id", kid.getInt("id")).put("package", pkg)
                                .put("name", app.getString("name")));
                    }
                }
            }
            return allowed;
        }
        if (call.equals("POST /api/pin"))
        {
            account.mails.add("to: " + account.email + "\nsubject: Your PIN code\nYour PIN code is "
                    + required(params, "pin") + ".");
            return success();
        }
        if (call.equals("POST /api/goals"))
        {
            account.goals.add(required(params, "experiment") + ":" + required(params, "goal"));
            return success();
        }
        if (call.startsWith("POST /video/"))
        {
            return storeVideo(account, p[1], p[2].replaceAll("\\.json$", ""), file);
        }
        if (call.equals("POST /api/readings/#/snapshot") || call.equals("DELETE /api/readings/#"))
        {
            JSONObject reading = found(account.readings.get(Integer.parseInt(p[2])), "reading");
            if (method.equals("DELETE"))
            {
                account.readings.remove(reading.getInt("id"));
            }
            else
            {
                FILES.put(reading.getString("snapshot_url"), fileRequired(file));
            }
            return success();
        }
        if (!path.startsWith("/api/kids/"))
        {
            throw new Answer(404, "no such call " + call);
        }

        JSONObject kid = found(account.kids.get(Integer.parseInt(p[2])), "kid");
        int kidId = kid.getInt("id");
        switch (call)
        {
            case "GET /api/kids/#":
                return kid;
            case "POST /api/kids/#":
                storeKid(kid, params, file, host);
                return kid;
            case "DELETE /api/kids/#":
                account.kids.remove(kidId);
                account.readings.values().removeIf(r -> r.optInt("kid_id") == kidId);
                return success();
            case "GET /api/kids/#/games":
                return new JSONArray(forAge(sContent.getJSONArray("games"), kid));
            case "GET /api/kids/#/books":
                return books(account, kid, host);
            case "GET /api/kids/#/apps/promoted":
            case "GET /api/kids/#/apps/recommended":
            {
                Set<String> approved = approvedFor(account, kidId);
                JSONArray apps = new JSONArray();
                for (JSONObject app : forAge(sApps, kid))
                {
                    boolean wanted = p[4].equals("promoted") ? app.optBoolean("promoted")
                                                             : !approved.contains(app.getString("package"));
                    if (wanted)
                    {
                        apps.put(app);
                    }
                }
                return apps;
            }
            case "POST /api/kids/#/apps/approved":
                approvedFor(account, kidId).addAll(packages(params));
                return success();
            case "POST /api/kids/#/mails":
            {
                int id = sNextId++;
                JSONObject mail = new JSONObject().put("id", id).put("slug", "mail" + id)
                        .put("relative_id", Integer.parseInt(required(params, "relative_id")));
                account.videoMails.put(id, mail);
                return new JSONObject().put("id", id).put("slug", mail.getString("slug"));
            }
            case "POST /api/kids/#/mails/#/finish":
            {
                JSONObject mail = found(account.videoMails.get(Integer.parseInt(p[4])), "video mail");
                if (!mail.has("video_path"))
                {
                    throw new Answer(409, "video mail body not uploaded");
                }
                mail.put("duration", Integer.parseInt(required(params, "duration"))).put("finished", true);
                return success();
            }
            default:
                throw new Answer(404, "no such call " + call);
        }
    }

    private static JSONObject success() throws JSONException
    {
        return new JSONObject().put("success", true);
    }

    private static String required(Map<String, String> params, String name) throws Answer
    {
        String value = params.get(name);
        if (value == null || value.isEmpty())
        {
            throw new Answer(400, "missing " + name);
        }
        return value;
    }

    private static byte[] fileRequired(byte[] file) throws Answer
    {
        if (file == null)
        {
            throw new Answer(400, "missing file");
        }
        return file;
    }

    private static JSONObject found(JSONObject object, String what) throws Answer
    {
        if (object == null)
        {
            throw new Answer(404, "no such " + what);
        }
        return object;
    }

    private static void storeKid(JSONObject kid, Map<String, String> params, byte[] photo, String host)
            throws Exception
    {
        String birthday = required(params, "birthday");
        LocalDate.parse(birthday);
        kid.put("name", required(params, "name")).put("birthday", birthday);
        if (photo != null)
        {
            String path = "/media/photo/" + sNextId++ + ".jpg";
            FILES.put(path, photo);
            kid.put("photo_url", "http://" + host + path);
        }
    }

    private static int age(JSONObject kid) throws JSONException
    {
        return Period.between(LocalDate.parse(kid.getString("birthday")), LocalDate.now()).getYears();
    }

    private static boolean fitsAge(JSONObject item, JSONObject kid) throws JSONException
    {
        int age = age(kid);
        return item.getInt("min_age") <= age && age <= item.getInt("max_age");
    }

    private static List<JSONObject> forAge(JSONArray items, JSONObject kid) throws JSONException
    {
        List<JSONObject> fitting = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++)
        {
            if (fitsAge(items.getJSONObject(i), kid))
            {
                fitting.add(items.getJSONObject(i));
            }
        }
        return fitting;
    }

    /** The first item whose key holds the value, or null. */
    private static JSONObject find(JSONArray items, String key, String value) throws JSONException
    {
        for (int i = 0; i < items.length(); i++)
        {
            if (items.getJSONObject(i).getString(key).equals(value))
            {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static Set<String> packages(Map<String, String> params)
    {
        Set<String> packages = new HashSet<String>();
        for (String pkg : params.getOrDefault("packages", "").split(","))
        {
            if (!pkg.isEmpty())
            {
                packages.add(pkg);
            }
        }
        return packages;
    }

    private static Set<String> approvedFor(Account account, int kidId)
    {
        return account.approved.computeIfAbsent(kidId, k -> new HashSet<String>());
    }

    /** Gives a new kid the data file's readings of the books for its age, each with its pages. */
    private static void addReadings(Account account, JSONObject kid) throws JSONException
    {
        JSONArray readings = sContent.getJSONArray("readings");
        for (JSONObject book : forAge(sContent.getJSONArray("books"), kid))
        {
            for (int i = 0; i < readings.length(); i++)
            {
                if (readings.getJSONObject(i).getInt("book_id") != book.getInt("id"))
                {
                    continue;
                }
                int id = sNextId++;
                JSONArray pages = new JSONArray();
                for (int n = 1; n <= book.getInt("pages"); n++)
                {
                    String slug = "r" + id + "p" + n;
                    pages.put(new JSONObject().put("id", id * 100 + n).put("slug", slug)
                            .put("playback_url", "/media/story/" + slug + ".mp4"));
                }
                account.readings.put(id, new JSONObject().put("id", id).put("book_id", book.getInt("id"))
                        .put("kid_id", kid.getInt("id")).put("default", readings.getJSONObject(i).getBoolean("default"))
                        .put("snapshot_url", "/media/snapshot/" + id + ".jpg").put("pages", pages));
            }
        }
    }

    private static JSONObject books(Account account, JSONObject kid, String host) throws JSONException
    {
        JSONArray books = new JSONArray();
        JSONArray all = sContent.getJSONArray("books");
        for (int i = 0; i < all.length(); i++)
        {
            JSONObject data = all.getJSONObject(i);
            if (!fitsAge(data, kid))
            {
                continue;
            }
            String base = "http://" + host + "/media/books/" + data.getInt("id");
            JSONObject book = new JSONObject(data, new String[] {"id", "title", "author", "illustrator", "sku",
                    "price", "owned", "request_count"}).put("cover_url", base + "/cover.jpg").put("sort_order", i);
            JSONArray pages = new JSONArray();
            for (int n = 1; n <= data.getInt("pages"); n++)
            {
                pages.put(new JSONObject().put("id", data.getInt("id") * 100 + n).put("number", n)
                        .put("image_url", base + "/" + n + ".jpg"));
            }
            books.put(book.put("pages", pages));
        }
        JSONArray readings = new JSONArray();
        for (JSONObject reading : account.readings.values())
        {
            if (reading.getInt("kid_id") == kid.getInt("id"))
            {
                JSONObject copy = new JSONObject(reading.toString());
                copy.put("snapshot_url", "http://" + host + reading.getString("snapshot_url"));
                JSONArray pages = copy.getJSONArray("pages");
                for (int i = 0; i < pages.length(); i++)
                {
                    JSONObject page = pages.getJSONObject(i);
                    page.put("playback_url", "http://" + host + page.getString("playback_url"));
                }
                readings.put(copy);
            }
        }
        return new JSONObject().put("books", books).put("readings", readings);
    }

    private static JSONObject storeVideo(Account account, String kind, String slug, byte[] file) throws Exception
    {
        fileRequired(file);
        if (kind.equals("videos"))
        {
            for (JSONObject mail : account.videoMails.values())
            {
                if (mail.getString("slug").equals(slug))
                {
                    String path = "/media/mail/" + slug + ".mp4";
                    FILES.put(path, file);
                    mail.put("video_path", path);
                    return success();
                }
            }
        }
        else if (kind.equals("story"))
        {
            for (JSONObject reading : account.readings.values())
            {
                JSONArray pages = reading.getJSONArray("pages");
                for (int i = 0; i < pages.length(); i++)
                {
                    if (pages.getJSONObject(i).getString("slug").equals(slug))
                    {
                        FILES.put(pages.getJSONObject(i).getString("playback_url"), file);
                        return success();
                    }
                }
            }
        }
        throw new Answer(404, "no such slug " + slug);
    }

    private static JSONObject feed(String id) throws Exception
    {
        JSONObject video = found(find(sVideos, "id", id), "video");
        JSONArray content = new JSONArray();
        JSONArray streams = video.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++)
        {
            JSONObject stream = streams.getJSONObject(i);
            content.put(new JSONObject().put("url", stream.getString("url")).put("yt$format", stream.getInt("format")));
        }
        return new JSONObject().put("entry", new JSONObject().put("media$group",
                new JSONObject().put("media$content", content)));
    }

    private static String playerPage(String id, String width, String height) throws JSONException
    {
        JSONObject video = find(sVideos, "id", id);
        String script;
        if (video == null)
        {
            script = "viewerActivity.onPlaybackError('100');";
        }
        else if (!video.getBoolean("embeddable"))
        {
            script = "viewerActivity.onPlaybackError('150');";
        }
        else
        {
            script = "var v = document.getElementById('player');"
                    + "v.onended = function() { viewerActivity.onPlaybackComplete(); };"
                    + "v.onerror = function() { viewerActivity.onPlaybackError('5'); };";
        }
        String src = video == null ? "" : video.getJSONArray("streams").getJSONObject(0).getString("url");
        return "<html><body style=\"margin:0\"><video id=\"player\" autoplay width=\"" + Integer.parseInt(width)
                + "\" height=\"" + Integer.parseInt(height) + "\" src=\"" + src + "\"></video><script>"
                + script + "</script></body></html>";
    }

    private static void parseForm(String raw, Map<String, String> params)
    {
        if (raw == null || raw.isEmpty())
        {
            return;
        }
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Reads form fields into params and returns the multipart part "file", or null. */
    private static byte[] readBody(HttpExchange exchange, Map<String, String> params) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        byte[] body = bytes.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null)
        {
            return null;
        }
        if (type.startsWith("application/x-www-form-urlencoded"))
        {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            return null;
        }
        if (!type.startsWith("multipart/form-data"))
        {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so the file part keeps its bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary)))
        {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
            {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = PART_NAME.matcher(headers);
            if (!name.find())
            {
                continue;
            }
            if (name.group(1).equals("file"))
            {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            }
            else
            {
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}
