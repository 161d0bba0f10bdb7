/*
 * Registers single shared OptimizelyHelper and ExperimentsManager instances, each built from a
 * dependency that Koin resolves.
 */
package co.syvelix.di

import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.optimizely.OptimizelyHelper

import org.koin.dsl.module.module

val experimentsModule = module {

    single { OptimizelyHelper(get()) }
    single { ExperimentsManager(get()) }
}
