/*
 * Plain holder for the Capabilities element of a Protocol answer: three text attributes and one
 * Supports1_3 object. Whoever parses the element fills each through its own setter; nothing here
 * checks or links the values.
 */
package cz.sellania.mibcm.internal.module.protocol.response.common;

/**
 * Attributes of the Capabilities element plus the protocol 1.3 support flags. All are null until
 * set.
 */
public class Capabilities {

    private String description;
    private String service;
    private String version;
    /**
     * Is not part of toString, unlike the three text attributes.
     */
    private Supports1_3 supports;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Supports1_3 getSupports() {
        return supports;
    }

    public void setSupports(Supports1_3 supports) {
        this.supports = supports;
    }

    @Override
    public String toString() {
        // Lists only the three text attributes, so two objects that differ only in supports print
        // the same text.
        return "Capabilities{" +
                "description='" + description + '\'' +
                ", service='" + service + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
