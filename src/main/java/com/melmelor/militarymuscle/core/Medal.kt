/*
 * Display record for one achievement, flagging whether it is earned.
 */
package com.melmelor.militarymuscle.core

data class Medal(
    val id: String,
    val name: String,
    val icon: String,
    val detail: String,
    val earned: Boolean,
)
