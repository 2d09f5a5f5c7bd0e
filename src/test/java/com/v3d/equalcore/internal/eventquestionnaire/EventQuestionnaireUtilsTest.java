/*
 * Pins the show-date and next-display arithmetic for a questionnaire launched at 90_000 ms with a
 * 60 s step.
 */
package com.v3d.equalcore.internal.eventquestionnaire;

import static org.junit.Assert.assertEquals;

import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;

public class EventQuestionnaireUtilsTest {

    @Test
    public void showDateKeepsTheLaunchPhaseAndNextDisplayIsOneStepLaterOrTheLaunch() {
        ArrayList<Element2> elements = new ArrayList<>();
        elements.add(new DateElement(new Date(90_000L)));
        // step (rank) 60 s, slot 3600 s
        CriteriaGroup questionnaire = new CriteriaGroup(7, 3, 60, 3600, 0, elements);

        // 200_000 is 110_000 past the launch, one whole step plus 50_000, so the show date falls
        // back to 90_000 + 60_000 = 150_000. 210_000 lies exactly two steps past the launch and is
        // kept as it is.
        assertEquals(150_000L, EventQuestionnaireUtils.computeShowDate(200_000L, questionnaire));
        assertEquals(210_000L, EventQuestionnaireUtils.computeShowDate(210_000L, questionnaire));
        assertEquals(210_000L, EventQuestionnaireUtils.computeNextDisplay(200_000L, questionnaire));
        // Before the launch, the next display is the launch itself.
        assertEquals(90_000L, EventQuestionnaireUtils.computeNextDisplay(50_000L, questionnaire));

        CriteriaGroup noLaunch = new CriteriaGroup(7, 3, 60, 3600, 0, new ArrayList<Element2>());
        // Without a date element, the current time comes back unchanged.
        assertEquals(200_000L, EventQuestionnaireUtils.computeShowDate(200_000L, noLaunch));
    }
}
