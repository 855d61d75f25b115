/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.basedataref;

/** Whether a base data record is referred to, and by which entity, table and column. */
public class BaseDataCheckRefrenceResult {

    private RefenceKey refenceKey;

    public boolean isRefence() {
        return refenceKey != null;
    }

    public RefenceKey getRefenceKey() {
        return refenceKey;
    }

    public void setRefenceKey(RefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public static class RefenceKey {
        private final String refEntityKey;
        private final String refTable;
        private final String refCol;

        public RefenceKey(String refEntityKey, String refTable, String refCol) {
            this.refEntityKey = refEntityKey;
            this.refTable = refTable;
            this.refCol = refCol;
        }

        public String getRefEntityKey() {
            return refEntityKey;
        }

        public String getRefTable() {
            return refTable;
        }

        public String getRefCol() {
            return refCol;
        }
    }
}
