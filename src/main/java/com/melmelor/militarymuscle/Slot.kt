package com.melmelor.militarymuscle

import com.melmelor.militarymuscle.core.DayItem
import com.melmelor.militarymuscle.core.SectionKind

/** A day item together with its section and its index within that section. */
data class Slot(val id: Int, val section: SectionKind, val itemIndex: Int, val item: DayItem)
