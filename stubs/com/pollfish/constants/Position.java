/* Stand-in for Pollfish's Position: where the survey indicator sits. */
package com.pollfish.constants;

import android.view.Gravity;

public enum Position {
    MIDDLE_RIGHT(Gravity.CENTER_VERTICAL | Gravity.END);

    public final int gravity;

    Position(int gravity) {
        this.gravity = gravity;
    }
}
