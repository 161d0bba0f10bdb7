// Stands in for Koin 1.x (not served by any registry): resolving by a java.lang.Class (constructor parameter types).
package org.koin.experimental.builder

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/** The instance of the unnamed (or only) definition for [clazz]. */
fun ModuleDefinition.getForClass(clazz: Class<*>): Any = forClass("", clazz)

@JvmName("getForClassAs")
fun <T : Any> ModuleDefinition.getForClass(clazz: Class<*>): T = forClass("", clazz)

/** The same, by [type] and optionally a definition [name]. */
fun ModuleDefinition.getForClass(type: Class<*>, name: String = ""): Any = forClass(name, type)

private fun <T> ModuleDefinition.forClass(name: String, clazz: Class<*>): T =
    koinContext.instanceRegistry.resolve(InstanceRequest(name, clazz.kotlin, null, emptyParameterDefinition()))
