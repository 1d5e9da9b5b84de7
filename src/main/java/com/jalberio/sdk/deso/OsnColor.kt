/*
 * Holds four colour channels and converts between them and one Int, with red in the lowest byte
 * and alpha in the highest.
 */
package com.jalberio.sdk.deso

class OsnColor {
    var r: Int = 0
    var g: Int = 0
    var b: Int = 0
    var a: Int = 0

    constructor(r: Int, g: Int, b: Int, a: Int) {
        this.r = r
        this.g = g
        this.b = b
        this.a = a
    }

    constructor(v_rgba: Int) {
        r = (v_rgba) and 0xff
        g = (v_rgba and 0xff00) shr 8
        b = (v_rgba and 0xff0000) shr 16
        // shr sign-extends: 0x80FF0000 gives a = -128, which rgba() packs back into the same Int.
        a = (v_rgba shr 24)
    }

    fun rgba(): Int = r or (g shl 8) or (b shl 16) or (a shl 24)
}
