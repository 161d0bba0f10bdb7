/*
 * Thrown with a fixed message about a negative repayment date span.
 */
package co.syvelix.util

class RepaymentsNegativeDateException: Exception("Date between now and due date should not be negative here")
