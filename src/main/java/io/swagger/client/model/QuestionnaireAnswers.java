/*
 * Pairs one QuestionnaireDTO with its list of QuestionAnswerDTO, both kept exactly as set.
 */
package io.swagger.client.model;

import dotslash.unified_demographics.models.dto.QuestionAnswerDTO;
import dotslash.unified_demographics.models.dto.QuestionnaireDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A questionnaire with the answers given to it (PatientApi.getQuestionnaireQuestionsAndAnswers).
 */
public class QuestionnaireAnswers implements Serializable {
    private QuestionnaireDTO questionnaire;
    private List<QuestionAnswerDTO> answers;

    public QuestionnaireDTO getQuestionnaire() { return questionnaire; }
    public void setQuestionnaire(QuestionnaireDTO questionnaire) { this.questionnaire = questionnaire; }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show here; it is null
     * until setAnswers is called.
     */
    public List<QuestionAnswerDTO> getAnswers() { return answers; }
    public void setAnswers(List<QuestionAnswerDTO> answers) { this.answers = answers; }
}
