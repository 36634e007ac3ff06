package cz.sellania.mibcm.internal.module.protocol.response.common;

/**
 * One Match entry of a Dir response: an endpoint url and whether this client is subscribed to it.
 */
public class MatchUrl {

    private String url;
    private boolean subscribed;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public String toString() {
        return "MatchUrl{" +
                "url='" + url + '\'' +
                ", subscribed=" + subscribed +
                '}';
    }
}
