/*
 * Serializable bean for one question; QuestionsAdapter builds one row from it.
 */
package dotslash.unified_demographics.models.dto;

import io.swagger.client.model.QuestionTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question of a questionnaire.
 */
public class QuestionDTO implements Serializable {
    private Long id;
    private Integer number;
    private String question;
    /**
     * Picks the input QuestionsAdapter shows: a text field for TEXTFIELD or TEXTAREA, check boxes
     * for MULTIPLECHOICE or CHECKBOX, a spinner for DROPDOWN and a date picker for DATE.
     */
    private QuestionTypeEnum type;
    /**
     * When true the adapter appends " *" to the question text.
     */
    private boolean compulsory;
    /**
     * Read by the adapter only for check-box and drop-down rows.
     */
    private ArrayList<QuestionOptionDTO> options;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public Integer getNumber() { return number; }
    public void setNumber(Integer number) { this.number = number; }

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }

    public QuestionTypeEnum getType() { return type; }
    public void setType(QuestionTypeEnum type) { this.type = type; }

    public boolean isCompulsory() { return compulsory; }
    public void setCompulsory(boolean compulsory) { this.compulsory = compulsory; }

    public ArrayList<QuestionOptionDTO> getOptions() { return options; }
    public void setOptions(ArrayList<QuestionOptionDTO> options) { this.options = options; }
}
