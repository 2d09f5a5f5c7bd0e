/*
 * Builds one upload or download socket task per requested socket, each with its own id and a URL
 * made unique per task.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.util.ArrayList;
import java.util.Locale;

public final class SocketTaskFactory {

    @NonNull
    private ShooterSocketTask createTask(int socketId, @NonNull EQDirection direction, long size, @NonNull String url, @NonNull SocketTaskListener listener) {
        // INCOMING gives a download task and any other direction an upload task. The suffix begins
        // with "&", so it extends an existing query, and Math.random() makes each socket's URL
        // distinct.
        return direction == EQDirection.INCOMING ?
                new DownloadSocketTask(socketId, size, url + "&random=" + Math.random(), listener) :
                new UploadSocketTask(socketId, size, url + "&random=" + Math.random(), listener);
    }

    @NonNull
    public ArrayList<ShooterSocketTask> createTasks(int tasks, @NonNull EQDirection direction, long size, @NonNull String url, @NonNull SocketTaskListener listener) {
        //Check for task>=1
        if(tasks< 1){
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "Can't generate %s sockets", tasks));
        }

        ArrayList<ShooterSocketTask> results = new ArrayList<>(tasks);
        // Socket ids run from 0 to tasks - 1.
        for(int i = 0; i< tasks; i++){
            results.add(createTask(i, direction, size, url, listener));
        }
        return results;
    }
}
