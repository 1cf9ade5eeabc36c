/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager; both
 * methods return at once for a null view.
 */
package com.vc.videosdk.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtil {
    @JvmStatic
    fun showSoftInput(edt: EditText?) {
        if (edt == null) return
        // Focus comes first because showSoftInput acts on the focused view; without focus the
        // keyboard may not appear.
        edt.requestFocus()
        (edt.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(edt: EditText?) {
        if (edt == null) return
        (edt.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(edt.windowToken, 0)
    }
}
