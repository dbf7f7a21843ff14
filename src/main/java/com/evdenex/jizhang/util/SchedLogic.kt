package com.evdenex.jizhang.util

import com.evdenex.jizhang.data.SchedRepeat
import java.time.LocalDate

/**
 * Pure scheduled-transaction date logic. Kept dependency-free (java.time only)
 * so it can be unit-tested without Android.
 *
 * repeat: 0=daily, 1=weekly, 2=monthly, 3=yearly.
 */
object SchedLogic {

    /**
     * Hard cap on how many pending occurrences to catch up in one go, to guard against a
     * huge catch-up after a long gap. 366 = one daily occurrence per day for a year.
     */
    const val MAX_CATCH_UP = 366

    /** Date of the [index]-th occurrence (0-based) given the first date and repeat kind. */
    fun occurrence(first: LocalDate, repeat: Int, index: Int): LocalDate =
        when (repeat) {
            // Each date is offset from [first], not chained from the previous one, so month-end
            // clamping doesn't drift: Jan 31 gives Feb 28 or 29, then Mar 31.
            SchedRepeat.DAILY -> first.plusDays(index.toLong())
            SchedRepeat.WEEKLY -> first.plusWeeks(index.toLong())
            SchedRepeat.YEARLY -> first.plusYears(index.toLong())
            else -> first.plusMonths(index.toLong()) // 2/monthly + fallback
        }

    /**
     * Ordered list of all occurrence dates for this transaction that are due by [until]
     * (today). Capped at [max].
     */
    fun dueDates(first: LocalDate, repeat: Int, until: LocalDate,
                 max: Int = MAX_CATCH_UP): List<LocalDate> {
        // An [until] before [first] has nothing due.
        if (until.isBefore(first)) return emptyList()
        val res = ArrayList<LocalDate>()
        var i = 0
        // Stops at [max] dates, the earliest ones.
        while (res.size < max) {
            val d = occurrence(first, repeat, i)
            if (d.isAfter(until)) break
            res.add(d)
            i++
        }
        return res
    }

    /**
     * The occurrence date strictly after [date], i.e. the next time this entry fires.
     */
    fun nextAfter(first: LocalDate, repeat: Int, date: LocalDate): LocalDate {
        // Index 0 is [first] itself, so a [date] before [first] returns [first].
        var i = 0
        var d = first
        // advance until strictly after date (bounded for safety)
        while (!d.isAfter(date) && i < 200_000) {
            i++
            d = occurrence(first, repeat, i)
        }
        return d
    }

    /**
     * Pending occurrence dates to reconcile at [today] (catch-up for missed days): all due
     * dates from the start that are AFTER [lastGeneratedEpochDay], i.e. not yet generated,
     * at most [max] of them counted from the first not yet generated.
     * A day once recorded as generated is never returned again.
     */
    fun pendingDates(first: LocalDate, repeat: Int, today: LocalDate,
                     lastGeneratedEpochDay: Long, max: Int = MAX_CATCH_UP): List<LocalDate> {
        val due = dueDates(first, repeat, today, Int.MAX_VALUE)
        // A value of 0 or less counts as nothing generated yet, so every due date is pending.
        return (if (lastGeneratedEpochDay <= 0) due
        else due.filter { it.toEpochDay() > lastGeneratedEpochDay }).take(max)
    }

    /**
     * The date this entry will next be acted on.
     * The next occurrence strictly after the last generated date; if never generated,
     * [today] when [first] is already due, otherwise [first].
     */
    fun nextRunDate(first: LocalDate, repeat: Int, today: LocalDate,
                    lastGeneratedEpochDay: Long): LocalDate =
        if (lastGeneratedEpochDay > 0) nextAfter(first, repeat, LocalDate.ofEpochDay(lastGeneratedEpochDay))
        else if (!first.isAfter(today)) today else first
}
