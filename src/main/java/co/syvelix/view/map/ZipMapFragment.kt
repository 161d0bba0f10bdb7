package co.syvelix.view.map

private const val GOOGLE_MAP_OPTIONS_KEY = "MapOptions"
/**
 * Duration of camera updates, in milliseconds.
 */
private const val CAMERA_UPDATE_MS = 300
