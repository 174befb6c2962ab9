// Stand-in for com.tonyodev.fetch2.Status (state of a download).
package com.tonyodev.fetch2;

public enum Status {
    QUEUED, DOWNLOADING, COMPLETED, CANCELLED, FAILED, DELETED
}
