/*
 * Links the integer font ids read from layout attributes to font entries; byId returns null for an
 * unmatched id.
 */
package com.pridelio.academygo.view.font

enum class FontEnum(val font: String, val id: Int) {
    LATO_LIGHT("jaldi_light", 0),
    LATO_REGULAR("jaldi_regular", 1),
    LATO_BOLD("jaldi_bold", 2);

    companion object {
        fun byId(id: Int): FontEnum? {
            return values().find { it.id == id }
        }
    }
}
