/*
 * Lists resource path prefixes for five locales as a shared constant.
 */
package game.render;

public interface LocalePaths {
    String[] LOCALE_PATHS = {"/en", "/fr", "/it", "/de", "/es"};
}
