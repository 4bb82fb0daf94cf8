/*
 * Pairs one answer string with the questionnaire and question ids it belongs to.
 */
package io.swagger.client.model;

import java.io.Serializable;

/**
 * One answer to a pre-admission questionnaire (PreadmissionRequest.questionnaireAnswers).
 */
public class QuestionAnswerInfoDTO implements Serializable {
    /**
     * Together with questionId, this names the question being answered; nothing in this class
     * checks either id.
     */
    private Long questionnaireId;
    private Long questionId;
    /**
     * Free text, with no check against the question here.
     */
    private String answer;

    public Long getQuestionnaireId() { return questionnaireId; }
    public void setQuestionnaireId(Long questionnaireId) { this.questionnaireId = questionnaireId; }

    public Long getQuestionId() { return questionId; }
    public void setQuestionId(Long questionId) { this.questionId = questionId; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}
