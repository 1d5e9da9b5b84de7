package either

/**
 * A sum type representing a value of one of two possible types (a disjoint union). An instance of
 * [Either] is either an instance of [Left] or [Right].
 */
sealed class Either<out L, out R> {

    companion object

    /**
     * The right side of the disjoint union.
     *
     * @property value the right value.
     */
    class Right<out R>(val value: R) : Either<Nothing, R>() {

        companion object {
            /**
             * One shared instance for a Right carrying no data.
             */
            val unit = Right(Unit)
        }

        val present: Boolean = true

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A Left never equals a Right with an equal value; only the held values are compared.
            if (other !is Right<*>) return false
            return value == other.value
        }

        /**
         * A null value hashes to 0, matching equals, where two nulls compare equal.
         */
        override fun hashCode(): Int = value?.hashCode() ?: 0

        override fun toString(): String = "Either.Right($value)"
    }

    /**
     * The left side of the disjoint union.
     *
     * @property value the left value.
     */
    class Left<out L>(val value: L) : Either<L, Nothing>() {

        companion object {
            val unit = Left(Unit)
        }

        val present: Boolean = true

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Left<*>) return false
            return value == other.value
        }

        override fun hashCode(): Int = value?.hashCode() ?: 0

        override fun toString(): String = "Either.Left($value)"
    }
}
