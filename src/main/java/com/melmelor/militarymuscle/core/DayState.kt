package com.melmelor.militarymuscle.core

/** A day's state. */
enum class DayState {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes comparisons.
     */
    COMPLETE, TODAY, UPCOMING, MISSED
}
