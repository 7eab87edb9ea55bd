package com.solsabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * ImageFetcher hands loading to Universal Image Loader for http, file and drawable addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

    @Test
    public void loadsHttpFileAndDrawableAddresses() throws Exception {
        // A width of 3 differs from the height of 2, so the width check would catch rotated or
        // swapped dimensions.
        Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /red.png is served, and it always returns the same PNG bytes.
        server.createContext("/red.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            ImageFetcher fetcher = ImageFetcher.getInstance();
            Bitmap fromHttp = fetcher.loadImageSync("http://127.0.0.1:" + server.getAddress().getPort() + "/red.png");
            Bitmap fromFile = fetcher.loadImageSync("file://" + file.getAbsolutePath());
            // The drawable address is the scheme followed by the resource id number.
            Bitmap fromDrawable = fetcher.loadImageSync("drawable://" + android.R.drawable.screen_background_dark);

            assertEquals(3, fromHttp.getWidth());
            // Pixel (1,1) lies inside the 3x2 image, and the red must survive the PNG file and the
            // decode.
            assertEquals(Color.RED, fromFile.getPixel(1, 1));
            assertNotNull(fromDrawable);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
