/*
 * Receives one operation's result: its name, package name, code, message and data.
 */
package com.vc.videosdk.custom

interface OperatorListener {
    fun operatorResult(name: String, packageName: String, code: Int, message: String, data: String)
}
