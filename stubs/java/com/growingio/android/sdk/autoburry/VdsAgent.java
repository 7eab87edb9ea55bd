// Stand-in for GrowingIO's auto-tracking agent (com.growingio.android.sdk.autoburry.VdsAgent).
// Its build plugin left these hooks in the app's code after each tracked call; here each does nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Unlike GrowingIO's agent, which records each such event for its analytics, these hooks record
 * nothing and leave the listener, view and arguments untouched.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }

    public static void onLocationChanged(Object listener, Location location) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xOff, int yOff) {
    }

    public static void onFragmentTransactionReplace(FragmentTransaction transaction, int containerId,
            Fragment fragment, FragmentTransaction result) {
    }
}
