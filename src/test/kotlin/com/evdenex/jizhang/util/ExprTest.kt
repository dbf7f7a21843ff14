/*
 * Checks the amount keypad logic by folding a key string through Expr's functions, each taking and
 * returning an ExprState; the tests cover totals in cents, input limits and validity.
 */
package com.evdenex.jizhang.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ExprTest {
    /**
     * '+' and '-' go to op, '.' to dot, and every other character to digit, starting from an empty
     * ExprState.
     */
    private fun keys(s: String): ExprState = s.fold(ExprState()) { e, k ->
        when (k) {
            '+', '-' -> Expr.op(e, k)
            '.' -> Expr.dot(e)
            else -> Expr.digit(e, k)
        }
    }

    @Test fun plusAndMinusOnTheKeypad() {
        assertEquals(1550L, keys("12+3.5").totalCents)
        assertEquals(1500L, keys("20-5").totalCents)
        // A trailing operator leaves the total unchanged: 20-5+ is still 1500 cents.
        assertEquals(1500L, Expr.op(keys("20-5"), '+').totalCents)
    }

    @Test fun digitRulesAndZeroTotal() {
        // A third decimal is dropped, a tenth integer digit is ignored and a leading zero is
        // replaced.
        assertEquals("1.25", keys("1.259").input)
        assertEquals("123456789", keys("1234567890").input)
        assertEquals("7", keys("07").input)
        assertFalse(Expr.isValid(keys("5-5")))
        assertFalse(Expr.isValid(Expr.backspace(keys("5"))))
    }

    @Test fun anEditedAmountSeedsTheKeypadWithItsSign() {
        assertEquals(listOf("-12.50", "-0.50"), listOf(-1250L, -50L).map { Money.centsToPlain(it) })
    }
}
