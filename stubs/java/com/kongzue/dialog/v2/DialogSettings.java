// Stand-in for Kongzue Dialog v2 (com.kongzue.dialog.v2.DialogSettings), which no registry here
// serves: the global settings the app sets. SelectDialog and TipDialog read the themes
// (0 light, 1 dark); style and use_blur are kept but change nothing in these stand-ins.
package com.kongzue.dialog.v2;

public class DialogSettings {
    public static boolean use_blur = false;
    public static int style = 0;
    public static int tip_theme = 1;
    public static int dialog_theme = 0;
}
