/*
 * Value object for one exlap endpoint: a fixed address and port, plus a mutable service type and
 * last known reachability flag. It renders itself as an HTML snippet for display. fieldsAsString
 * joins address, port and reachability with a separator, and valueOf parses that string back. Two
 * instances count as the same endpoint when address and port match, whatever their type or
 * reachability.
 */
package cz.sellania.mibcm.internal.module.discovery.data;

import android.graphics.Color;

import cz.sellania.mibcm.internal.module.service.ServiceType;

public class EXlapServiceConnection {
    /**
     * Passed to String.split as a regex; four hyphens hold no metacharacters, so it matches
     * literally.
     */
    public static final String STRING_FIELD_SEPARATOR = "----";

    private ServiceType serviceType = null;

    private boolean reachability;

    private final int port;
    private final String  inetAddress;

    public EXlapServiceConnection(String inetAddress, int port) {
        this.inetAddress = inetAddress;
        this.port = port;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setReachability(boolean reachability) {
        this.reachability = reachability;
    }

    public boolean isReachable() {
        return reachability;
    }

    public int getPort() {
        return port;
    }

    public String getInetAddress() {
        return inetAddress;
    }

    @Override
    public String toString() {
        int reachabilityColor = isReachable() ? Color.GREEN: Color.RED;
        return  "<b>" + inetAddress + " : " + port + "</b> reachability: <font color=\"" + reachabilityColor + "\">" + isReachable() + "</font>";
    }

    /**
     * Note: Service type is not taken to acount!
     *
     * @return Fields in one string
     */
    public String fieldsAsString() {
        return inetAddress + STRING_FIELD_SEPARATOR + port + STRING_FIELD_SEPARATOR + reachability;
    }

    /**
     * @param fieldsAsString Fields in one string
     * @return if creation is failed, return null
     */
    public static EXlapServiceConnection valueOf(String fieldsAsString) {
        // Any split that does not give exactly three parts, such as a string with a field missing,
        // returns null.
        String[] fields = fieldsAsString.split(STRING_FIELD_SEPARATOR);
        if (fields.length == 3) {
            String inetAddress =  fields[0];

            int port;
            try {
                // A port that is not an integer, such as "abc", makes the whole parse return null
                // rather than throw.
                port = Integer.valueOf(fields[1]);
            } catch (NumberFormatException nfe) {
                return null;
            }

            // Boolean.valueOf gives true only for "true" in any case; any other text becomes false
            // instead of failing.
            boolean reachability = Boolean.valueOf(fields[2]);

            EXlapServiceConnection exlapServiceConnection = new EXlapServiceConnection(inetAddress, port);
            exlapServiceConnection.setReachability(reachability);
            return exlapServiceConnection;

        } else return null;
    }

    public boolean compare(String targetAdress, int targetPort){
        // Calls equals on this instance's address, so it expects that address to be non-null,
        // unlike equals below, which handles null.
        return inetAddress.equals(targetAdress) && port == targetPort;
    }

    public boolean compare(EXlapServiceConnection other) {
        if (other == null) return false;
        return compare(other.getInetAddress(), other.getPort());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EXlapServiceConnection)) return false;

        EXlapServiceConnection that = (EXlapServiceConnection) o;

        if (port != that.port) return false;
        // Only address and port take part, matching hashCode, so hash-based collections treat one
        // endpoint with different reachability or type as a single entry.
        return inetAddress != null ? inetAddress.equals(that.inetAddress) : that.inetAddress == null;

    }

    @Override
    public int hashCode() {
        // A null address hashes as 0; the port is then mixed in with the usual factor of 31.
        int result = inetAddress != null ? inetAddress.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }
}
