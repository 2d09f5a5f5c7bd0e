/*
 * Room type converter that stores a Date column as its epoch milliseconds through Date.time.
 */
package app.ticket.converter

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {

    @TypeConverter
    fun toTimestamp(date: Date) = date.time

}
