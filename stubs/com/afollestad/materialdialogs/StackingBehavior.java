// Stand-in for com.afollestad.materialdialogs.StackingBehavior, the material-dialogs library's
// button stacking behaviour. This is a stand-in: MaterialDialog.Builder.stackingBehavior accepts it;
// the host's AlertDialog stacks its buttons by itself when they do not fit side by side.
package com.afollestad.materialdialogs;

public enum StackingBehavior {
    ALWAYS
}
