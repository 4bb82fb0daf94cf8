package io.swagger.client.model;

/**
 * An answer to a verification question (spelt as the server's model is).
 */
public class VerificationAnwer {
    private Long questionId;
    private String answer;

    public Long getQuestionId() { return questionId; }
    public void setQuestionId(Long questionId) { this.questionId = questionId; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}
