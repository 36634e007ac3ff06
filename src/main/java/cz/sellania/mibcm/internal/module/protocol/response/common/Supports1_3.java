/*
 * Holds which optional features of protocol version 1.3 are reported, as four boolean flags that
 * start false and change only through their setters. The static strings name the XML tag, its
 * attributes and the protocol value that go with these flags. The class does no parsing itself, so
 * whatever reads the tag fills the flags through the setters.
 */
package cz.sellania.mibcm.internal.module.protocol.response.common;

public class Supports1_3
{
    public static final String TAG_SUPPORTS = "Supports";

    public static final String ATTR_PROTOCOL = "protocol";
    public static final String ATTR_INTERFACE = "interface";
    public static final String ATTR_AUTHENTICATE = "authenticate";
    public static final String ATTR_HEARTBEAT = "heartbeat";
    public static final String ATTR_DAT_TIME_STAMP = "datTimeStamp";

    /**
     * Protocol version that this set of flags describes, kept as text to match the attribute
     * value.
     */
    public static final String PROTOCOL = "1.3";

    private boolean mInterface;
    private boolean authenticate;
    private boolean heartbeat;
    private boolean datTimeStamp;

    /**
     * Every flag starts as false, so a feature counts as supported only once its setter is called
     * with true.
     */
    public Supports1_3()
    {
        this.mInterface = false;
        this.authenticate = false;
        this.heartbeat = false;
        this.datTimeStamp = false;
    }

    public boolean hasInterface()
    {
        return mInterface;
    }

    public void setInterface(boolean anInterface)
    {
        this.mInterface = anInterface;
    }

    public boolean hasAuthenticate()
    {
        return authenticate;
    }

    public void setAuthenticate(boolean authenticate)
    {
        this.authenticate = authenticate;
    }

    public boolean hasHeartbeat()
    {
        return heartbeat;
    }

    public void setHeartbeat(boolean heartbeat)
    {
        this.heartbeat = heartbeat;
    }

    public boolean hasDatTimeStamp()
    {
        return datTimeStamp;
    }

    public void setDatTimeStamp(boolean datTimeStamp)
    {
        this.datTimeStamp = datTimeStamp;
    }

}
