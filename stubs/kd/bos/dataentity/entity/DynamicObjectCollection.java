/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Entry rows (each with its 1-based seq) or multi-select base data rows (fbasedataid). */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
}
