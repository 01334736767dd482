// Stand-in for com.afollestad.materialdialogs.DialogAction, the "which button" enum of the
// material-dialogs library. This is a stand-in: it names the three buttons of a MaterialDialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
