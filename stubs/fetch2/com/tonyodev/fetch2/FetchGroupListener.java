// Stand-in for com.tonyodev.fetch2.FetchGroupListener: the callbacks again, with the group id and group.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

public interface FetchGroupListener extends FetchListener {
    void onAdded(int groupId, Download download, FetchGroup fetchGroup);

    void onQueued(int groupId, Download download, boolean waitingOnNetwork, FetchGroup fetchGroup);

    void onWaitingNetwork(int groupId, Download download, FetchGroup fetchGroup);

    void onCompleted(int groupId, Download download, FetchGroup fetchGroup);

    void onError(int groupId, Download download, Error error, Throwable throwable, FetchGroup fetchGroup);

    void onDownloadBlockUpdated(int groupId, Download download, DownloadBlock downloadBlock, int totalBlocks, FetchGroup fetchGroup);

    void onStarted(int groupId, Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks, FetchGroup fetchGroup);

    void onProgress(int groupId, Download download, long etaInMilliSeconds, long downloadedBytesPerSecond, FetchGroup fetchGroup);

    void onPaused(int groupId, Download download, FetchGroup fetchGroup);

    void onResumed(int groupId, Download download, FetchGroup fetchGroup);

    void onCancelled(int groupId, Download download, FetchGroup fetchGroup);

    void onRemoved(int groupId, Download download, FetchGroup fetchGroup);

    void onDeleted(int groupId, Download download, FetchGroup fetchGroup);
}
