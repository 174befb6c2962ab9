// Stand-in for com.tonyodev.fetch2.FetchGroup: the downloads sharing a group id.
package com.tonyodev.fetch2;

import java.util.List;

public class FetchGroup {
    private final List<Download> downloads;

    FetchGroup(List<Download> downloads) {
        this.downloads = downloads;
    }

    /** Percent of the group's bytes downloaded, or -1 while a size is unknown. */
    public int getGroupDownloadProgress() {
        long done = 0, total = 0;
        for (Download d : downloads) {
            if (d.total < 1) {
                return -1;
            }
            done += d.downloaded;
            total += d.total;
        }
        return total > 0 ? (int) (done * 100 / total) : -1;
    }
}
