// Stand-in for com.tonyodev.fetch2.Request: a URL to download into a file.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    private final int id;
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;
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

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
