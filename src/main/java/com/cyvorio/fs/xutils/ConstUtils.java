/*
 * Holds two public, non-final string keys and nine empty nested static classes.
 */
package com.cyvorio.fs.xutils;

public class ConstUtils {

    /**
     * These keys are not final, so any code can reassign them for every reader.
     */
    public static String mobileListVersionKey = "mobile_list_version";

    public static String debugEnvModeKey = "debug_env_mode";

    public static class Im {}

    public static class Poem {}

    public static class Classes {}

    public static class RedPoint {}

    public static class ShowGestureView {}

    public static class Publish {}

    public static class Limit {}

    public static class ImagePicker {}

    public static class ExpandableRecyclerView {}
}
