/*
 * Resolves a YouTube video ID to a stream address on a background thread and plays it in the
 * supplied VideoView. doInBackground reads the video's JSON entry from the GData feed, picks the
 * media URL whose format matches the requested one and publishes a buffering message. Back on the
 * UI thread, onPostExecute either hands a stored exception to the error listener, or sets the URI,
 * installs completion and prepared listeners and starts playback. Cancellation is checked between
 * steps, so a cancelled task stops at the next check.
 */
package com.beltavex.kidmode.youtube;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.gateway.HTTPClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideoTask extends AsyncTask<String, Integer, Uri> {

    /**
     * These values are matched against each media entry's yt$format field, and
     * YOUTUBE_FORMAT_3GPP_MEDIUM is the default when no format is passed.
     */
    public static final int YOUTUBE_FORMAT_H263_LOW = 1;
    public static final int YOUTUBE_FORMAT_FLV_MEDIUM = 5;
    public static final int YOUTUBE_FORMAT_3GPP_MEDIUM = 6;

    
    protected VideoView mVideoView;
    protected ProgressBar mProgressBar;
    protected TextView mProgressMsg;

    public static interface VideoCompleteListener {
        public void onVideoComplete();
    }

    public static interface YouTubeErrorListener {
        public void onYouTubeError(Exception error);
    }

    protected VideoCompleteListener mVideoCompleteListener;
    protected YouTubeErrorListener mYouTubeErrorListener;  
    /**
     * Set in doInBackground when fetching or parsing fails; when it is non-null, onPostExecute
     * reports it and leaves the VideoView alone.
     */
    protected Exception mReportException;
    

    public YouTubeVideoTask(VideoView videoView, ProgressBar pb, TextView progressMsg) {
        this.mVideoView = videoView;
        this.mProgressMsg = progressMsg;
        this.mProgressBar = pb;
        this.mVideoCompleteListener = null;
        this.mYouTubeErrorListener = null;
        this.mReportException = null;
    }
    public void setOnCompleteListener(VideoCompleteListener vcl) {
        this.mVideoCompleteListener = vcl;
    }
    public void setOnYouTubeErrorListener(YouTubeErrorListener ytl) {
        this.mYouTubeErrorListener = ytl;
    }
    /**
     * pParams[0] is the video ID and an optional pParams[1] is the format as a decimal string, so
     * execute(id, "1") asks for YOUTUBE_FORMAT_H263_LOW. Any exception, including a bad number or
     * an empty array, is caught and stored, so the method returns null instead of throwing.
     */
    @Override
    protected Uri doInBackground(String... pParams) {
        Uri videoUrl = null;
        String youTubeUrl = null;
        int ytFormat = YOUTUBE_FORMAT_3GPP_MEDIUM;
        
        if (!isCancelled()) {
            try {
                String ytVideoId = pParams[0];
                if (pParams.length > 1) {
                    ytFormat = Integer.parseInt(pParams[1]);;
                }

                youTubeUrl = calculateYouTubeUrlViaGdata(ytVideoId, ytFormat);

                // A cancel that lands during the network request stops here, before any progress
                // is published.
                if (isCancelled()) {
                    return null;
                }

                // The progress value is a string resource ID: YOUTUBE_FORMAT_3GPP_MEDIUM shows
                // video_buffer_lo and any other format shows video_buffer_hi.
                if(ytFormat == YOUTUBE_FORMAT_3GPP_MEDIUM ){
                    publishProgress(R.string.video_buffer_lo);
                } else {
                    publishProgress(R.string.video_buffer_hi);
                }

            } catch (Exception e) {
                Log.e("YoutubeVideoTask", "Error occurred while retrieving information from YouTube.", e);
                this.mReportException = e;
            }

            
            // youTubeUrl stays null after an error or when no format matched, and the result is
            // then null.
            if (youTubeUrl != null) {
                videoUrl = Uri.parse(youTubeUrl);
            }
        }

        return videoUrl;
    }
    
    /**
     * Returns the url of the first media$content element whose yt$format equals ytFormat. It
     * returns null if none matches, if the task was cancelled before the request, or if the
     * matching element has no url. Elements without yt$format read as -1 and match none of the
     * listed formats.
     */
    protected String calculateYouTubeUrlViaGdata(String videoId, int ytFormat) 
        throws IOException, ClientProtocolException, FactoryConfigurationError, JSONException{
        
        String videoURL = null;
        HttpClient client = HTTPClientFactory.newClient();
        HttpGet getMethod = new HttpGet("http://gdata.youtube.com/feeds/api/videos/" + videoId + "?alt=json&v=2");
        if (!isCancelled()) {

            HttpResponse response = null;
            ByteArrayOutputStream bos = null;

            try {
                response = client.execute(getMethod);
                String info = null;
                bos = new ByteArrayOutputStream();
                // The whole response body is buffered in memory and decoded as UTF-8 before
                // parsing.
                response.getEntity().writeTo(bos);
                info = bos.toString("UTF-8");

                JSONObject youTubeResponse = new JSONObject(info);
                // A missing entry, media$group or media$content makes this chain throw
                // JSONException, which is logged and rethrown below.
                JSONArray contentArr = youTubeResponse.getJSONObject("entry").getJSONObject("media$group").getJSONArray("media$content");
                
                int i=0;
                for (i=0; i < contentArr.length(); i++) {
                    JSONObject content = contentArr.getJSONObject(i);
                    String url = content.optString("url",null);                    
                    int fmt = content.optInt("yt$format", -1);
                    if((fmt == ytFormat) && (videoURL == null)){
                        videoURL = url;                        
                        break;
                    }
                }
            } catch (SocketException se) {
                Log.e("YoutubeVideoTask","Socket exception retrieving conent from YouTube",se);   
                throw se; //automatically closes the bos with the finally block out.
            }catch (IOException ie) {
                Log.e("YoutubeVideoTask","IO Error retrieving content from YouTube",ie);
                throw ie; //automatically closes the bos with the finally block out.
            } catch (JSONException je) {
                Log.e("YoutubeVideoTask","JSON Error retrieving content from YouTube",je);
                throw je; //automatically closes the bos with the finally block out.
            }finally {
                if (bos != null) {
                    bos.close();
                }
            }
        }
        return videoURL;
    }

    @Override
    protected void onPostExecute(Uri result) {
        // A failure stored by doInBackground goes straight to the error listener, or is dropped if
        // no listener is set.
        if(mReportException != null) {
            if (mYouTubeErrorListener != null) {
                mYouTubeErrorListener.onYouTubeError(mReportException);
            }
        } else {
            try {
                // Halt things if the task was cancelled
                if (!isCancelled()) {
                    Uri videoUrl = result;

                    // Reached when no error was stored but no URL matched, for example when the
                    // feed lacks the requested format; the catch below sends this exception to the
                    // error listener like any other.
                    if (videoUrl == null) {
                        throw new RuntimeException("Invalid NULL Url.");
                    }
                    
                    mVideoView.setVideoURI(videoUrl);
                    
                    if (!isCancelled()) {
                        // Completion is forwarded only while the task is not cancelled, so a
                        // cancelled task never reports a finished video.
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer pMp) {
                                if (!isCancelled() && mVideoCompleteListener != null) {
                                    mVideoCompleteListener.onVideoComplete();
                                }
                            }
                        });
    
                        if (!isCancelled()) {
                            // Keeps the screen awake while the VideoView is shown.
                            mVideoView.setKeepScreenOn(true);
                            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer pMp){
                                    // Hides the spinner and its message once the media is prepared
                                    // and playback can begin.
                                    if (!isCancelled()) {
                                        mProgressBar.setVisibility(View.GONE);
                                        mProgressMsg.setVisibility(View.GONE);
                                    }
                                }
                            });
                            if (!isCancelled()) {
                                mVideoView.requestFocus();
                                mVideoView.start();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "Error preparing video for playback!", e);
                if (this.mYouTubeErrorListener != null) {
                    this.mYouTubeErrorListener.onYouTubeError(e);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a string resource ID from doInBackground, so the setText(int) overload
        // looks up the text.
        mProgressMsg.setText(values[0]);
    }
}
