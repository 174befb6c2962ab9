// Stand-in for com.tonyodev.fetch2.Request: a URL to download into a file.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    private final int id;
    long identifier;
    int groupId;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = url.hashCode() * 31 + file.hashCode();
    }

    public int getId() {
        return id;
    }

    /** Downloads run in the order they were queued, on any network: these two settings are not used here. */
    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
