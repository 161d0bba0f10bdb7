/*
 * Empty marker interface that FeatureType implements to tag Optimizely key types.
 */
package co.syvelix.util.experiments

interface OptimizelyType {}
