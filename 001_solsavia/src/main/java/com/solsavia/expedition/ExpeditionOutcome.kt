/*
 * Grades an expedition result, listed from FAIL through PARTIAL and SUCCESS to GREAT.
 */
package com.solsavia.expedition

enum class ExpeditionOutcome {
    FAIL,
    PARTIAL,
    SUCCESS,
    GREAT
}
