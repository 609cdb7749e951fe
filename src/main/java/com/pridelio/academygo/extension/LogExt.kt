/*
 * Logging functions whose bodies are all empty, so calls do nothing.
 */
package com.pridelio.academygo.extension

fun log(exception: Exception) {
}

fun log(tag: String, msg: String) {
}

fun log(msg: String) {
}
