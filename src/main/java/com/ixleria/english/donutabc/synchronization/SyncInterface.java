/*
 * Template for one sync step: run() always calls doSync, then the local save, then the server
 * save. An exception from any step stops the steps after it.
 */
package com.ixleria.english.donutabc.synchronization;

/**
 * One step of the data sync: doSync reads both sides (LeanCloud and the local DB) and works out
 * what each lacks, then the two save steps write it. Run off the main thread; any step may throw.
 */
public abstract class SyncInterface {

    public void run() throws Exception {
        doSync();
        doSaveToDataBase();
        doSaveToServer();
    }

    protected abstract void doSync() throws Exception;

    protected abstract void doSaveToDataBase() throws Exception;

    protected abstract void doSaveToServer() throws Exception;
}
