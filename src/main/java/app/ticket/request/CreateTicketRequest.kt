/*
 * Serializes a ticket into one protobuf CreateTicket and posts it as Base64 text in a single form
 * field. The message holds the questionnaire answers, the custom values and an optional campaign,
 * radio and position. The encoding runs while the constructor's arguments are evaluated, so the
 * parameters are fixed once the object exists. A null dqaId becomes an empty string.
 */
package app.ticket.request

import android.util.Base64
import com.v3d.android.library.core.extensions.timeInSeconds
import com.v3d.android.library.ticket.model.Ticket
import com.v3d.android.library.ticket.protobuf.ProtocolBufferWrapper
import fr.v3d.model.proto.agent.CreateTicket
import fr.v3d.model.proto.agent.Position
import fr.v3d.model.proto.agent.Questionnaire
import fr.v3d.model.proto.agent.QuestionnaireAnswer
import fr.v3d.model.proto.agent.Radio
import java.security.MessageDigest

/**
 * Sends the ticket as a [CreateTicket] message, Base64 in the form field "ticket". Its hash is the
 * SHA-1 of the message encoded without hash.
 */
class CreateTicketRequest(ticket: Ticket, radio: Radio?, requestId: String, dqaId: String?, campaignIdentifier: Int?)
    : TicketRequest("/ticket/create", Method.POST_FORM_DATA, mapOf(TICKET to encode(ticket, radio, requestId, dqaId, campaignIdentifier))) {

    companion object {
        const val TICKET = "ticket"

        /**
         * The order matters: required fields come first, then optional parts when they are
         * non-null, then the hash, then the final encoding.
         */
        private fun encode(ticket: Ticket, radio: Radio?, requestId: String, dqaId: String?, campaignIdentifier: Int?): String {
            val pbw = ProtocolBufferWrapper
            val builder = CreateTicket.newBuilder()
                .setDqaId(dqaId.orEmpty())
                .setTicketId(requestId)
                .setTimestamp(ticket.creationDate.timeInSeconds())
                .setIssueTimestamp(ticket.issueDate.timeInSeconds())
                .setQuestionnaire(Questionnaire.newBuilder()
                    .setQuestionnaireId(ticket.questionnaire.identifier)
                    .addAllAnswers(ticket.answers.map {
                        val answer = QuestionnaireAnswer.newBuilder()
                            .setQuestionId(it.question.identifier)
                            .setAnswerId(it.answer.identifier)
                        // Only a free-text answer carries text, which is taken from the answer's
                        // label; other answers send just the question and answer ids.
                        if (it.answer.isFreeText) answer.setAnswerText(pbw.getValue(it.answer.label))
                        answer.build()
                    }))
                .addAllCustomInts(ticket.customInts)
                .addAllCustomDoubles(ticket.customDoubles)
                .addAllCustomStrings(ticket.customStrings)
            // A null campaign or radio leaves its field unset.
            campaignIdentifier?.let { builder.setCampaignId(pbw.getValue(it)) }
            radio?.let { builder.setRadio(it) }
            // When a position exists, latitude, longitude and radius are set, with the radius
            // widened to Double; the four address parts are set only when they are non-null.
            ticket.position?.let {
                val position = Position.newBuilder()
                    .setLatitude(pbw.getValue(it.latitude))
                    .setLongitude(pbw.getValue(it.longitude))
                    .setRadius(pbw.getValue(it.radius.toDouble()))
                it.address?.let { value -> position.setAddress(pbw.getValue(value)) }
                it.zipCode?.let { value -> position.setZipCode(pbw.getValue(value)) }
                it.city?.let { value -> position.setCity(pbw.getValue(value)) }
                it.countryCode?.let { value -> position.setCountryCode(pbw.getValue(value)) }
                builder.setPosition(position)
            }
            // Every setter must run before this build, or its field would be sent but left out of
            // the digest.
            builder.setHash(pbw.getValue(MessageDigest.getInstance("SHA-1").digest(builder.build().toByteArray())))
            // The message is built again so the sent bytes include the hash; NO_WRAP keeps the
            // Base64 free of line breaks.
            return Base64.encodeToString(builder.build().toByteArray(), Base64.NO_WRAP)
        }
    }
}
