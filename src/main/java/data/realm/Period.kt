package data.realm

import io.realm.RealmObject

/**
 * Start, end and title of one match period; every field may be null.
 */
open class Period : RealmObject() {
    var startTime: Int? = null
    var endTime: Int? = null
    var title: String? = null
}
