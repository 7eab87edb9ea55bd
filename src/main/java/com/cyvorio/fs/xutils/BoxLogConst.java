/*
 * Holder class for log constants. Its Publish group declares no members.
 */
package com.cyvorio.fs.xutils;

public class BoxLogConst {

    public static class Publish {
    }
}
