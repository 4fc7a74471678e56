/*
 * Stand-in for the protection shell's Application base (com.ace.gshell.AceApplication). The shell
 * is a host that is not rebuilt here: a plain Application.
 */
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {
}
