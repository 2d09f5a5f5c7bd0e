package app.ticket.storage

import android.content.Context
import com.v3d.android.library.core.preferences.SharedPreferencesExtended

/**
 * The ticket library's own preferences file (last ticket update).
 */
class TicketPreferences(context: Context) : SharedPreferencesExtended(context, "ticket_preferences", Context.MODE_PRIVATE)
