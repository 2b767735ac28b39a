/*
 * Request to take a list of tasks for the person with the given personnel number, optionally with
 * an office. It is marked as a Spring component, so Spring can create a singleton through the
 * no-argument constructor; the two-argument constructor leaves office null and the three-argument
 * one sets all fields.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TakeTasksRq {

    private String personnelNumber;
    /**
     * Stored as given; null or empty lists are not checked here.
     */
    private List<String> taskIds;
    private String office;

    public TakeTasksRq() {
    }

    public TakeTasksRq(String personnelNumber, List<String> taskIds) {
        this.personnelNumber = personnelNumber;
        this.taskIds = taskIds;
    }

    public TakeTasksRq(String personnelNumber, List<String> taskIds, String office) {
        this.personnelNumber = personnelNumber;
        this.taskIds = taskIds;
        this.office = office;
    }

    public String getPersonnelNumber() {
        return personnelNumber;
    }

    public void setPersonnelNumber(String personnelNumber) {
        this.personnelNumber = personnelNumber;
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<String> taskIds) {
        this.taskIds = taskIds;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

}
