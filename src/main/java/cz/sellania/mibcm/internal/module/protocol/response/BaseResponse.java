package cz.sellania.mibcm.internal.module.protocol.response;

public class BaseResponse {

    public static final String ATTR_ID = "id";
    public static final String ATTR_STATUS = "status";
    public static final String ATTR_MSG = "msg";

    /**
     * Status codes. A response reads as STATUS_OK until setStatus is called.
     */
    public static final int STATUS_OK = 0;
    /* given command has something wrong */
    public static final int STATUS_ERROR = 1;
    /* something has gone wrong in the server-side implementation  */
    public static final int STATUS_INTERNAL_ERROR = 2;
    /* something with the command sent from client in wrong */
    public static final int STATUS_SYNTAX_ERROR = 3;
    /* no matching url */
    public static final int STATUS_NO_MATCHING_URL = 4;
    /* access violation */
    public static final int STATUS_ACCESS_VIOLATION = 5;
    /* protocol not supported */
    public static final int STATUS_PROTOCOL_NOT_SUPPORTED = 6;
    /* authentication failed */
    public static final int STATUS_AUTH_FAILED = 7;
    /* command processing */
    public static final int STATUS_PROCESSING = 8;


    /**
     * An integer identifying the command issued (the same id is used in the response)
     */
    private long id;

    /**
     * Status is an integer that identifies the nature of the response, e.g. the value 0 identifies an OK response and the value 3 a failure to parse the issued command.
     */
    private int status = STATUS_OK;

    /**
     * Text form of the status, set separately from the int; nothing keeps the two in step.
     * getStatusString returns the literal "null" when it is unset.
     */
    private String statusString;

    /**
     * The message is a string to identify further details of the status for e.g. debugging purposes.
     */
    private String msg;

    public void setStatusString(String status) {
        this.statusString = status;
    }

    public String getStatusString() {
        return statusString == null ? "null" : statusString;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Copies id, status and msg from another response. statusString is not copied and keeps its
     * current value.
     */
    public void set(BaseResponse response) {
        this.id = response.getId();
        this.status = response.getStatus();
        this.msg = response.getMsg();
    }


    @Override
    public String toString() {
        return "BaseResponse{" +
                "id=" + id +
                ", status=" + convertStatusToString(status) +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Label used only by toString. Codes without a case, including STATUS_PROCESSING, print as
     * UNDEFINED.
     */
    private String convertStatusToString(int status) {
        switch (status) {
            case STATUS_NO_MATCHING_URL:
                return "NO_MATCHING_UR";
            case STATUS_ACCESS_VIOLATION:
                return "ACCESS_VIOLATIO";
            case STATUS_PROTOCOL_NOT_SUPPORTED:
                return "PROTOCOL_NOT_SUPPORTED";
            case STATUS_AUTH_FAILED:
                return "AUTH_FAILED";
            case STATUS_SYNTAX_ERROR:
                return "SYNTAX_ERROR";
            case STATUS_ERROR:
                return "ERROR";
            case STATUS_OK:
                return "OK";
            case STATUS_INTERNAL_ERROR:
                return "INTERNAL_ERROR";
        }
        return "UNDEFINED";
    }
}
