/*
 * Exposes three boolean customer feature flags whose getters declare reflection exceptions.
 */
package co.syvelix.data.model.service

import java.lang.reflect.InvocationTargetException

interface ICustomerFeature {
  @get:Throws(IllegalAccessException::class, InvocationTargetException::class)
  val featureZipExplore  : Boolean
  @get:Throws(IllegalAccessException::class, InvocationTargetException::class)
  val featureZipMap      : Boolean
  @get:Throws(IllegalAccessException::class, InvocationTargetException::class)
  val featureZipPayBill  : Boolean
}
