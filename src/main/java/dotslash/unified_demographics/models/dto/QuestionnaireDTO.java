/*
 * Serializable bean for a questionnaire, handed to each answer watcher in QuestionsAdapter
 * together with the question being answered.
 */
package dotslash.unified_demographics.models.dto;

import io.swagger.client.model.QuestionnaireType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A questionnaire with its questions.
 */
public class QuestionnaireDTO implements Serializable {
    private Long id;
    private String name;
    /**
     * A generated client enum, separate from each question's own QuestionTypeEnum.
     */
    private QuestionnaireType type;
    /**
     * The getter returns this same list, not a copy, so changes made through it reach this
     * questionnaire.
     */
    private ArrayList<QuestionDTO> questions;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public QuestionnaireType getType() { return type; }
    public void setType(QuestionnaireType type) { this.type = type; }

    public ArrayList<QuestionDTO> getQuestions() { return questions; }
    public void setQuestions(ArrayList<QuestionDTO> questions) { this.questions = questions; }
}
