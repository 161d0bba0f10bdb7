// Stands in for Koin 1.x (not served by any registry): a module is a body run when Koin starts.
package org.koin.dsl.module

import org.koin.dsl.context.ModuleDefinition

class Module internal constructor(internal val body: ModuleDefinition.() -> Unit)

fun module(body: ModuleDefinition.() -> Unit): Module = Module(body)
