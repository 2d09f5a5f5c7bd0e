/*
 * Geographic position with latitude, longitude, radius and optional address parts, embedded into
 * ticket rows so its prefixed column names become columns of the tickets table.
 */
package app.ticket.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.v3d.android.library.ticket.model.Position

@Entity(tableName = "positions")
data class PositionEntity(
    @ColumnInfo(name = "position_latitude") val latitude: Double,
    @ColumnInfo(name = "position_longitude") val longitude: Double,
    @ColumnInfo(name = "position_radius") val radius: Float,
    @ColumnInfo(name = "position_address") val address: String?,
    @ColumnInfo(name = "position_zip_code") val zipCode: String?,
    @ColumnInfo(name = "position_city") val city: String?,
    @ColumnInfo(name = "position_country_code") val countryCode: String?
) {

    /**
     * Copies each field of a library Position in declaration order, so null address, zip code,
     * city or country code stay null.
     */
    constructor(position: Position) : this(
        position.latitude,
        position.longitude,
        position.radius,
        position.address,
        position.zipCode,
        position.city,
        position.countryCode
    )
}
