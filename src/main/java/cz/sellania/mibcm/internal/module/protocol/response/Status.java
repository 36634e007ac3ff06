/*
 * Holds a session status code and an optional message, with constants for the codes and for the
 * tag names Init, Alive, Dataloss and Bye. The code stays at STATUS_NONE until setStatus is
 * called, and toString turns it into its name.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

public class Status {
    public static final int STATUS_NONE = -1;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_ALIVE = 1;
    public static final int STATUS_DATA_LOSS = 2;
    public static final int STATUS_BYE = 3;

    /**
     * Tag strings match the codes above by name only; nothing in this class maps one to the other.
     */
    public static final String TAG_INIT = "Init";
    public static final String TAG_ALIVE = "Alive";
    public static final String TAG_DATA_LOSS = "Dataloss";
    public static final String TAG_BYE = "Bye";

    public static final String ATTR_MSG = "msg";

    private int status = STATUS_NONE;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; codes outside -1 to 3 are stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Status{" +
                "status=" + convertStatusToString(status) +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Keep in step with the STATUS_ constants above when adding a code.
     */
    private String convertStatusToString(int status) {
        switch (status) {
            case STATUS_NONE:
                return "NONE";
            case STATUS_INIT:
                return "INIT";
            case STATUS_ALIVE:
                return "ALIVE";
            case STATUS_DATA_LOSS:
                return "DATA_LOSS";
            case STATUS_BYE:
                return "BYE";
        }
        // Unknown codes such as 7 print as UNDEFINED instead of throwing.
        return "UNDEFINED";
    }
}
