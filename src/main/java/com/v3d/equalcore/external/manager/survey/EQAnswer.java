package com.v3d.equalcore.external.manager.survey;

import androidx.annotation.Nullable;

/**
 * Ticket answer interface.<br>
 */
public interface EQAnswer {

    /**
     * Get answer label
     *
     * @return label
     */
    String getLabel();

    /**
     * Get associated comment
     * @return comment or null if not set
     */
    String getComment();

    /**
     * Does the current answer points to another question?
     *
     * @return true if there is a next question associated with this answer
     */
    boolean hasNextQuestion();

    /**
     * Get the associated exit message
     *
     * @return exit message or null if no exit message
     */
    @Nullable
    String getExitMessage();
}
