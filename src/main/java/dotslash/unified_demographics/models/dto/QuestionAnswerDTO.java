package dotslash.unified_demographics.models.dto;

import java.io.Serializable;

/**
 * A previous answer to a question.
 */
public class QuestionAnswerDTO implements Serializable {
    /**
     * QuestionsAdapter compares this with each question's id using equals and takes the first
     * match, so a later entry with the same questionId is never shown.
     */
    private Long questionId;
    private String answer;

    public Long getQuestionId() { return questionId; }
    public void setQuestionId(Long questionId) { this.questionId = questionId; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}
