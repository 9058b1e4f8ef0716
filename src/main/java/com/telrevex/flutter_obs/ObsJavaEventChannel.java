/*
 * Keeps the list of upload managers and the single event sink through which their status maps are
 * delivered. startUpload prunes finished managers and creates one OBSManager per requested file,
 * and cancelUpload finds managers by source path. onListen and onCancel set and clear the sink,
 * and eventSink forwards data only while one is set.
 */
package com.telrevex.flutter_obs;

import Ia.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ObsJavaEventChannel implements c_2.d_2 {

    private c_2.b_2 events;

    private final List<OBSManager> obsManagers = new ArrayList<>();

    /**
     * Returns a new object on each call, not a shared one; the plugin keeps the one it creates.
     */
    public static ObsJavaEventChannel getInstance() {
        return new ObsJavaEventChannel();
    }

    /**
     * Returns false and does nothing for a null or empty list; otherwise each map starts its own
     * upload at once, and the answer is true whatever the outcome.
     */
    public boolean startUpload(List<HashMap<String, Object>> dataList, String filesDir, OBSManager.EventCallback callback) {
        if (dataList != null && dataList.size() > 0) {
            ObsUtils.logI("obs manager checkEmptyRequest");
            checkEmptyRequest();
            for (HashMap<String, Object> data : dataList) {
                OBSManager.EventCallback eventCallback = obj -> {
                    if (callback != null) {
                        callback.callback(obj);
                    }
                };
                OBSManager obsManager = OBSManager.getInstance(data, filesDir, eventCallback);
                obsManagers.add(obsManager);
            }
            return true;
        }
        return false;
    }

    /**
     * With a path, cancels only the first manager whose key matches and returns true, dropping
     * finished ones it passes on the way. With null, cancels every manager and returns whether the
     * list ended up empty, which is also the answer after a caught exception.
     */
    public boolean cancelUpload(String filePath) {
        try {
            Iterator<OBSManager> iterator = obsManagers.iterator();
            ObsUtils.logI("cancelUpload size " + obsManagers.size() + ",key " + filePath);
            if (filePath != null) {
                while (iterator.hasNext()) {
                    OBSManager manager = iterator.next();
                    if (filePath.equals(manager.getCancelKey())) {
                        ObsUtils.logI("cancelUpload " + manager.getCancelKey());
                        manager.cancel();
                        iterator.remove();
                        return true;
                    } else if (manager.isCancel()) {
                        iterator.remove();
                    }
                }
                return false;
            } else {
                while (iterator.hasNext()) {
                    OBSManager manager = iterator.next();
                    manager.cancel();
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obsManagers.isEmpty();
    }

    /**
     * 事件总线
     */
    @Override
    public void onListen(Object arguments, c_2.b_2 eventSink) {
        this.events = eventSink;
    }

    public void eventSink(Object data) {
        if (events != null) {
            events.success(data);
        }
    }

    /**
     * 移除空的request
     */
    public void checkEmptyRequest() {
        try {
            Iterator<OBSManager> iterator = obsManagers.iterator();
            while (iterator.hasNext()) {
                OBSManager manager = iterator.next();
                if (manager.isCancel()) {
                    ObsUtils.logI("obs manager remove " + manager.getCancelKey());
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(Object arguments) {
        events = null;
        ObsUtils.logI("java event channel on cancel " + arguments);
    }
}
