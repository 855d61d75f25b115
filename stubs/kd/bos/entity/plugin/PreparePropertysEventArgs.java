/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The fields a plug-in asks to have loaded; the stand-in's records always hold all of them. */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
