/*
 * Worker thread that makes one playFile call, either looping on the primary player or playing once
 * on the secondary. isPrimary, source and service must be set before start().
 */
package com.cyvorio.fs.services.audio;

class PlaybackThread extends Thread {
    boolean isPrimary;
    String source;
    AudioServiceImpl service;

    @Override
    public void run() {
        try {
            if (isPrimary) {
                service.playFile(service.primaryPlayer, source, true);
                // Set after playFile returns, including when playFile caught an error internally.
                service.primaryStarted = true;
            } else {
                service.playFile(service.secondaryPlayer, source, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
