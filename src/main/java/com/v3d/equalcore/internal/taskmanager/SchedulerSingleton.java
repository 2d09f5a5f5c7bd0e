/*
 * Lazily creates a single shared SchedulerSingleton on the first getInstance() call and returns
 * that same one afterwards.
 */
package com.v3d.equalcore.internal.taskmanager;

import java.util.HashMap;

public class SchedulerSingleton {

    private static SchedulerSingleton instance;

    private SchedulerSingleton(){
        new HashMap<>();
    }

    public static SchedulerSingleton getInstance(){
        if (instance==null){
            instance = new SchedulerSingleton();
        }
        return instance;
    }



}
