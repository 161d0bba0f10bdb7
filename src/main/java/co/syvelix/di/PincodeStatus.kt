/*
 * The two PIN check states: still required, or passed.
 */
package co.syvelix.di

enum class PincodeStatus {
    REQUIRED,
    PASSED
}
