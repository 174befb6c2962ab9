// Stand-in for com.tonyodev.fetch2.Error (why a download failed).
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, CONNECTION_TIMED_OUT
}
