package io.swagger.client.model;

/**
 * A question that proves a user knows the patient; answer holds what the user typed.
 */
public class VerificationQuestion {
    private Long id;
    private String question;
    private String answer;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}
