/*
 * Records the text typed into a questionnaire answer field as a QuestionnaireShortAnswer in a
 * shared table. Only afterTextChanged acts: each edit builds a fresh answer from the message's
 * patient, practice and questionnaire ids, the question and the current time, and stores it under
 * the Integer tag of the watched view.
 */
package dotslash.unified_demographics.uiextras;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import dotslash.unified_demographics.models.Message;
import dotslash.unified_demographics.models.QuestionnaireShortAnswer;
import dotslash.unified_demographics.models.dto.QuestionDTO;
import dotslash.unified_demographics.models.dto.QuestionnaireDTO;

import io.swagger.client.model.Question;

import java.util.Date;
import java.util.Hashtable;

public class CustomTextWatcher implements TextWatcher {

    View                                    m_view;
    QuestionnaireDTO                        m_questionnaire;
    QuestionDTO                             m_question;
    Hashtable<Integer, QuestionnaireShortAnswer> m_answers;
    Message                                 m_message;

    /**
     * Leaves every field null, while afterTextChanged reads m_message, m_question, m_view and
     * m_answers, so watchers attached to fields come from the five-argument constructor.
     */
    public CustomTextWatcher()
    {

    }
    public CustomTextWatcher(View view, QuestionnaireDTO questionnaire, QuestionDTO question, Hashtable<Integer, QuestionnaireShortAnswer> answers, Message message)
    {
        m_view = view;
        m_answers = answers;
        m_question = question;
        m_questionnaire = questionnaire;
        m_message = message;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        int index;
        QuestionnaireShortAnswer answer = new QuestionnaireShortAnswer();

        answer.setPatientId(m_message.getPatientId());
        answer.setAnswer(editable.toString());
        answer.setDate(new Date());
        answer.setPracticeId(m_message.getPracticeId());
        answer.setQuestionnaireId(m_message.getQuestionnaireId());
        answer.setQuestionId(m_question.getId());

        // The view's tag must be an Integer; it serves as both the table key and the question
        // number.
        index = (Integer)m_view.getTag();

        Question question = new Question();
        question.setNumber(index);
        question.setId(m_question.getId());
        question.setCompulsory(m_question.isCompulsory());

        answer.setQuestion(question);

        // put replaces any earlier entry for this key, so the table holds only the latest text per
        // field: typing "ab" leaves one answer "ab", not "a" and "ab".
        m_answers.put(index, answer);
    }
}
