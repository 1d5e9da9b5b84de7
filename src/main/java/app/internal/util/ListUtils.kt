package app.internal.util

object ListUtils {
    @Suppress("NOTHING_TO_INLINE")
    public inline fun <T: Any> identity(o: T? = null): T? = o

    // a single value becomes a list once a second element is added
    public inline operator fun <T: Any> T?.plus(element: T?): Any? {
      return if (this == null) identity(element)
        else if (this is ArrayList<*>) { (this as ArrayList<T?>).add(element); identity(this) }
        else { val result = ArrayList<T?>(4); result.add(this as T?); result.add(element); identity(result) }
  }
}
