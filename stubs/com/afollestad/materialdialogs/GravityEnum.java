// Stand-in for com.afollestad.materialdialogs.GravityEnum, the material-dialogs library's gravity
// enum, used for stacked buttons. This is a stand-in: MaterialDialog.Builder.btnStackedGravity
// accepts it; the host's AlertDialog places its own buttons.
package com.afollestad.materialdialogs;

public enum GravityEnum {
    CENTER
}
