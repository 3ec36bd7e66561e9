/*
 * Downloads one file over HTTP into a local file, splitting it by size into one to three byte
 * ranges that parallel threads write through one shared random-access handle. downLoadFile
 * restores the block layout from the JSON .cfg file beside the data file, or builds it from the
 * known size, and then starts one BlockDownloadThread per block. When no layout exists yet, a
 * single thread asks the server for the size; through FileSizeCallback it splits the file, keeps
 * block 0 and starts threads for the rest. Each thread updates its own entry of the shared
 * blockList and the counters in downloadInfo, and saves the layout through writeCfgFile when it
 * stops or ends. If a server ignores ranges, the file comes out short, or an alternate address is
 * taken, resetToSingleBlock lets only the first thread that asks collapse the job to one
 * whole-file block.
 */
package com.AlsaLia.net.engine.download.httpDownload;

import android.text.TextUtils;

import com.AlsaLia.net.engine.CallBackInterface;
import com.AlsaLia.net.engine.EngineConstants;
import com.AlsaLia.net.engine.EngineUtil;
import com.AlsaLia.net.engine.FileUtil;
import com.AlsaLia.net.engine.HttpUtil;
import com.AlsaLia.net.engine.LogUtil;
import com.AlsaLia.net.engine.download.DownloadInfo;
import com.AlsaLia.net.engine.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDownload extends DownloadTask {
    /**
     * Threads of the current run, indexed like blockList. downLoadFile clears and refills the
     * list, and a size-probing thread appends threads for blocks 1 and up.
     */
    private ArrayList<BlockDownloadThread> downloadThreads;
    /**
     * Prefix for log lines, fixed from the file name given at construction; it is not updated when
     * the file is renamed.
     */
    private String logTag = null;

    /**
     * Sets up the data file and its ".cfg" companion. The path is mDestination and the name joined
     * as strings, with no separator added between them.
     */
    public HttpDownload(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        logTag = "[" + downloadInfo.mFileName + "]";
        this.blockList = new ArrayList<long[]>();

        this.dataFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
        this.cfgFile = new File(downloadInfo.mDestination + downloadInfo.mFileName + ".cfg");
    }

    /**
     * Starts or resumes the task. The block layout and file handle must be ready before any thread
     * starts, because each thread's constructor reads its entry from blockList.
     */
    @Override
    public void downLoadFile() {
        try {
            LogUtil.debug(EngineConstants.LogTag, "start downLoadFile :" + downloadInfo.mFileName + " url:" + downloadInfo.mUrl);

            // A negative index only clears the fallback marker, so a thread of this run can claim
            // resetToSingleBlock again.
            resetToSingleBlock(-1);
            prepareBlockList();

            // mIsNewTask may have been turned back on by prepareBlockList when the saved progress
            // could not be used, so this check sees the final decision.
            if (downloadInfo.mIsNewTask) {
                downloadInfo.mStopTime = 0;
                downloadInfo.mStartTime = System.currentTimeMillis();
                downloadInfo.mIsNewTask = false;
            } else {
                // mStopTime is set by stopTask. The paused span is added to mStopmillis only when
                // the clock moved forward; for example, a stop at 1000 and a resume at 4000 add
                // 3000 ms.
                if (downloadInfo.mStopTime != 0) {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime > downloadInfo.mStopTime) {
                        downloadInfo.mStopmillis += tempTime - downloadInfo.mStopTime;
                    }
                    downloadInfo.mStopTime = 0;
                    LogUtil.debug(EngineConstants.LogTag, "downloadInfo.mStopmillis:" + downloadInfo.mStopmillis);
                }
            }

            // Threads left from a previous run are only dropped from the list here; stopping them
            // is left to stopTask or resetToSingleBlock.
            if (downloadThreads != null) {
                downloadThreads.clear();
            } else {
                downloadThreads = new ArrayList<BlockDownloadThread>();
            }

            BlockDownloadThread downloadThread = null;
            try {
                radomDataFile = new FileUtil.RandomFileHandle(dataFile.getAbsolutePath(), 0);
            } catch (Exception e) {
                e.printStackTrace();
                // Builds a replacement name that keeps the text from the last dot onward, e.g.
                // "file<currentMillis>.mp4", or none when the name has no dot.
                int dot = downloadInfo.mFileName.lastIndexOf(".");
                String newName = "file" + System.currentTimeMillis()
                        + (dot < 0 ? "" : downloadInfo.mFileName.substring(dot, downloadInfo.mFileName.length()));

                LogUtil.error(EngineConstants.LogTag, "the file name is illegal,modify it:" + downloadInfo.mFileName + " to:"
                        + newName);

                downloadInfo.mFileName = newName;
                dataFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
                cfgFile = new File(downloadInfo.mDestination + downloadInfo.mFileName + ".cfg");

                // The retry with the new name is not caught here. A second failure reaches the
                // outer catch and reports error code -1.
                radomDataFile = new FileUtil.RandomFileHandle(dataFile.getAbsolutePath(), 0);
            }

            // No blocks means the size is unknown, so one thread probes with needCalculateBlock
            // true. One block gets one ranged thread, and several blocks get one thread each.
            int blockCount = blockList.size();
            if (blockCount == 0) {
                downloadThread = new BlockDownloadThread(radomDataFile, 0, downloadInfo.mUrl, true);
                downloadThreads.add(downloadThread);
                downloadThread.start();
            } else if (blockCount == 1) {
                downloadThread = new BlockDownloadThread(radomDataFile, 0, downloadInfo.mUrl, false);
                downloadThreads.add(downloadThread);
                downloadThread.start();
            } else {
                for (int i = 0; i < blockCount; i++) {
                    // Each constructor runs initBlockInfo at once. A block that is already
                    // complete marks its thread stopped before start, so run returns immediately.
                    downloadThread = new BlockDownloadThread(radomDataFile, i, downloadInfo.mUrl, false);
                    downloadThreads.add(downloadThread);
                    downloadThread.start();
                    long[] block = blockList.get(i);
                    LogUtil.debug(EngineConstants.LogTag, "start download block index:" + i + "start" + block[0] + "end:" + block[1]
                            + "satte:" + block[2] + "download:" + block[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, "unExcept downLoadFile error:" + e.toString());
            notifyDownloadError(downloadInfo, -1);
        }
    }

    /**
     * Chooses between the saved layout and a fresh one. Errors are only logged, which leaves
     * blockList empty and makes the first thread probe the size.
     */
    private void prepareBlockList() {
        try {
            if (blockList != null) {
                blockList.clear();
            } else {
                blockList = new ArrayList<long[]>();
            }
            // A new task never reuses an existing file. FileUtil.modifyFileName supplies another
            // name, and both file paths are rebuilt from it.
            if (downloadInfo.mIsNewTask) {
                if (dataFile.exists()) {
                    LogUtil.debug(EngineConstants.LogTag, "modifyFileName:" + downloadInfo.mFileName);
                    downloadInfo.mFileName = FileUtil.modifyFileName(downloadInfo.mDestination, downloadInfo.mFileName);
                    dataFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
                    cfgFile = new File(downloadInfo.mDestination + downloadInfo.mFileName + ".cfg");
                }
            } else {
                // Resuming needs both the data file and a readable cfg file. Missing either one
                // makes the task start over from byte 0.
                if (dataFile.exists()) {
                    if (!loadCfgFile()) {
                        LogUtil.error(EngineConstants.LogTag, "the cfg file is not exist,download as new task.");
                        resetAsNewTask();
                    }
                } else {
                    LogUtil.error(EngineConstants.LogTag, "the data file is not exist,download as new task.");
                    resetAsNewTask();
                }
            }
            // This covers a size known from earlier with no usable layout, for example after
            // resetAsNewTask, which keeps mTotalBytes.
            if (blockList.size() == 0 && downloadInfo.mTotalBytes > 0) {
                calculateBlockNum(downloadInfo.mTotalBytes, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, "unExcept splitBlock error:" + e.toString());
        }
    }

    /**
     * Clears progress but keeps the file name, URL and mTotalBytes, so prepareBlockList can split
     * again without a size probe.
     */
    private void resetAsNewTask() {
        blockList.clear();
        downloadInfo.mIsNewTask = true;
        downloadInfo.mPercentage = 0;
        downloadInfo.mCurrentBytes = 0;
    }

    /**
     * Index of the thread that claimed the single-block fallback in this run, or negative when no
     * thread has claimed it.
     */
    private int resetBlockIndex = -1;

    // Each block is {start, end, state, downloaded bytes}; state 2 means finished.
    private synchronized boolean resetToSingleBlock(int blockIndex) {
        // Synchronized, so when several threads ask at once only the first gets true and becomes
        // the only downloader. Later callers get false and are expected to stop. The winner stops
        // every other thread, and the layout becomes one block {0, total-1, 1, 0}; state 1 is
        // turned back to 0 at the end of run unless the block finished. downloadThreads must
        // already exist for a non-negative index.
        if (blockIndex < 0) {
            resetBlockIndex = blockIndex;
            return true;
        } else if (resetBlockIndex >= 0) {
            return false;
        } else {
            resetBlockIndex = blockIndex;

            int count = downloadThreads.size();
            for (int i = 0; i < count; i++) {
                if (i != blockIndex) {
                    downloadThreads.get(i).stopDownload();
                }
            }

            if (blockList != null) {
                blockList.clear();
            } else {
                blockList = new ArrayList<long[]>();
            }

            blockList.add(new long[] { 0, downloadInfo.mTotalBytes - 1, 1, 0 });
            return true;
        }
    }

    /**
     * Returns true only when every field parsed. A failure part way leaves blockList partly
     * filled, and the callers then clear it through resetAsNewTask.
     */
    private boolean loadCfgFile() {
        boolean result = false;
        if (cfgFile.exists()) {
            try {
                // Expected keys are blockNum, is1000chiRes, isMp2spRes and a blockInfo array. Each
                // element holds url, blockStart, blockEnd, blockState and blockCurrentBytes, in
                // the same order as the long[] entries.
                JSONObject cfgFileInfo = new JSONObject(FileUtil.readFile(cfgFile));
                int blockNum = cfgFileInfo.getInt("blockNum");
                if (blockNum <= 0) {
                    throw new Exception("analyseCFG blockNum<=0");
                }
                is1000chiRes = cfgFileInfo.getBoolean("is1000chiRes");
                isMp2spRes = cfgFileInfo.getBoolean("isMp2spRes");
                mp2spAddresses = new String[blockNum];

                JSONArray blockInfoArry = cfgFileInfo.getJSONArray("blockInfo");
                if (blockList != null) {
                    blockList.clear();
                } else {
                    blockList = new ArrayList<long[]>();
                }
                // blockNum is trusted over the array length, so a shorter blockInfo array throws
                // on a missing index and the load fails.
                for (int i = 0; i < blockNum; i++) {
                    JSONObject tempJsonObject = blockInfoArry.getJSONObject(i);
                    mp2spAddresses[i] = tempJsonObject.getString("url");
                    blockList.add(new long[] { tempJsonObject.getLong("blockStart"), tempJsonObject.getLong("blockEnd"),
                            tempJsonObject.getLong("blockState"), tempJsonObject.getLong("blockCurrentBytes") });
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "analyseCFG error:" + e.toString());
            }
        }
        return result;
    }

    /**
     * Rebuilds blockList from a size and returns the block count. Without range support the whole
     * file is one block. Otherwise up to 1 MiB gives one block, more than 5 MiB gives three, and
     * anything between gives two; the last block takes the remainder. For example, 10,000,000
     * bytes gives avg 3,333,333 and the blocks [0, 3333332], [3333333, 6666665] and [6666666,
     * 9999999].
     */
    public int calculateBlockNum(long totalSize, boolean supportBreakpoint) {
        LogUtil.debug(EngineConstants.LogTag, "calculateBlockNum totalSize:" + totalSize);

        if (blockList != null) {
            blockList.clear();
        } else {
            blockList = new ArrayList<long[]>();
        }

        if (!supportBreakpoint) {
            this.blockList.add(new long[] { 0, totalSize - 1, 0, 0 });
            return 1;
        }
        int count = 1;
        if (totalSize <= 1024 * 1024) {
            count = 1;
        } else if (totalSize > 5 * 1024 * 1024) {
            count = 3;
        } else {
            count = 2;
        }

        if (count > 1) {
            long avgNum = totalSize / count;
            for (int i = 0; i < count - 1; i++) {
                this.blockList.add(new long[] { avgNum * i, avgNum * (i + 1) - 1, 0, 0 });
            }
            this.blockList.add(new long[] { avgNum * (count - 1), totalSize - 1, 0, 0 });
        } else {
            this.blockList.add(new long[] { 0, totalSize - 1, 0, 0 });
        }
        LogUtil.debug(EngineConstants.LogTag, "After calculateBlockNum, the block number is:" + count);
        return count;
    }

    /**
     * Marks the task stopped and records when the pause began, keeping an earlier mark if stopTask
     * runs twice so that the pause is measured from the first stop.
     */
    @Override
    public void stopTask() {
        try {
            LogUtil.debug(EngineConstants.LogTag, "Stop task:" + downloadInfo.mName + ",id:" + downloadInfo.objectId);

            isTaskStop = true;
            if (downloadInfo.mStopTime == 0) {
                downloadInfo.mStopTime = System.currentTimeMillis();
            }

            // The threads are marked stopped before the file closes, so a write that then fails
            // is taken as part of the stop, not as a download error.
            if (downloadThreads != null && downloadThreads.size() > 0) {
                int blockCount = downloadThreads.size();
                for (int i = 0; i < blockCount; i++) {
                    downloadThreads.get(i).stopDownload();
                }
            }

            try {
                if (radomDataFile != null) {
                    radomDataFile.close();
                    radomDataFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, "unExcept error when stopTask e:" + e.toString());
        }

    }

    /**
     * True when every block has state 2. A null or empty list also counts as finished, which is
     * why callers also compare the file length with mTotalBytes.
     */
    public boolean isAllBlockFinsh() {
        int blockNum = 0;
        if (blockList != null && (blockNum = blockList.size()) > 0) {
            for (int i = 0; i < blockNum; i++) {
                if (blockList.get(i)[2] != 2) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Sums the downloaded-bytes field of every block. It returns 0 for a null or empty list.
     */
    public long getAllBlockDownloadSize() {
        long bytes = 0;
        int blockNum = 0;
        if (blockList != null && (blockNum = blockList.size()) > 0) {
            for (int i = 0; i < blockNum; i++) {
                bytes += blockList.get(i)[3];
            }
            return bytes;
        } else {
            return bytes;
        }
    }

    /**
     * Fetches one block, or with needCalculateBlock, the size probe for the whole file. It acts as
     * the callback that HttpUtil.requestEntity receives, which is how FileSizeCallback and
     * RedirectUrlCallback reach it.
     */
    public class BlockDownloadThread extends Thread implements CallBackInterface {
        private String url;
        private int blockIndex;
        /**
         * True only for the thread that must learn the size first. Such a thread has no block
         * until FileSizeCallback runs.
         */
        private boolean needCalculateBlock;
        /**
         * The same array object as the blockList entry, so progress written here shows in the
         * list. The list may still be given a new array by resetToSingleBlock, and then this
         * thread's updates no longer reach it.
         */
        private long[] blockInfo = null;
        private FileUtil.RandomFileHandle fileWriter = null;
        /**
         * Set once and never cleared. It ends the read loop and stops errors from being reported
         * after a stop.
         */
        private boolean stopped = false;

        public BlockDownloadThread(FileUtil.RandomFileHandle radomDataFile, int blockIndex, String url, boolean needCalculateBlock) {
            this.blockIndex = blockIndex;
            this.url = url;
            this.needCalculateBlock = needCalculateBlock;
            this.fileWriter = radomDataFile;

            try {
                if (!needCalculateBlock) {
                    initBlockInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads this thread's block and handles one that is already done. A block counts as done
         * when its bytes reach its length or its state is 2; both fields are then set to the
         * finished values, so that later sums stay exact.
         */
        private void initBlockInfo() {
            blockInfo = blockList.get(blockIndex);
            // An open-ended block (a body sent without its length) is not resumed by range: it
            // starts over, as a server that sends no length may not honour ranges either.
            if (blockInfo[1] == Long.MAX_VALUE - 1) {
                blockInfo[3] = 0;
            }
            if (blockInfo[3] >= blockInfo[1] - blockInfo[0] + 1 || blockInfo[2] == 2) {
                LogUtil.debug(EngineConstants.LogTag, "initBlockInfo blockIndex:" + blockIndex + " is finished");
                if (blockInfo[3] != blockInfo[1] - blockInfo[0] + 1 || blockInfo[2] != 2) {
                    blockInfo[2] = 2;
                    blockInfo[3] = blockInfo[1] - blockInfo[0] + 1;
                    blockList.set(blockIndex, blockInfo);
                }
                // The last finished block decides the outcome. A file shorter than mTotalBytes
                // means the saved progress cannot be trusted, so the whole file is downloaded
                // again as one block.
                if (isAllBlockFinsh()) {
                    if (dataFile.length() < downloadInfo.mTotalBytes) {
                        LogUtil.error(EngineConstants.LogTag, "initBlockInfo,length is lower than TotalBytes,fileName:" + downloadInfo.mFileName);
                        if (resetToSingleBlock(blockIndex)) {
                            FileUtil.deleteFile(dataFile.getAbsolutePath());
                            blockList.clear();
                            blockList.add(new long[] { 0, downloadInfo.mTotalBytes - 1, 0, 0 });
                            writeCfgFile();

                            // This thread is marked stopped before the restart, so it does not
                            // run, and the stopDownload below does not save over the new layout.
                            this.stopped = true;
                            downLoadFile();
                        } else {
                            stopDownload();
                            return;
                        }
                    } else {
                        LogUtil.debug(EngineConstants.LogTag, "initBlockInfo downloadFinish fileName：" + downloadInfo.mFileName + " blockIndex:"
                                + blockIndex);
                        downloadFinish(downloadInfo);
                    }
                }
                stopDownload();
            }
        }

        /**
         * Requests the block's remaining range, writes the body at the matching file offsets, and
         * then records the result: the block is finished, the whole file is finished, a restart
         * happens, or the progress is saved.
         */
        @Override
        public void run() {
            if (stopped) {
                return;
            }

            try {
                LogUtil.debug(EngineConstants.LogTag, "start downLoadblock :" + blockIndex + " mFileName:" + downloadInfo.mFileName);

                InputStream input = null;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet request;
                try {
                    // A URL that HttpGet rejects is rebuilt from its protocol, host, port and
                    // URL-encoded path, with encoded slashes turned back into "/". Only these
                    // parts are kept.
                    request = new HttpGet(url.replace(" ", "%20"));
                } catch (Exception e) {
                    URL javaURL = new URL(this.url);
                    String protocol = javaURL.getProtocol();
                    String host = javaURL.getHost();
                    int port = javaURL.getPort();
                    String path = javaURL.getPath();
                    request = new HttpGet(protocol + "://" + host + (port != -1 ? ":" + port : "") + URLEncoder.encode(path).replace("%2F", "/"));

                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, "BlockDownloadThread HttpGet url is\u3000illegal ,modify the url to" + url + ",e:"
                            + e.toString());
                }

                HttpEntity entity = null;
                long range = 0;
                if (!needCalculateBlock) {
                    try {
                        // Resume point: the block start plus the bytes already written. For
                        // example, block [3333333, 6666665] with 1000 bytes done gives the header
                        // "bytes=3334333-6666665".
                        range = blockInfo[0] + blockInfo[3];
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.needCalculateBlock = true;
                        LogUtil.error(EngineConstants.LogTag,
                                "Error,When set range in block downloading process ,may be blockInfo is null:" + e.toString());
                    }
                }

                // The probe sends no Range header and passes this thread as callback, so blockInfo
                // is set during requestEntity by FileSizeCallback.
                if (this.needCalculateBlock) {
                    entity = HttpUtil.requestEntity(httpClient, request, this);
                    input = HttpUtil.getContentStream(entity);
                } else {
                    request.setHeader("RANGE", "bytes=" + range + "-" + blockInfo[1]);
                    entity = HttpUtil.requestEntity(httpClient, request, null);
                    input = HttpUtil.getContentStream(entity);
                }

                // A body longer than the bytes left in the block means the range was not applied.
                // For example, block [0, 999] at range 0 with a 5000-byte body gives 5000 > 1000.
                // Only the thread that wins resetToSingleBlock goes on, as block 0 covering the
                // whole file; a length of -1 never triggers this.
                if (!stopped && entity != null && entity.getContentLength() > blockInfo[1] - range + 1) {
                    LogUtil.error(EngineConstants.LogTag, "the server not support breakpoint,fileName:" + downloadInfo.mFileName + " currentByte:"
                            + downloadInfo.mCurrentBytes + " download size:" + blockInfo[3] + "contentLength:" + entity.getContentLength());
                    needCalculateBlock = false;
                    blockInfo[0] = 0;
                    blockInfo[3] = 0;
                    blockInfo[1] = downloadInfo.mTotalBytes - 1;
                    if (resetToSingleBlock(blockIndex)) {
                        blockIndex = 0;
                        blockInfo = blockList.get(0);
                    } else {
                        stopDownload();
                        httpClient.getConnectionManager().shutdown();
                        return;
                    }
                }

                if (!stopped && input != null) {
                    LogUtil.debug(EngineConstants.LogTag,
                            "begin download blockIndex:" + blockIndex + "fileName:" + downloadInfo.mFileName + " currentByte:"
                                    + downloadInfo.mCurrentBytes + " block start:" + blockInfo[0] + ",end:" + blockInfo[1] + ",download:"
                                    + blockInfo[3]);

                    try {
                        // The probe thread took block 0 in FileSizeCallback, so it starts threads
                        // for the other blocks here, reusing the same file handle and the current,
                        // possibly redirected, URL.
                        if (needCalculateBlock) {
                            if (blockList.size() > 1) {
                                BlockDownloadThread downloadThread;
                                int blockCount = blockList.size();
                                for (int i = 1; i < blockCount; i++) {
                                    downloadThread = new BlockDownloadThread(fileWriter, i, downloadInfo.mUrl, false);
                                    downloadThreads.add(downloadThread);
                                    downloadThread.start();
                                }
                            }
                        }

                        byte[] buffer = new byte[EngineConstants.bufferSize];
                        int length = -1;
                        LogUtil.debug(EngineConstants.LogTag, "begin to start blockIndex:" + blockIndex + "filename:" + downloadInfo.mFileName
                                + " download complete blockInfo[3]：" + blockInfo[3]);
                        while ((length = input.read(buffer, 0, buffer.length)) > 0) {
                            if (stopped) {
                                break;
                            }
                            // Each write goes to the block start plus the bytes done so far. A
                            // return of -1 is handled as a storage failure and reported with code
                            // 1 through the IOException catch.
                            int writeCode = fileWriter.writeBytes(buffer, 0, length, blockInfo[3] + blockInfo[0]);
                            if (writeCode == -1) {
                                LogUtil.error(EngineConstants.LogTag, logTag
                                        + " Failed to write into local file,maybe some issues from storage device.");
                                throw new IOException();
                            }
                            // The block threads share these counters, so they add under one lock.
                            synchronized (downloadInfo) {
                                downloadInfo.downloadedInGap += writeCode;
                                blockInfo[3] += writeCode;
                                long totalBytes = getAllBlockDownloadSize();
                                // mCurrentBytes only grows while it does not exceed the sum of all
                                // block counts. For example, at 500 with the sum now 600, a
                                // 100-byte write brings it to 600.
                                if (downloadInfo.mCurrentBytes <= totalBytes) {
                                    downloadInfo.mCurrentBytes += writeCode;
                                }
                            }
                            blockList.set(blockIndex, blockInfo);
                        }

                        // The open-ended block of a body sent without its length (see
                        // FileSizeCallback) is whole when the body ends, which gives the size.
                        if (!stopped && blockInfo[1] == Long.MAX_VALUE - 1) {
                            downloadInfo.mTotalBytes = blockInfo[3];
                            blockInfo[1] = blockInfo[3] - 1;
                        }

                        // A completed block is capped at its exact length so that the block sums
                        // match the file size.
                        if (!stopped && blockInfo[3] >= blockInfo[1] - blockInfo[0] + 1) {
                            blockInfo[2] = 2;
                            blockInfo[3] = blockInfo[1] - blockInfo[0] + 1;
                        }

                        HttpUtil.consumeEntity(entity);
                    } catch (SocketTimeoutException e0) {
                        LogUtil.error(EngineConstants.LogTag,
                                logTag + "SocketTimeoutException in HttpDownlod process," + e0.toString());

                        if (!stopped) {
                            notifyDownloadError(downloadInfo, 0);
                            return;
                        } else {
                            e0.printStackTrace();
                        }
                    } catch (SocketException e0) {
                        LogUtil.error(EngineConstants.LogTag,
                                logTag + "SocketException in HttpDownlod process," + e0.toString());

                        if (!stopped) {
                            notifyDownloadError(downloadInfo, 0);
                            return;
                        } else {
                            e0.printStackTrace();
                        }
                    } catch (IOException e0) {
                        LogUtil.error(EngineConstants.LogTag,
                                logTag + "IOException in HttpDownlod process," + e0.toString());

                        if (!stopped) {
                            notifyDownloadError(downloadInfo, 1);
                            return;
                        } else {
                            e0.printStackTrace();
                        }
                    } catch (Exception e) {
                        LogUtil.error(EngineConstants.LogTag, logTag + "Exception in HttpDownlod process," + e.toString());

                        if (!stopped) {
                            notifyDownloadError(downloadInfo, -1);
                            return;
                        } else {
                            e.printStackTrace();
                        }
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception e) {
                                LogUtil.error(EngineConstants.LogTag, logTag + "Exception in Closing inputstream from server," + e.toString());

                                e.printStackTrace();
                            }
                        }

                        if (httpClient != null) {
                            try {
                                httpClient.getConnectionManager().shutdown();
                                httpClient = null;
                            } catch (Exception e0) {
                                LogUtil.error(EngineConstants.LogTag, "Exception when close httpClient,e:" + e0.toString());
                                e0.printStackTrace();
                            }
                        }
                    }
                } else {
                    LogUtil.error(EngineConstants.LogTag, logTag + "HttpDownload failed!can't get the inputStream from the Server:"
                            + downloadInfo.mUrl);
                    // With no stream while stopped, the thread falls through, and the checks below
                    // skip the post-processing because stopped is set.
                    if (!stopped) {
                        notifyDownloadError(downloadInfo, 0);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "unExcept BlockDownload error:" + e.toString());
                if (!stopped) {
                    notifyDownloadError(downloadInfo, -1);
                    return;
                }
            }
            try {
                if (!stopped) {
                    if (blockInfo != null) {
                        // State 1 is only set by resetToSingleBlock. An unfinished block goes back
                        // to 0 here, and a finished one already holds 2.
                        if (blockInfo[2] == 1) {
                            blockInfo[2] = 0;
                        }

                        LogUtil.debug(EngineConstants.LogTag, "after downLoadblock :" + blockIndex + " mFileName:" + downloadInfo.mFileName
                                + " blockInfo[3]:" + blockInfo[3]);
                        blockList.set(blockIndex, blockInfo);
                    }

                    // Finished means every block is marked done. The short-file case restarts
                    // exactly as in initBlockInfo. Returning skips the progress save below.
                    if (isAllBlockFinsh()) {
                        LogUtil.debug(EngineConstants.LogTag, logTag + " Finish to download File,path:" + dataFile.getAbsolutePath());
                        if (dataFile.length() >= downloadInfo.mTotalBytes) {
                            LogUtil.debug(EngineConstants.LogTag, "downloadFinish fileName：" + downloadInfo.mFileName + " blockIndex:"
                                    + blockIndex);

                            downloadFinish(downloadInfo);
                        } else {
                            LogUtil.error(EngineConstants.LogTag, "download complete,length is lower than TotalBytes,fileName:"
                                    + downloadInfo.mFileName + " length:" + dataFile.length() + " mTotalBytes:"
                                    + downloadInfo.mTotalBytes);
                            if (resetToSingleBlock(blockIndex)) {
                                FileUtil.deleteFile(dataFile.getAbsolutePath());
                                blockList.clear();
                                blockList.add(new long[] { 0, downloadInfo.mTotalBytes - 1, 0, 0 });
                                writeCfgFile();

                                this.stopped = true;
                                downLoadFile();
                            } else {
                                stopDownload();
                            }
                        }
                        return;
                    }
                }
            } catch (Exception e0) {
                e0.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "after block download check is complete error:" + e0.toString());
            }

            try {
                // Only reached when the file is not yet finished, so the cfg file keeps this
                // block's progress for a later resume.
                if (!stopped && blockInfo != null) {
                    blockList.set(blockIndex, blockInfo);
                    writeCfgFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "unExcept stopDownload error:" + e.toString());
            }
        }

        /**
         * Called during the probe request with the server's size and whether ranges are supported.
         * It first may switch the task to an alternate address and then builds the block layout.
         */
        @Override
        public void FileSizeCallback(long fileSize, boolean supportBreakpoint) {
            // Alternate addresses are looked up only when p2spEnabled is set, this is not
            // already an alternate-address download, and the URL fails the filter. The lookup
            // waits up to 5000 ms. If it throws, mp2spAddresses keeps its earlier value.
            if (EngineConstants.p2spEnabled && !isMp2spRes && !EngineUtil.checkInFilter(downloadInfo.mUrl)) {
                LogUtil.debug(EngineConstants.LogTag, "target url is not in Filter,prepare to request p2sp url.");
                try {
                    mp2spAddresses = EngineUtil.getFastUrl(downloadInfo.mUrl, 5000);
                    LogUtil.debug(EngineConstants.LogTag, "p2sp getFastUrl:" + mp2spAddresses[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, "getFastUrl error:" + e.toString());
                }

                // At least two addresses with a non-empty first one are needed. Fewer falls
                // through to the normal size handling below.
                if (!isMp2spRes && mp2spAddresses != null && mp2spAddresses.length >= 2 && !TextUtils.isEmpty(mp2spAddresses[0])) {
                    LogUtil.debug(EngineConstants.LogTag, "use  p2sp address to download all tasks");
                    // The whole task restarts on the first alternate address: progress, size and
                    // both files are discarded, this thread stops, and downLoadFile probes the new
                    // address as a new task. Only the resetToSingleBlock winner does this.
                    if (resetToSingleBlock(blockIndex)) {
                        try {
                            LogUtil.debug(EngineConstants.LogTag, "begin to redownload, use  p2sp url:" + downloadInfo.mUrl);
                            isMp2spRes = true;
                            downloadInfo.mUrl = mp2spAddresses[0];
                            downloadInfo.mIsNewTask = true;
                            downloadInfo.mTotalBytes = 0;
                            blockList.clear();
                            stopDownload();
                            dataFile.delete();
                            cfgFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.debug(EngineConstants.LogTag, "unExcept error when FileSizeCallback e:" + e.toString());
                        }

                        downLoadFile();
                    } else {
                        stopDownload();
                    }
                    return;
                }
            }

            // A size of zero leaves the layout empty. Otherwise the file is split, and this thread
            // takes its block and saves the cfg file at once. No length sent (-1) gives one
            // open-ended block, which run closes at the end of the body.
            if (fileSize > 0) {
                downloadInfo.mTotalBytes = fileSize;
                calculateBlockNum(fileSize, supportBreakpoint);
                initBlockInfo();

                if (blockInfo != null) {
                    blockList.set(blockIndex, blockInfo);
                    writeCfgFile();
                }
            } else if (fileSize < 0) {
                calculateBlockNum(Long.MAX_VALUE, false);
                initBlockInfo();
            }
        }

        /**
         * Later requests use the redirected address, including the threads that the probe starts
         * for blocks 1 and up. The file name taken from the redirected address is only stored, not
         * applied to dataFile.
         */
        @Override
        public void RedirectUrlCallback(String redirectUrl) {
            downloadInfo.mUrl = redirectUrl;
            downloadInfo.mRedirectFileName = EngineUtil.getFileName(redirectUrl);
            LogUtil.error(EngineConstants.LogTag, "fileName:" + downloadInfo.mFileName + " get redirectUrl:" + redirectUrl
                    + ",prepare to set the redirectFileName");
        }

        /**
         * Idempotent: only the first call saves the block and the cfg file. The read loop sees the
         * flag after its next read returns.
         */
        public void stopDownload() {
            try {
                if (!stopped) {
                    stopped = true;
                    if (blockInfo != null) {
                        blockList.set(blockIndex, blockInfo);
                        writeCfgFile();
                        LogUtil.debug(EngineConstants.LogTag,
                                "stopDownload index:" + blockIndex + " block start:" + blockInfo[0] + ",end:" + blockInfo[1] + ",download:"
                                        + blockInfo[3] + ",current:" + downloadInfo.mCurrentBytes);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "unExcept stopDownload error:" + e.toString());
            }
        }
    }
}
