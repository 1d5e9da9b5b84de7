package address

import com.jalberio.im.component.map.data.NominGeocoding

/**
 * One line of address from a search result: street, district, city, state, postcode and country,
 * the empty parts and the repeats left out.
 */
object AddressFormatter {
    fun format(geocoding: NominGeocoding): String {
        val parts = listOf(
            geocoding.street, geocoding.locality, geocoding.district, geocoding.city,
            geocoding.state, geocoding.postcode, geocoding.country
        )
        return parts.filterNot { it.isNullOrBlank() }.map { it!!.trim() }.distinct().joinToString(", ")
    }
}
