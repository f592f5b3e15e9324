/*
 * Bridges page script in an ad's web view to the NewAd given to the constructor, which is the only
 * state held. Methods marked @JavascriptInterface pass events, errors and action strings to the
 * ad, and return its ids, link URL, tracker pattern, advertiser fields and overridden parameters.
 * Two methods build a Vice with a status and a value entry and return it as a string: one posts a
 * video tracking event, the other fetches a URL's text on a background thread with a caller-given
 * timeout.
 */
package io.presage.byte_;

import android.webkit.JavascriptInterface;

import for_.JhunHoon;
import for_.ShingoYabuki;

import if_.do_.do_.ChoiBounge;
import if_.do_.do_.Vice;

import io.presage.ads.NewAd;
import io.presage.char_.ChangKoehan;
import io.presage.model.Parameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class KyoKusanagi {

    private NewAd ad;

    /**
     * Produces the body of one URL as a single string, run by getUrl on a thread it starts.
     */
    private static class UrlContentCallable implements Callable<String> {

        private String source;

        @Override
        public String call() throws Exception {
            return readContent();
        }

        public UrlContentCallable(String source) {
            this.source = source;
        }

        /**
         * Gives null for a malformed URL or a file URL, otherwise the response lines joined
         * together; readLine strips line breaks, so lines "a" and "b" give "ab".
         */
        public String readContent() throws Exception {
            URL url;
            try {
                url = new URL(this.source);
            } catch (MalformedURLException e) {
                return null;
            }

            BufferedReader in = null;
            String s = "";
            try {
                if (url.getProtocol().equals("file")) {
                    // local files are not handed to page script
                    return null;
                } else {
                    // The header map built here sets Content-Type to text/xml, and the reader
                    // wraps the stream reached through the response object.
                    JhunHoon response = ChangKoehan.a().k().a(this.source, new ShingoYabuki.KyoKusanagi().a("Content-Type", "text/xml").a(), 0, "");
                    in = new BufferedReader(new InputStreamReader(response.f().c()));
                }

                String line;
                while ((line = in.readLine()) != null) {
                    s += line;
                }

            } catch (Exception e) {
                // on failure, return whatever was read so far
                return s;
            } finally {
                // Errors from closing are swallowed so they cannot replace the text already read.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }

            return s;
        }

    }

    /**
     * Every bridge method dereferences this ad, so it must not be null.
     */
    public KyoKusanagi(NewAd ad) {
        this.ad = ad;
    }

    @JavascriptInterface
    public void onFormatEvent(String event) {
        this.ad.onFormatEvent(event);
    }

    @JavascriptInterface
    public void onFormatError(String errorCode, String errorMessage) {
        this.ad.onFormatError(errorCode, errorMessage);
    }

    @JavascriptInterface
    public String getId() {
        return this.ad.getId();
    }

    @JavascriptInterface
    public String getLinkUrl() {
        return this.ad.getLinkUrl();
    }

    @JavascriptInterface
    public String getCampaignId() {
        return this.ad.getCampaignId();
    }

    @JavascriptInterface
    public String getClientTrackerPattern() {
        return this.ad.getClientTrackerPattern();
    }

    @JavascriptInterface
    public String getAdvertiserId() {
        return this.ad.getAdvertiser().getId();
    }

    @JavascriptInterface
    public String getAdvertiserName() {
        return this.ad.getAdvertiser().getName();
    }

    /**
     * Looks up the ad's overridden parameter under the given name and returns the string
     * ChoiBounge.b makes of it.
     */
    @JavascriptInterface
    public String get(String property) {
        Parameter param = this.ad.getOverridedParameter(property);
        return new ChoiBounge().b(param);
    }

    @JavascriptInterface
    public void execute(String paramStr) {
        this.ad.onExecuteAction(paramStr);
    }

    /**
     * Puts the event name and the ad's campaign, advert and advertiser ids into a JSON object,
     * nests it under "content" in the header object from ChangKoehan, and sends it to the address
     * resolved for "videotracking". Nothing from the send is read back; the reply is set to status
     * ok with an empty value.
     */
    @JavascriptInterface
    public String sendVideoTrack(String action) {
        Vice vice = new Vice();
        JSONObject content = new JSONObject();
        JSONObject headers = ChangKoehan.a().k().b().a();
        try {
            content.put("event", action);
            content.put("campaign_id", this.ad.getCampaignId());
            content.put("advert_id", this.ad.getId());
            content.put("advertiser_id", this.ad.getAdvertiser().getId());
            headers.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShingoYabuki request = ChangKoehan.a().k().b().b();
        ChangKoehan.a().k().a(ChangKoehan.a().n());
        ChangKoehan.a().k().a(ChangKoehan.a().k().d("videotracking"), request, 1, headers.toString(), null, null);
        vice.a("status", "ok");
        vice.a("value", "");
        return vice.toString();
    }

    /**
     * Waits at most timeoutMs for the background read. On success the value is the fetched text,
     * which is null for malformed or file URLs. On interruption, a failed task or a timeout, the
     * status is error and the value is the exception's toString. The future is not cancelled after
     * a timeout, so the thread can keep reading.
     */
    @JavascriptInterface
    public String getUrl(String url, long timeoutMs) {
        Vice vice = new Vice();
        FutureTask<String> future = new FutureTask<>(new UrlContentCallable(url));
        new Thread(future).start();
        try {
            // With timeoutMs of 500, a read still running after half a second raises
            // TimeoutException here.
            String result = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            vice.a("status", "ok");
            vice.a("value", result);
        } catch (InterruptedException e) {
            vice.a("status", "error");
            vice.a("value", e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            vice.a("status", "error");
            vice.a("value", e.toString());
            e.printStackTrace();
        } catch (TimeoutException e) {
            vice.a("status", "error");
            vice.a("value", e.toString());
            e.printStackTrace();
        }
        return vice.toString();
    }
}
