/*
 * Holds an optional width and height; dimensionString renders them as "WxH", e.g. 640 and null
 * give "640x", both null give "".
 */
package io.lanrerel.driver.model.model

class Dimensions {
    val height: Int?
    val width: Int?

    constructor(size: Int?) {
        width = size
        height = size
    }

    constructor(width: Int?, height: Int?) {
        this.width = width
        this.height = height
    }

    val dimensionString: String
        get() = if (width == null && height == null) ""
        else ("${width ?: ""}x${height ?: ""}")
}
