// A small working replacement for the web cache library: how cached files are used.
package ren.yale.android.cachewebviewlib;

/**
 * Only FORCE here; the library's enum also has NORMAL.
 */
public enum CacheType {
    /** A cached file is always served without asking the server. */
    FORCE
}
