package format

/** An ARGB colour as eight upper-case hex digits, as the colour logs print it after '#'. */
fun Int.toHex(): String = String.format("%08X", this)
