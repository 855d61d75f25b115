/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.resource;

/** Gives back the text of a resource; the stand-in holds the texts in one language only. */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
