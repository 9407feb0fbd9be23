/*
 * Plain Int constants rather than an enum, with zero meaning no interstitial.
 */
package com.melmelor.militarymuscle

/** Interstitial kinds. */
internal object Interstitial {
    const val NONE = 0
    const val REST = 1
    const val WATER = 2
}
