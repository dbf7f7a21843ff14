package com.evdenex.jizhang.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class ClearRangeTest {
    /** With month start day 10, 2024-12-20 is in the period year 2025: the year list must offer it. */
    @Test fun yearListFollowsThePeriodYearItClears() {
        val day = LocalDate.of(2024, 12, 20).toEpochDay()
        assertEquals(listOf(2025), ClearRange.years(listOf(day), 10))
        val (s, e) = ClearRange.year(2025, 10)
        assertTrue(day in s..e)
    }
}
