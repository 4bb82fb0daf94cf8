/*
 * Holds one answer: QuestionsAdapter keeps one per question in a Hashtable keyed by row position
 * and reads the text back through getAnswer.
 */
package dotslash.unified_demographics.models;

import io.swagger.client.model.Question;

import java.io.Serializable;
import java.util.Date;

/**
 * One answer to a questionnaire question (body of PatientApi.processPatientQuestionnaireAnswers).
 * date is written as dd-MM-yyyy.
 */
public class QuestionnaireShortAnswer implements Serializable {
    /**
     * Ids are boxed Long, so any of them may be null until set.
     */
    private Long patientId;
    private Long practiceId;
    private Long questionnaireId;
    private Long questionId;
    /**
     * For a check-box question this is the checked labels joined by commas, e.g. "Red,Blue"; for a
     * drop-down it is the chosen option's label; a question with no previous answer that was never
     * shown gets "".
     */
    private String answer;
    /**
     * A java.util.Date, held apart from the text in answer.
     */
    private Date date;
    private Question question;

    public Long getPatientId() { return patientId; }
    public void setPatientId(Long patientId) { this.patientId = patientId; }

    public Long getPracticeId() { return practiceId; }
    public void setPracticeId(Long practiceId) { this.practiceId = practiceId; }

    public Long getQuestionnaireId() { return questionnaireId; }
    public void setQuestionnaireId(Long questionnaireId) { this.questionnaireId = questionnaireId; }

    public Long getQuestionId() { return questionId; }
    public void setQuestionId(Long questionId) { this.questionId = questionId; }

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }

    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public Question getQuestion() { return question; }
    public void setQuestion(Question question) { this.question = question; }
}
