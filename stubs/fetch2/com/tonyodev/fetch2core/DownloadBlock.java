// Stand-in for com.tonyodev.fetch2core.DownloadBlock (a chunk of a parallel download; this stand-in downloads in one piece).
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
