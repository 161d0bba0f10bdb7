/*
 * Shared PIN limits: characters per entry and a Long cap on attempts.
 */
package co.syvelix.view.pin

const val PIN_LENGTH = 4

const val PIN_MAX_ATTEMPTS = 5L
