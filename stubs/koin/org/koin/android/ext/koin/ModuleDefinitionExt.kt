// Stands in for Koin 1.x (not served by any registry): the Android context given to startKoin, inside definitions.
package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidContext(): Context = koinContext.get()

fun ModuleDefinition.androidApplication(): Application = koinContext.get()
