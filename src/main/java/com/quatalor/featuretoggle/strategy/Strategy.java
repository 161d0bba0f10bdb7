package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

/**
 * An activation strategy, found by name from the toggle definitions.
 */
public interface Strategy {

    String getName();

    boolean isEnabled(Map<String, String> parameters, UnleashContext context);
}
