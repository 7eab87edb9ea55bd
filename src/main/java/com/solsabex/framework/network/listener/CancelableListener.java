/*
 * Stops a transfer that collects into memory: after cancel(), open, prepare, write, complete and
 * close all return false instead of delegating.
 */
package com.solsabex.framework.network.listener;

/**
 * 可取消的监听器
 */
public class CancelableListener extends DataHttpListener {

    private boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public boolean prepare(long offset, long length) {
        return cancelled ? false : super.prepare(offset, length);
    }

    @Override
    public boolean write(byte[] buffer, int offset, int length) {
        return cancelled ? false : super.write(buffer, offset, length);
    }

    @Override
    public boolean complete() {
        return cancelled ? false : super.complete();
    }

    @Override
    public void release(int reason) {
        // Not gated by the flag, so the buffer is still freed after cancelling.
        super.release(reason);
    }

    @Override
    public boolean open(String url) {
        return cancelled ? false : super.open(url);
    }

    @Override
    public boolean close() {
        return cancelled ? false : super.close();
    }

}
