/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {

    /** Set by a plug-in to stop the operation. */
    public boolean cancel;
    private final List<ExtendedDataEntity> validExtDataEntities;

    public BeforeOperationArgs(List<ExtendedDataEntity> validExtDataEntities) {
        this.validExtDataEntities = validExtDataEntities;
    }

    /** The records that passed the validators; the operation runs on what is left here. */
    public List<ExtendedDataEntity> getValidExtDataEntities() {
        return validExtDataEntities;
    }
}
