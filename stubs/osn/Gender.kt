// Stand-in for the core's Gender (osn.Gender): the gender the core gives a space's contact, apart from the genders a
// person gives in a profile (Peers.GenderConstants: 1 male, 2 female, 0 none), so a person is never taken for a space.
package osn

object Gender {
    /** A chat space. */
    const val MALE = 3

    /** A feed space. */
    const val FEMALE = 4
}
