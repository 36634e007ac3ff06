package cz.sellania.mibcm.data.mib;

/**
 * One entry of Nav_LastDestinations: its descriptor text and its id, which is null for an
 * undescribed destination. Filled by Nav_LastDestinations through the setters.
 */
public class Nav_LastDestination {

    private String descriptor;
    private Double id;

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public Double getid() {
        return id;
    }

    public void setid(Double id) {
        this.id = id;
    }
}
