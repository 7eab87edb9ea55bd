/*
 * Keeps a short log of debug lines with the newest first and, while enabled, publishes the whole
 * log as one newline-joined text block through its observer.
 */
package com.solsabex.framework.service.debug;

import java.util.ArrayList;
import java.util.List;

public class DebugServiceImpl implements DebugService {
    private List<String> logs = new ArrayList<String>();
    private boolean enabled = false;
    private DebugServerObserver observer = new DebugServerObserver();

    public DebugServerObserver getObserver() {
        return observer;
    }

    @Override
    public void log(String s) {
        if(this.enabled) {
            // Caps the list: once it holds eleven entries, the oldest (last) one is dropped before
            // the new line goes in front, so it never grows past eleven.
            if(logs.size() > 10) logs.remove(logs.size() - 1);
            logs.add(0, s);
            StringBuffer buffer = new StringBuffer();
            for(int i=0; i < this.logs.size(); i++) {
                buffer.append(logs.get(i) + "\n");
            }
            getObserver().notifyDebugMessage(buffer.toString());

        }
    }
}
