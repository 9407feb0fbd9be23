/*
 * The five timer states, from idle through countdown, running and paused to finished.
 */
package com.melmelor.militarymuscle

enum class TimerPhase { IDLE, COUNTDOWN, RUNNING, PAUSED, FINISHED }
