package cz.sellania.mibcm.data.mib;

/**
 * One entry of Context_States: a context name (e.g. "MediaControl") and its state (e.g.
 * "NotActive"). Filled by Context_States through the setters.
 */
public class Context_State {

    private String name;
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
