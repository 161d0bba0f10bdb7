// Stands in for Anko's appcompat-v7 module (org.jetbrains.anko.appcompat.v7), which no registry
// serves. Written for androidx AppCompat from the callers.
package org.jetbrains.anko.appcompat.v7

import androidx.appcompat.widget.Toolbar

fun Toolbar.setNavigationIconResource(resId: Int) = setNavigationIcon(resId)
