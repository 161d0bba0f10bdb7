/*
 * Marker annotation kept only in source and dropped when compiled.
 */
package co.syvelix.view.common

@Retention(AnnotationRetention.SOURCE)
annotation class Duration
