/*
 * Runs one resumable multipart upload to OBS per instance, retrying failed attempts and reporting
 * each stage to an EventCallback as a fresh copy of the request map. getInstance stores the
 * checkpoint directory before init, because uploadObs reads it to place the checkpoint file. init
 * runs uploadObs on a new single-thread scheduled executor when ObsUtils.isMainThread() is true,
 * and inline otherwise. Each attempt builds its own ObsClient, and a failed attempt is rescheduled
 * on the executor. cancel() and the end of the last attempt clear the client and data, which
 * getCancelKey and isCancel expose to the event channel.
 */
package com.telrevex.flutter_obs;

import android.util.Log;

import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.UploadFileRequest;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OBSManager {
    private ObsClient obsClient;
    private ScheduledExecutorService service;

    /**
     * Volatile because uploadObs writes it on the upload thread while getCancelKey, isCancel and
     * cancel read or clear it from the caller's thread; null marks the upload as cancelled or
     * finished.
     */
    private volatile HashMap<String, Object> data;

    private String filePathCheckPoint;

    /**
     * Builds a new manager on every call, so each file gets its own client and state; the upload
     * starts before this returns.
     */
    public static OBSManager getInstance(HashMap<String, Object> data, String filePathCheckPoint, EventCallback callback) {
        OBSManager obsManager = new OBSManager();
        obsManager.setFilePathCheckPoint(filePathCheckPoint);
        obsManager.init(data, callback);
        return obsManager;
    }

    private void init(HashMap<String, Object> data, EventCallback callback) {
        if (ObsUtils.isMainThread()) {
            if (service == null) {
                service = Executors.newSingleThreadScheduledExecutor();
            }
            service.execute(() -> uploadObs(data, callback, 0));
        } else {
            uploadObs(data, callback, 0);
        }
    }


    /**
     * One attempt; retryCount counts earlier attempts from 0, so the eleventh attempt (retryCount
     * 10) is the first allowed to report failure with status 3 instead of retrying.
     */
    private void uploadObs(HashMap<String, Object> data, EventCallback callback, int retryCount) {
        this.data = data;
        String tag = "OBSManager";
        String requestId = "";
        boolean isRetry = false;
        try {
            // 取出必需参数
            String endpoint = (String) data.get("endpoint");
            String accessKey = (String) data.get("accessKey");
            String accessSecret = (String) data.get("accessSecret");
            String securityToken = (String) data.get("securityToken");
            String bucketName = (String) data.get("bucketName");
            String objectKey = (String) data.get("objectKey");
            String filePath = (String) data.get("filePath");

            if (endpoint != null && !endpoint.startsWith("http")) {
                endpoint = "https://" + endpoint;
            }
            obsClient = new ObsClient(accessKey, accessSecret, securityToken, endpoint);

            // 创建分段上传请求对象，并指定待上传的本地文件。
            String uploadKey = "uploadfile/" + objectKey;
            // The object is stored under the uploadfile/ prefix; parts set below are 5 * 1024 *
            // 1024 = 5,242,880 bytes, so a 12 MiB file goes up as three parts, with at most five
            // tasks at a time.
            UploadFileRequest request = new UploadFileRequest(bucketName, uploadKey, filePath);
            // 设置分段上传时的最大并发数
            request.setTaskNum(5);
            // 设置分段大小
            request.setPartSize(5 * 1024 * 1024);
            // 是否开启断点续传模式
            request.setEnableCheckpoint(true);
            // 超长文件名
            String longFileName = filePath == null ? "" : filePath.replaceAll(File.separator, "");
            // The flattened path is cut to its last 150 characters, e.g. a 200-character one keeps
            // characters 50 to 199, so the end holding the file name survives.
            int maxLength = 150;
            if (longFileName.length() > maxLength) {
                longFileName = longFileName.substring(longFileName.length() - maxLength);
            }
            // With a checkpoint directory, filePath /a/b/c.mp4 and directory /files give
            // /files/abc.mp4.checkpoint.txt; with none, the checkpoint sits beside the source as
            // /a/b/c.mp4.checkpoint.txt.
            String checkPointFile = this.filePathCheckPoint == null ? filePath : this.filePathCheckPoint + File.separator + longFileName;
            checkPointFile += ".checkpoint.txt";
            request.setCheckpointFile(checkPointFile);
            // 设置分段上传的进度监控回调接口
            request.setProgressListener(status -> {
                // Status 1 marks progress, 2 success and 3 failure; each event copies data and
                // adds its fields to the copy, leaving the map passed in unchanged.
                HashMap<String, Object> hashMap = new HashMap<>(data);
                hashMap.put("progress", status.getTransferPercentage());
                hashMap.put("status", 1);
                hashMap.put("#@type@#", "obs");
                callback.callback(hashMap);
            });

            // 执行断点续传上传
            CompleteMultipartUploadResult result = obsClient.uploadFile(request);
            Log.d(tag, result.toString());
            requestId = result.getRequestId();

            // Only status code 200 counts as done; any other code that comes back without an
            // exception is retried like an exception until retryCount passes 9.
            if (200 == result.getStatusCode()) {
                ObsUtils.logI("obs upload file finish, " + objectKey + "，" + filePath + "，result" + result);
                HashMap<String, Object> hashMap = new HashMap<>(data);
                hashMap.put("status", 2);
                hashMap.put("#@type@#", "obs");
                hashMap.put("requestId", requestId);
                hashMap.put("objectUrl", result.getObjectUrl());
                callback.callback(hashMap);
            } else if (retryCount > 9) {
                HashMap<String, Object> hashMap = new HashMap<>(data);
                hashMap.put("#@type@#", "obs");
                hashMap.put("status", 3);
                hashMap.put("requestId", result.getRequestId());
                hashMap.put("errorCode", result.getStatusCode());
                hashMap.put("errorMessage", result.toString());
                callback.callback(hashMap);
            } else {
                isRetry = true;
            }
        } catch (Exception e) {
            ObsUtils.logI("obs retry: " + retryCount + ", Error: " + e);
            if (this.data == null) {
                // cancel() ran during this attempt: the upload is neither reported nor retried.
                return;
            }
            if (retryCount > 9) {
                HashMap<String, Object> hashMap = new HashMap<>(data);
                hashMap.put("#@type@#", "obs");
                hashMap.put("status", 3);
                hashMap.put("requestId", requestId);
                if (e instanceof ObsException) {
                    hashMap.put("errorCode", ((ObsException) e).getErrorCode());
                    hashMap.put("errorMessage", ((ObsException) e).getErrorMessage());
                } else {
                    hashMap.put("errorCode", "11119");
                    hashMap.put("errorMessage", e.getMessage());
                }
                hashMap.put("error", e.toString());
                callback.callback(hashMap);
            } else {
                isRetry = true;
            }
        } finally {
            // Every attempt releases its client. Between attempts the request stays, so the upload
            // can still be cancelled by its path; after the last one cancel() clears it.
            if (isRetry) {
                ObsUtils.close(obsClient);
                obsClient = null;
            } else {
                cancel();
            }
        }

        if (isRetry) {
            service.schedule(() -> uploadObs(data, callback, retryCount + 1), 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Leaves the manager in the state isCancel reports as true; it also runs at the end of every
     * attempt that is not retried, so finished uploads look cancelled too.
     */
    public void cancel() {
        ObsUtils.logI("obs cancel，client is null " + (obsClient == null));
        ObsUtils.close(obsClient);
        obsClient = null;
        data = null;
        // Drops a scheduled retry and ends the upload thread.
        if (service != null) {
            service.shutdownNow();
        }
    }

    /**
     * The source file path is the key cancelUpload matches on; it turns null once cancel() has
     * run.
     */
    public String getCancelKey() {
        if (data == null) {
            return null;
        }
        return (String) data.get("filePath");
    }

    public boolean isCancel() {
        return obsClient == null && data == null;
    }

    public void setFilePathCheckPoint(String filePathCheckPoint) {
        this.filePathCheckPoint = filePathCheckPoint;
    }

    public interface EventCallback {
        void callback(HashMap<String, Object> data);
    }
}
