/*
 * When set on MarkerManager, it selects polyline animators over plain ones.
 */
package com.zalretro.common.map.animation

interface PolylineDelegate {
}
