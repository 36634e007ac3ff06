package cz.sellania.mibcm.internal.module.protocol.response;

/**
 * Connection status envelope. It starts as STATUS_NONE (-1) until a status is set.
 */
public class Status {
    public static final int STATUS_NONE = -1;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_ALIVE = 1;
    public static final int STATUS_DATA_LOSS = 2;
    public static final int STATUS_BYE = 3;

    /**
     * Tag names paired by name with the INIT, ALIVE, DATA_LOSS and BYE codes.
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
     * Uses literal codes that mirror the STATUS_ constants above; keep both in step when adding a
     * code.
     */
    private String convertStatusToString(int status) {
        switch (status) {
            case -1:
                return "NONE";
            case 0:
                return "INIT";
            case 1:
                return "ALIVE";
            case 2:
                return "DATA_LOSS";
            case 3:
                return "BYE";
        }
        return "UNDEFINED";
    }
}
