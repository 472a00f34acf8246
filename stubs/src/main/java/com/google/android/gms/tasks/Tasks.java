package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

/**
 * Stand-in for Google Play Services' Tasks (see Task).
 */
public class Tasks {

    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        return task.result;
    }
}
