package cz.sellania.mibcm.internal.module.discovery.data;

/**
 * Attributes of one ServiceBeacon UDP announcement. The address attribute names the EXlap service
 * endpoint, e.g. "socket://192.168.0.1:25010"; host and port are read from it.
 */
public class ServiceBeacon {

    private String id;
    private String description;
    private String address;
    private String envelope;
    private String service;
    private String status;
    private String version;

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEnvelope(String envelope) {
        this.envelope = envelope;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Host part of the address, without the scheme: "socket://10.0.0.1:25010" gives "10.0.0.1".
     * Null when the beacon has no address.
     */
    public String getExlapServiceInetAddress() {
        String hostPort = stripScheme();
        if (hostPort == null) {
            return null;
        }
        int colon = hostPort.lastIndexOf(':');
        return colon < 0 ? hostPort : hostPort.substring(0, colon);
    }

    /**
     * Port part of the address as text: "socket://10.0.0.1:25010" gives "25010". Null when the
     * address has no port, so the caller's Integer.parseInt fails.
     */
    public String getExlapServiceInetPort() {
        String hostPort = stripScheme();
        if (hostPort == null) {
            return null;
        }
        int colon = hostPort.lastIndexOf(':');
        return colon < 0 ? null : hostPort.substring(colon + 1);
    }

    private String stripScheme() {
        if (address == null) {
            return null;
        }
        String hostPort = address.trim();
        int scheme = hostPort.indexOf("//");
        if (scheme >= 0) {
            hostPort = hostPort.substring(scheme + 2);
        }
        // anything after the port, e.g. a path, is not part of the endpoint
        int slash = hostPort.indexOf('/');
        if (slash >= 0) {
            hostPort = hostPort.substring(0, slash);
        }
        return hostPort;
    }

    @Override
    public String toString() {
        return "ServiceBeacon{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", address='" + address + '\'' +
                ", envelope='" + envelope + '\'' +
                ", service='" + service + '\'' +
                ", status='" + status + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
