package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play Services' Task: the stand-in Data Layer (see Wearable) answers at once,
 * so a task holds its result from the start.
 */
public class Task<T> {

    final T result;

    public Task(T result) {
        this.result = result;
    }
}
