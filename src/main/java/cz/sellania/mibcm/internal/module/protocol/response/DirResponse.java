/*
 * Dir response carrying the list of matched URLs; the list starts empty, but setUrls may replace
 * it with null.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.internal.module.protocol.response.common.MatchUrl;

import java.util.ArrayList;
import java.util.List;

public class DirResponse extends BaseResponse {

    private List<MatchUrl> urls = new ArrayList<>();

    public List<MatchUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<MatchUrl> urls) {
        this.urls = urls;
    }

    @Override
    public String toString() {
        // A null list prints as urlsSize=0, the same as an empty one.
        return super.toString() + "-" + "DirResponse{" +
                "urlsSize=" + (urls == null ? 0 : urls.size()) +
                '}';
    }
}
