// A small working replacement for the web cache library: fetches cacheable files once, keeps them
// in the cache folder and serves them from there.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCache";

    private final Builder builder;
    // Set by WebViewCacheInterceptorInst.loadUrl; sent as Referer and User-Agent with each fetch.
    volatile String pageUrl;
    volatile String userAgent;

    WebViewCacheInterceptor(Builder builder) {
        this.builder = builder;
    }

    /**
     * Serves a cacheable URL from the cache folder, fetching and storing it first when it is not
     * there. Returns null (the WebView loads it itself) for other URLs, a failed fetch or a
     * non-200 answer. Only http and https URLs are fetched.
     */
    WebResourceResponse interceptRequest(String url) {
        String extension = url.startsWith("http") ? extensionOf(url) : null;
        if (extension == null || !builder.extensionConfig.canCache(extension)) {
            return null;
        }
        File file = new File(builder.cachePath, md5(url));
        try {
            InputStream data;
            if (file.isFile()) {
                log("from cache: " + url);
                data = new FileInputStream(file);
            } else {
                byte[] body = fetch(url);
                if (body == null) {
                    return null;
                }
                store(file, body);
                data = new ByteArrayInputStream(body);
            }
            String mime = mimeTypeOf(extension);
            return new WebResourceResponse(mime, isText(mime) ? "UTF-8" : null, 200, "OK",
                    Collections.emptyMap(), data);
        } catch (IOException e) {
            log("failed: " + url + " " + e);
            return null;
        }
    }

    /** The body of a 200 answer to a GET of url, or null for any other answer. */
    private byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(builder.connectTimeoutSecond));
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(builder.readTimeoutSecond));
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (pageUrl != null) {
                conn.setRequestProperty("Referer", pageUrl);
            }
            int code = conn.getResponseCode();
            log("fetched " + code + ": " + url);
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Writes body to file unless the cache folder would then exceed the cache size. */
    private void store(File file, byte[] body) throws IOException {
        File dir = builder.cachePath;
        dir.mkdirs();
        long total = body.length;
        File[] cached = dir.listFiles();
        if (cached != null) {
            for (File f : cached) {
                total += f.length();
            }
        }
        // A full folder means the new file is just not stored and nothing is evicted, unlike the
        // library's OkHttp cache, which drops older entries.
        if (total > builder.cacheSize) {
            log("cache full, not stored: " + file.getName());
            return;
        }
        // Written under another name first, so a concurrent call never serves a partial file.
        File tmp = File.createTempFile(file.getName(), ".tmp", dir);
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(body);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
        }
    }

    void log(String msg) {
        if (builder.debug) {
            Log.d(TAG, msg);
        }
    }

    /** The lower-case extension of the URL's path, or null when it has none. */
    private static String extensionOf(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : null;
    }

    private static String mimeTypeOf(String extension) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null && extension.equalsIgnoreCase("json")) {
            return "application/json";
        }
        if (mime == null && extension.equalsIgnoreCase("mp3")) {
            return "audio/mpeg";
        }
        return mime;
    }

    private static boolean isText(String mime) {
        return mime != null
                && (mime.startsWith("text/") || mime.endsWith("json") || mime.endsWith("javascript"));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cache settings; WebViewCacheInterceptorInst.init builds the interceptor from them. */
    public static class Builder {
        File cachePath;
        long cacheSize = 100L * 1024 * 1024;
        long connectTimeoutSecond = 20;
        long readTimeoutSecond = 20;
        CacheType cacheType = CacheType.FORCE;
        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        boolean debug;

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "webview_cache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        /** FORCE is the only type: cached files are served without asking the server. */
        public Builder setCacheType(CacheType cacheType) {
            // Kept but never read by the interceptor, which always serves a cached file; in the
            // library NORMAL follows the server's cache headers instead.
            this.cacheType = cacheType;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
