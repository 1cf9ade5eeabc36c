/*
 * Hooks an EditText so that delete key-downs are swallowed and Enter or the IME Done action both
 * end in editFinish, while a TextWatcher logs the newly typed tail of the text. A single shared
 * instance is obtained through getInstance, and initEditText must run first because hideKeyBoard
 * and showKeyboard do nothing while no EditText is stored. showKeyboard arms isAutoEdit, which
 * makes the watcher skip exactly one following text change.
 */
package com.vc.videosdk.utils

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.vc.videosdk.xlog.XLogUtil

/**
 * 键盘输入法工具
 */
class SteamKeyboardUtil {
    private var mEdtKeybroad: EditText? = null
    private var mActivity: Activity? = null
    private var isAutoEdit = false

    /**
     * 初始化输入框的按键、编辑动作和文本变化监听
     */
    fun initEditText(edt: EditText) {
        mEdtKeybroad = edt
        edt.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // A null event cannot be classified, so it is passed on unhandled.
                event ?: return false
                XLogUtil.d("SteamKeyboardUtils setOnKeyListener KeyEvent:$event")
                // Returning true on a delete key-down consumes it, so the EditText never removes a
                // character through this key path.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.action == KeyEvent.ACTION_DOWN)
                ) {
                    XLogUtil.d("SteamKeyboardUtils KeyEvent.KEYCODE_DEL")
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    XLogUtil.d("SteamKeyboardUtils KeyEvent.KEYCODE_ENTER")
                    editFinish()
                    return true
                }
                return false
            }
        })
        // Returning false leaves the editor action to the default handling after editFinish runs.
        edt.setOnEditorActionListener { _, actionId, event ->
            XLogUtil.d("SteamKeyboardUtils actionId:$actionId, $event")
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editFinish()
            }
            false
        }
        // Removing before adding keeps the watcher registered once even if initEditText is called
        // again on the same view.
        edt.removeTextChangedListener(mTextWatcher)
        edt.addTextChangedListener(mTextWatcher)
    }

    /**
     * 编辑输入结束
     */
    fun editFinish() {
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyBoard(isClear: Boolean) {
        XLogUtil.d("SteamKeyboardUtil hideKeyBoard")
        if (mEdtKeybroad != null) {
            KeyboardUtil.hideSoftInput(mEdtKeybroad!!)
        }
    }

    /**
     * 显示软键盘
     */
    fun showKeyboard(activity: Activity) {
        // Set before the keyboard is shown so the next onTextChanged call is ignored once and then
        // clears the flag.
        isAutoEdit = true
        if (mEdtKeybroad != null) {
            XLogUtil.d("SteamKeyboardUtil showKeyBoard")
            try {
                KeyboardUtil.showSoftInput(mEdtKeybroad!!)
            } catch (e: Exception) {
                Log.d("AAAAA", "showSoftInput Exception:${e.message}")
            }
        }
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // 显示键盘后的第一次文本变化不处理
            if (isAutoEdit) {
                isAutoEdit = false
                return
            }
            try {
                if (!TextUtils.isEmpty(charSequence)) {
                    XLogUtil.d("SteamKeyboardUtils onTextChanged editTextData:$charSequence, start:$start,before$before:,count:$count")
                    // Skips the case where nothing would remain past index start + before; for
                    // "hello" with start 2 and before 1, 5 > 3 holds and substring(3) yields "lo".
                    if (charSequence.length > start + before) {
                        val editTextData = charSequence.toString().substring(start + before)
                        Log.d("AAAAA", "editTextData:${editTextData}")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    companion object {
        private var singleInstance: SteamKeyboardUtil? = null
            get() {
                if (field == null) {
                    field = SteamKeyboardUtil()
                }
                return field
            }

        //单例模式
        @Synchronized
        fun getInstance(): SteamKeyboardUtil {
            return singleInstance!!
        }
    }
}
