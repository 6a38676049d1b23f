// A small working replacement for the web cache library: the file extensions that are cached.
package ren.yale.android.cachewebviewlib.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CacheExtensionConfig {
    // Static assets a page loads; callers add more with addExtension.
    private final List<String> extensions = new ArrayList<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "ico", "svg", "woff", "woff2", "ttf",
            "otf", "eot", "bmp", "wav", "ogg", "plist", "atlas", "bin"));

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    /** True when files with this extension (any case, without the dot) are cached. */
    public boolean canCache(String extension) {
        return extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
